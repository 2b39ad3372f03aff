/*
 * Function object that returns a bank's name field as is.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.BankData

object BankNameGetter : (BankData) -> String{
    override fun invoke(p1: BankData): String {
        return p1.name
    }
}
