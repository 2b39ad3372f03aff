/*
 * One bottom sheet option: an id, its text and an optional color.
 */
package com.brarato.service.entity.bean

data class BottomSheetBean(val id: Int, val description: String, val color: Int? = null)
