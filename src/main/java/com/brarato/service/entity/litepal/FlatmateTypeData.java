/*
 * One tenant type option persisted with LitePal: typeId is kept as a String, not a number, and
 * name is the label shown.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 租客类型 (settings list "potentialflatmatetype").
 */
public class FlatmateTypeData extends LitePalSupport {

    private String typeId;
    private String name;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
