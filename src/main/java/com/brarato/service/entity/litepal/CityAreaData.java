package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市区域 (areas list); cityId is the local row id of its CityData. The roads are kept in their
 * own table; the list here is only filled when the area is built from a response.
 */
public class CityAreaData extends LitePalSupport {

    private String areaId;
    private String name;
    private long cityId;
    private List<CityAreaRoadData> cityAreaRoadDataList = new ArrayList<>();

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public List<CityAreaRoadData> getCityAreaRoadDataList() {
        return cityAreaRoadDataList;
    }

    public void setCityAreaRoadDataList(List<CityAreaRoadData> cityAreaRoadDataList) {
        this.cityAreaRoadDataList = cityAreaRoadDataList;
    }
}
