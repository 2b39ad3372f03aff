/*
 * Resolves a country id to its stored name with a LitePal query.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.CountryData
import org.litepal.LitePal

object CountryNameOption : (Int) -> String{
    override fun invoke(p1: Int): String {
        // Returns an empty string when no row matches or the name is null.
        return LitePal.where("countryId = ?",p1.toString()).findFirst(CountryData::class.java)?.countryName?:""
    }
}
