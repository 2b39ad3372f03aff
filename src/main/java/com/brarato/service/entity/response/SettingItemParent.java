package com.brarato.service.entity.response;

/**
 * What every entry of the settings lists has: its id and name (plus the type, code and sort the
 * server sends along).
 */
public class SettingItemParent {

    private String id;
    private String name;
    private String type;
    private String code;
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public int getSort() {
        return sort;
    }
}
