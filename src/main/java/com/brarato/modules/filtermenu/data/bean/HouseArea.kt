/*
 * Pairs a city area with a road area as one location.
 */
package com.brarato.modules.filtermenu.data.bean

class HouseArea (
    val cityArea: CityArea,/*行政区域*/
    val roadArea: RoadArea /*路*/
)
