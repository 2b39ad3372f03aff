package com.brarato.ui.fragment.search

/**
 * A list page that can search: it gets each new search text.
 */
interface OnSearch {
    fun getSearchList(newText: String)
}
