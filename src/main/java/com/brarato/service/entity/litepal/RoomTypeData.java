/*
 * Keeps one room type option as a LitePal row, with roomTypeId stored as a String and name as the
 * text shown for it.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 房间类型 (settings list "roomtype").
 */
public class RoomTypeData extends LitePalSupport {

    private String roomTypeId;
    private String name;

    public String getRoomTypeId() {
        return roomTypeId;
    }

    public void setRoomTypeId(String roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
