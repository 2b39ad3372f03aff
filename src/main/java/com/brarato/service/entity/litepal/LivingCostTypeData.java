/*
 * Stores one living cost type option through LitePal: livingCostTypeId is kept as text and name
 * holds the label, and the column names come from the field names.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 生活费用类型 (settings list "livingcosttypelist").
 */
public class LivingCostTypeData extends LitePalSupport {

    private String livingCostTypeId;
    private String name;

    public String getLivingCostTypeId() {
        return livingCostTypeId;
    }

    public void setLivingCostTypeId(String livingCostTypeId) {
        this.livingCostTypeId = livingCostTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
