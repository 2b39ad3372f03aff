package com.brarato.utils

import android.content.Context
import android.view.View
import com.billy.android.swipe.SmartSwipeRefresh

/**
 * The load-more footer of the lists.
 */
class SmartFooter(context: Context) : SmartSwipeRefresh.SmartSwipeRefreshFooter {

    private val view = RefreshView(context)

    override fun getView(): View = view

    override fun onStartDragging() = view.setText("上拉加载更多")

    override fun onProgress(dragging: Boolean, progress: Float) {
        if (dragging) view.setText(if (progress >= 1f) "释放立即加载" else "上拉加载更多")
    }

    override fun onDataLoading() {
        view.setText("正在加载...")
        view.startAnim()
    }

    override fun onFinish(success: Boolean): Long {
        view.stopAnim()
        view.setText(if (success) "加载完成" else "加载失败")
        return 300
    }

    override fun onReset() {
        view.stopAnim()
        view.setText("上拉加载更多")
    }
}
