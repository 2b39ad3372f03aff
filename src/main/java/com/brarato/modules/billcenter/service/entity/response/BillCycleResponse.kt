package com.brarato.modules.billcenter.service.entity.response

import com.brarato.form.model.helpers.CheckModule

/**
 * One rent cycle of a contract that a new bill can join; the picker shows its period.
 */
class BillCycleResponse(
    val id: Int = 0,
    val rentStart: String = "",
    val rentEnd: String = ""
) : CheckModule {
    private var checked = false

    override fun getID() = id

    override fun getDescribe() = "$rentStart~$rentEnd"

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
    }
}
