/*
 * Shows a fixed set of loadable list adapters as pages, each inside its own full-size vertical
 * RecyclerView. Callers reach a page by index to trigger a refresh or the next load, and those
 * calls go to the same adapter instance that the page at that index displays.
 */
package com.brarato.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.matchParent

/**
 *
说明：每页一个可加载列表的适配器

 */
class PageLoadAdapter(vararg pages: BaseLoadAdapter<*>) : RecyclerView.Adapter<ViewHelper>() {

    private val list = mutableListOf<BaseLoadAdapter<*>>()

    init {
        list.addAll(pages)
    }

    /**
     * Indexes follow the order the pages were passed to the constructor, so index 0 is the first
     * page.
     */
    operator fun get(index: Int): BaseLoadAdapter<*> {
        return list[index]
    }

    /**
     * The call suspends until that page's adapter has finished its refresh; an index outside the
     * page list throws instead of being ignored.
     */
    suspend fun refresh(index: Int, params: MutableMap<String, Any>) {
        list[index].refresh(params)
    }

    suspend fun loadMore(index: Int) {
        list[index].loadMore()
    }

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
     * Binding only swaps the adapter on the page view, so the loaded data lives in the
     * BaseLoadAdapter and not in the view.
     */
    override fun onBindViewHolder(holder: ViewHelper, position: Int) {
        (holder.itemView as RecyclerView).adapter = list[position]
    }

}
