package com.brarato.ui.base.list

/**
 * The view side of RefreshLoadMorePresenter: a refreshed first page, a further page, an empty list,
 * and the end of any load.
 */
interface RefreshLoadMoreView<T> {
    fun showContentDataRefresh(t: T, pageNum: Int)

    fun showContentDataMore(t: T, pageNum: Int)

    fun showContentEmptyView()

    fun onFinishFreshAndLoad()
}
