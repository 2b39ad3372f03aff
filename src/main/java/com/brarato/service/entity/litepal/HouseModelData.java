/*
 * Stores one house layout option as a LitePal row; houseModelId and name each map to a column and
 * stay null until assigned.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 房源户型 (settings list "potentialhousemodel").
 */
public class HouseModelData extends LitePalSupport {

    private String houseModelId;
    private String name;

    public String getHouseModelId() {
        return houseModelId;
    }

    public void setHouseModelId(String houseModelId) {
        this.houseModelId = houseModelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
