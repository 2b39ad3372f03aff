/*
 * Stores one bank option as a LitePal row; LitePal maps each private field to a column, and both
 * values stay null until set.
 */
package com.brarato.service.entity.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 银行 (settings list "bank").
 */
public class BankData extends LitePalSupport {

    private String bankId;
    private String name;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
