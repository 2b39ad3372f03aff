/*
 * Wraps living-cost entries as a form value. toServer maps each entry through LivingCost.toServer
 * into a list under "preLivingCost" and throws NullPointerException when the list is unset.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.brarato.form.helper.FormValue

class LivingCosts : FormValue {
    var livingCosts: List<LivingCost>? = null

    override fun toServer(): HashMap<String, Any> {
        val roomItemMutableList: MutableList<Any> = mutableListOf()
        for (livingCost in livingCosts ?: throw NullPointerException()) {
            roomItemMutableList.add(livingCost.toServer())
        }
        return hashMapOf("preLivingCost" to roomItemMutableList)
    }
}
