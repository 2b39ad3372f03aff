/*
 * One country option saved by LitePal; unlike the string ids of the other option rows, countryId
 * is an int and reads 0 until set.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 国家 (settings list "country").
 */
public class CountryData extends LitePalSupport {

    private int countryId;
    private String countryName;

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
