/*
 * Persists one house state option via LitePal, pairing a textual houseStateId with its name;
 * LitePal derives the column names from these fields.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 房源状态 (settings list "potentialhousestate").
 */
public class HouseStateData extends LitePalSupport {

    private String houseStateId;
    private String name;

    public String getHouseStateId() {
        return houseStateId;
    }

    public void setHouseStateId(String houseStateId) {
        this.houseStateId = houseStateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
