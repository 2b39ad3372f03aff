/*
 * A building area whose toString gives its name, or "" when the name is null.
 */
package com.brarato.modules.filtermenu.data.bean

class BuildingArea(
    val id: Int,
    val buildingId: Int,
    val name: String?,
    val parentId: Int?,
    val sort: String?,
    val ename: String
) {


    override fun toString(): String {
        return name ?: ""
    }
}
