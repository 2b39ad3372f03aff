/*
 * One customer channel option persisted by LitePal: channelId and name become columns of its
 * table, and the column names come from the field names.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 客户来源渠道 (settings list "channel").
 */
public class ChannelData extends LitePalSupport {

    private String channelId;
    private String name;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
