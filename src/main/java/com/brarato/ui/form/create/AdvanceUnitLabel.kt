/*
 * Labels a bare advance number with a suffix fixed once by the default advance's ID, so ID 5 with
 * 8 gives "8天收租".
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.response.PreferencesResponse

internal class AdvanceUnitLabel(private val defaultAdvance: PreferencesResponse.AdvanceListBean) : (Int) -> String {
    override fun invoke(it: Int) = if (defaultAdvance.ID == 1 || defaultAdvance.ID == 5) {
        "${it}天收租"
    } else {
        "${it}号收租"
    }
}
