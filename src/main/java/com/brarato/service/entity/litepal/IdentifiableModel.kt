package com.brarato.service.entity.litepal

/**
 * An option of the settings and preference lists: its id and the text shown for it.
 */
interface IdentifiableModel {
    val ID: Int
    val description: String
}
