/*
 * A list adapter with page-number paging. Subclasses supply network(). refresh resets to page 1
 * and replaces the list, while loadMore fetches the next page and appends it.
 */
package com.brarato.utils

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brarato.R

abstract class BaseLoadAdapter<T>(layout: Int) : BaseQuickAdapter<T, ViewHelper>(layout) {
    private var page = 1
    var params: MutableMap<String, Any> = LinkedHashMap()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setEmptyView(R.layout.empty_view, recyclerView)
    }

    /**
     * 加载数据
     */
    private suspend fun loadData() {
        params["pageNum"] = page
        // Pages hold 10 items, so page 3 gives offset 20.
        params["offset"] = (page - 1) * 10
        params["pageSize"] = 10
        network().also {
            if (page == 1) {
                // The first page replaces the data and later pages append to it.
                setNewData(it)
            } else {
                addData(it)
            }
        }
    }

    /**
     * 加载网络数据
     * @return List<T>
     */
    abstract suspend fun network(): List<T>

    /**
     * 刷新数据
     * @param params MutableMap<String, Any>
     */
    suspend fun refresh(params: MutableMap<String, Any>) {
        // The caller's map is stored as is, so loadData writes pageNum, offset and pageSize into
        // that same map.
        this.params = params
        this.page = 1
        loadData()
    }

    /**
     * 加载更多
     */
    suspend fun loadMore() {
        page++
        try {
            loadData()
        } catch (e: Throwable) {
            // The page number is rolled back on failure, so the next loadMore requests the same
            // page again.
            page--
            throw e
        }
    }
}
