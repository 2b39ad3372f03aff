/*
 * Shows six search categories in a popup anchored to the activity returned by
 * LifeCycle.stackTop(). initPop gets the inflated view and the window, fills a vertical
 * RecyclerView with the tags, and wires item clicks. A click posts a FragmentSearchEvent tagged
 * EVENTBUS_POPUPWINDOW_SEARCH on the default EventBus, carrying only the clicked index, and then
 * dismisses the popup.
 */
package com.brarato.ui.popupwindow

import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.EventBusEnum
import com.brarato.service.entity.FragmentSearchEvent
import com.brarato.ui.adapter.SearchTypeAdapter
import com.brarato.ui.adapter.decoration.CustomDividerDecoration

import org.greenrobot.eventbus.EventBus

class PopSearchType : BasePop(LifeCycle.stackTop(), R.layout.layout_popupwindow_search) {

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        // The event carries only the index into this list, so reordering the tags changes what
        // each posted position means.
        val tags = listOf("合租", "整租", "独栋", "租客", "业主", "客源")
        // This id comes from the com.brarato.jinxiu R class, not the imported com.brarato.R.
        val recyclerView = popupView.findViewById<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Safe because the list is fixed and item changes never resize the RecyclerView.
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(CustomDividerDecoration(16f))
        val mSearchTypeAdapter = SearchTypeAdapter(R.layout.item_search_type_layout, tags)
        recyclerView.adapter = mSearchTypeAdapter
        // The event is posted before dismiss, so subscribers receive it while the popup is still
        // open.
        mSearchTypeAdapter.setOnItemClickListener { _, _, position ->
            postEventBus(position)
            popupWindow.dismiss()
        }
    }

    private fun postEventBus(position: Int) {
        // A plain post, not a sticky one, so only subscribers registered at that moment get the
        // position.
        EventBus.getDefault().post(FragmentSearchEvent(EventBusEnum.EVENTBUS_POPUPWINDOW_SEARCH).apply {
            setPosition(position)
        })
    }

}
