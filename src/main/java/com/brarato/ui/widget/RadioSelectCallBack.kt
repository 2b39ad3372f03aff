package com.brarato.ui.widget

/**
 * Told the options of a radio group and the index picked, -1 when the pick was cleared.
 */
fun interface RadioSelectCallBack {
    fun onSelected(data: List<Radio>, index: Int)
}
