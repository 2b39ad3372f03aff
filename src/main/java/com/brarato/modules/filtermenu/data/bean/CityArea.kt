/*
 * A city area holding an optional list of roads; toString returns its name.
 */
package com.brarato.modules.filtermenu.data.bean

class CityArea(
    val id: Int = 0,/*商圈id*/
    val buildingId: Int = 0,/*楼盘id*/
    val name: String,/*商圈名称*/
    val areaList: List<RoadArea>? =  null /*商圈路*/
) {
    override fun toString(): String {
        return name
    }
}
