/*
 * Keeps one demand focus point option in a LitePal table, with pointId as text and its display
 * name, each a column named after its field.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 需求关注点 (settings list "demandpoint").
 */
public class DemandPointData extends LitePalSupport {

    private String pointId;
    private String name;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
