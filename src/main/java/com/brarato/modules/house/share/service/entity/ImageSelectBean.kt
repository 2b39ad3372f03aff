package com.brarato.modules.house.share.service.entity

/**
 * A picture offered for the poster: its address (or, once edited, its file path), whether it is
 * picked and its place among the picked ones (from 1).
 */
class ImageSelectBean(var image: String, var isSelected: Boolean = false, var selectedIndex: Int = 0)
