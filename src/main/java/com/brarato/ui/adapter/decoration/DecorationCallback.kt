package com.brarato.ui.adapter.decoration

/**
 * What a grouping decoration asks of its list: the group of a row, and the name and count shown in
 * the group's header.
 */
interface DecorationCallback {
    fun getGroupId(position: Int): Int

    fun getGroupFirstLine(position: Int): String

    fun getGroupFirstLineCount(position: Int): String
}
