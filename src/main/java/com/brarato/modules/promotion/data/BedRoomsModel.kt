/*
 * Rebuilds the bedroom filter's option list whenever the request's bizType differs from the one
 * seen on the previous revert call, and clears any chosen bedroom value from the element and the
 * request before running the callback.
 */
package com.brarato.modules.promotion.data

import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.form.element.base.FilterMultiElement

class BedRoomsModel {

    /**
     * bizType from the previous revert call; null before the first call.
     */
    private var bizType: Int? = null

    fun revert(moreElements: ArrayList<Element<*>>, requestMap: MutableMap<String, Any>, callback: () -> Unit) {
        moreElements.filter { it.tag == "bedRooms" }.let {
            if (it.isNullOrEmpty()) return@let
            // Only a change reruns setup: e.g. bizType 2 after 1 swaps the option list, while
            // repeating 2 keeps the user's choice.
            if (requestMap["bizType"] != bizType) {
                (it.first() as FilterMultiElement<Pair<*, *>>).apply {
                    if (requestMap["bizType"] == 2) {
                        setOptions(mutableListOf(2 to "2居", 3 to "3居", 4 to "4居", 19 to "5居+")).resetChoice()
                        requestMap.remove("bedRooms")
                    } else {
                        setOptions(mutableListOf(1 to "1居", 2 to "2居", 3 to "3居", 18 to "4居+")).resetChoice()
                        requestMap.remove("bedRooms")
                    }
                }
            }
        }
        callback()
        // Stored even when no bedRooms element exists, so later calls compare against it.
        bizType = requestMap["bizType"] as Int?
    }

}
