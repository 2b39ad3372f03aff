/*
 * Persists one contract tag as a LitePal row: tagId and name map to columns whose names come from
 * these fields.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 合同标签 (settings list "contags").
 */
public class ContractTagData extends LitePalSupport {

    private String tagId;
    private String name;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
