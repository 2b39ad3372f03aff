package com.brarato.service.entity.response;

import java.util.List;

/**
 * The settings list of type "settingitem".
 */
public class SettingItemResponse {

    private List<SettingItem> settingitem;

    public List<SettingItem> getSettingitem() {
        return settingitem;
    }
}
