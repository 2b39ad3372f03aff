/*
 * Maps a numeric tag id to the string at the same index in the parallel list.
 */
package com.brarato.ui.form.create

class TagNameMapper (
        private val strTagId: List<String>,
        private val tagId: List<Int>
        ) : (Int) -> String{
    override fun invoke(p1: Int): String {
        return strTagId[tagId.indexOf(p1)]
    }
}
