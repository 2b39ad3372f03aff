package com.brarato.modules.filtermenu.ui.view.filterview

/**
 * An area of the current city, as the area filter offers it.
 */
data class CityAreaFilterBean(val areaId: String, val areaName: String)
