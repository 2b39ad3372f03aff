/*
 * Holds one city as a LitePal row and reads its areas and their roads from their tables on
 * request. Plain fields are stored columns; getCityAreaDataList queries on every call and returns
 * new objects.
 */
package com.brarato.service.entity.litepal;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * 城市 (settings list "citylist"); id is the local row id, cityId the server's.
 */
public class CityData extends LitePalSupport {

    private long id;
    private String cityId;
    private String name;
    private String chName;
    private String enName;
    private int parentId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * The city's areas (their cityId is this row's id), each with its roads, read from their tables.
     */
    public List<CityAreaData> getCityAreaDataList() {
        // Matches on this row's id as text; an unsaved city still has id 0 and so matches areas
        // stored with cityId 0.
        List<CityAreaData> areas = LitePal.where("cityId = ?", String.valueOf(id)).find(CityAreaData.class);
        for (CityAreaData area : areas) {
            // Runs one more query per area; the roads are set only on these in-memory objects and
            // nothing is saved back.
            area.setCityAreaRoadDataList(LitePal.where("areaId = ?", area.getAreaId()).find(CityAreaRoadData.class));
        }
        return areas;
    }
}
