/*
 * A road holding an optional list of building areas; toString returns its name.
 */
package com.brarato.modules.filtermenu.data.bean

class RoadArea(
    val id: Int = 0,/*id*/
    val buildingId: Int = 0,/*行政区id*/
    val name: String,/*路名 */
    val areaList: List<BuildingArea>? =  null /*小区列表 （必选，多选）*/
) {
    override fun toString(): String {
        return name
    }
}
