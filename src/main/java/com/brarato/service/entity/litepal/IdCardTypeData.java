/*
 * One ID document type option saved through LitePal: idcardTypeId as a string key and name as its
 * label, both null until set.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 证件类型 (settings list "idcardtypes").
 */
public class IdCardTypeData extends LitePalSupport {

    private String idcardTypeId;
    private String name;

    public String getIdcardTypeId() {
        return idcardTypeId;
    }

    public void setIdcardTypeId(String idcardTypeId) {
        this.idcardTypeId = idcardTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
