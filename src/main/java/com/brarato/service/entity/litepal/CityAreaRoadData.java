/*
 * One road row stored by LitePal. CityData.getCityAreaDataList selects these rows by the areaId
 * column, so renaming that field breaks the query string there.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 区域下的街道/商圈 (areas list); areaId is the areaId of its CityAreaData.
 */
public class CityAreaRoadData extends LitePalSupport {

    private String roadId;
    private String name;
    private String areaId;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
