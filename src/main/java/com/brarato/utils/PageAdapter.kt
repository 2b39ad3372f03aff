/*
 * Shows a fixed set of list adapters as pages, one page per adapter in constructor order. Each
 * page is a full-size RecyclerView with a vertical LinearLayoutManager, and binding hands it the
 * adapter for that position.
 */
package com.brarato.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.matchParent

/**
 *说明：每页一个列表的适配器
 */
class PageAdapter(vararg pages: RecyclerView.Adapter<*>) : RecyclerView.Adapter<ViewHelper>() {

    private val list = mutableListOf<RecyclerView.Adapter<*>>()

    init {
        list.addAll(pages)
    }

    /**
     * The page view is built the same way for every position; which list it shows is decided only
     * in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHelper {
        val view = RecyclerView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(matchParent(), matchParent())
        view.layoutManager = LinearLayoutManager(parent.context)
        return ViewHelper(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A recycled page view can be rebound here to a different page's adapter, replacing the one it
     * held before.
     */
    override fun onBindViewHolder(holder: ViewHelper, position: Int) {
        (holder.itemView as RecyclerView).adapter = list[position]
    }

}
