/*
 * Ties a list of FilterView popups to one DropDownMenu and merges their server values into one
 * shared map. After filters are added, build lays out one tab and popup per filter, gives each
 * filter this helper so it can close the menu, and subscribes to the filter's changes. Each change
 * rewrites that filter's keys in the map, publishes the map and refreshes the tab text.
 */
package com.brarato.filter

import android.util.Log
import android.view.View
import com.brarato.filter.elements.FilterView
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class DropDownMenuHelper private constructor(private val dropDownMenu: DropDownMenu) {

    /**
     * A filter's earlier keys that its current server map lacks are set to null, so subscribers
     * drop them. A filter whose server map comes back empty leaves no values in place.
     */
    private val menuValue = hashMapOf<String, Any?>()
    /**
     * Holds the keys each filter wrote last time. A filter gets an entry only once it has a value
     * or has changed, so its first change clears nothing.
     */
    private val serverKeys = hashMapOf<FilterView<*>, Set<String>>()
    private val filterViews = arrayListOf<FilterView<*>>()

    private var valueChangeSubject: PublishSubject<Map<String, Any?>> = PublishSubject.create<Map<String, Any?>>()

    fun addFilterView(filterView: FilterView<*>): DropDownMenuHelper {
        filterViews.add(filterView)
        return this
    }

    fun build(): DropDownMenuHelper {
        val tabs: MutableList<String> = arrayListOf()
        val popupViews: MutableList<View> = arrayListOf()
        val showDefaultIdList: MutableList<Boolean> = arrayListOf()
        val sorts: MutableList<Boolean> = arrayListOf()
        for (filterView in filterViews) {
            tabs.add(if(filterView.value == null) filterView.title else filterView.getDisplayValue())
            popupViews.add(filterView)
            showDefaultIdList.add(filterView.value == null)
            sorts.add(filterView.sort)

            filterView.helper = this

            if (filterView.value != null) {
                val serverValue = filterView.getServerValue()
                menuValue.putAll(serverValue)
                serverKeys[filterView] = serverValue.keys.toSet()
            }

            // For example, say a filter last wrote city and area and now returns only city=3. Area
            // becomes null, city becomes 3, and its recorded keys shrink to just city.
            filterView.valueChange(Consumer<FilterView<*>> {
                Log.e("jdoe", "value: " + it.getDisplayValue())
                val serverValue = it.getServerValue()
                serverKeys[filterView]?.forEach { key -> if (key !in serverValue) menuValue[key] = null }
                menuValue.putAll(serverValue)
                serverKeys[filterView] = serverValue.keys.toSet()
                // Subscribers get this helper's own map, so it keeps changing with later
                // selections.
                valueChangeSubject.onNext(menuValue)
                dropDownMenu.setTabText(it.getDisplayValue(), it.value == null)
            })

        }

        dropDownMenu.setDropDownMenu(tabs, popupViews, sorts)

        dropDownMenu.setOnPopupMenuShow(object : DropDownMenu.OnPopupMenuListener {
            override fun showAtPosition(position: Int) {
                Log.e("jdoe", "position: $position")
                // Position indexes filterViews in add order, the same order used for the tabs.
                filterViews[position].onOpen()
            }
        })

        return this
    }

    fun hide(needClearPosition: Boolean) {
        if (dropDownMenu.isShowing) {
            dropDownMenu.closeMenu(needClearPosition)
        }
    }

    fun valueChange(c: Consumer<in Map<String, Any?>>): DropDownMenuHelper {
        valueChangeSubject.subscribe(c) {}
        return this
    }


    companion object {
        fun createInstance(dropDownMenu: DropDownMenu): DropDownMenuHelper {
            return DropDownMenuHelper(dropDownMenu)
        }
    }
}
