/*
 * Serializable record of a compound's id, name, town, district, address and ename, with
 * coordinates stored as strings.
 */
package com.brarato.ui.form.model

import java.io.Serializable

data class Compound(var id: Int?, var name: String?,
                    var townId: Int?, var districtId: Int?, var townName: String?,
                    var districtName: String?, var address: String?, var longitude: String?,
                    var latitude: String?, var ename: String?) : Serializable
