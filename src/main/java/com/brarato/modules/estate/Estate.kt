/*
 * Holds one estate record that Gson can build from JSON and that can be passed around as a
 * Serializable value.
 */
package com.brarato.modules.estate

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Estate(
        @SerializedName(value = "id", alternate = ["estateId"])
        val id: Int,
        val name: String,
        val ename: String?,
        val shortName: String?,
        val billNum: Int?,
        val noRecordSum: Int?,
        val totalSum: Int?,
        val estateStatus: Int
) : Serializable {
}
