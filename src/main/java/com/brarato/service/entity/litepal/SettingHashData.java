package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * The hash of one settings list as last fetched, by its key; a changed hash means the list is fetched again.
 */
public class SettingHashData extends LitePalSupport {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
