package com.brarato.service.entity;

import com.brarato.enumpackage.DeviceTypeEnum;

/**
 * One row of the device filter popup: a title and the labels of its two radio buttons, for the
 * device type the popup filters.
 */
public class DeviceFilterBean {

    private DeviceTypeEnum deviceTypeEnum;
    private String title;
    private String rbOn;
    private String rbOff;

    public DeviceTypeEnum getDeviceTypeEnum() {
        return deviceTypeEnum;
    }

    public void setDeviceTypeEnum(DeviceTypeEnum deviceTypeEnum) {
        this.deviceTypeEnum = deviceTypeEnum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRbOn() {
        return rbOn;
    }

    public void setRbOn(String rbOn) {
        this.rbOn = rbOn;
    }

    public String getRbOff() {
        return rbOff;
    }

    public void setRbOff(String rbOff) {
        this.rbOff = rbOff;
    }
}
