/*
 * Stores one requested house type option through LitePal, as a string houseTypeId plus the name
 * shown for it; both are null until set.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 需求房型 (settings list "demandhousetype").
 */
public class DemandHouseTypeData extends LitePalSupport {

    private String houseTypeId;
    private String name;

    public String getHouseTypeId() {
        return houseTypeId;
    }

    public void setHouseTypeId(String houseTypeId) {
        this.houseTypeId = houseTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
