/*
 * Persists one relation option through LitePal, with a string relationId and a display name; both
 * are null until set.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 紧急联系人关系 (settings list "contactrelationship").
 */
public class ContractRelationData extends LitePalSupport {

    private String relationId;
    private String name;

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
