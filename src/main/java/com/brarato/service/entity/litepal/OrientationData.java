/*
 * One orientation option persisted by LitePal, pairing a string orientationId with its display
 * name; both remain null until the setters run.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 朝向 (settings list "orientation").
 */
public class OrientationData extends LitePalSupport {

    private String orientationId;
    private String name;

    public String getOrientationId() {
        return orientationId;
    }

    public void setOrientationId(String orientationId) {
        this.orientationId = orientationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
