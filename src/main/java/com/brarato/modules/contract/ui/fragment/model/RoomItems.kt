/*
 * Serializable form value holding room items. Unlike LivingCosts, toServer sends the converted
 * items as one Gson JSON string under "roomItems", and it throws NullPointerException when the
 * list is unset.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.brarato.form.helper.FormValue
import java.io.Serializable

class RoomItems : FormValue, Serializable{
    var roomItems: List<RoomItem>? = null

    override fun toServer():HashMap<String, Any> {
        val mutableList: MutableList<Any> = mutableListOf()
        for (roomItem in roomItems?:throw NullPointerException()) {
            mutableList.add(roomItem.toServer())
        }
        return hashMapOf("roomItems" to Gson().toJson(mutableList))
    }
}
