package com.brarato.utils

import android.content.Context
import android.view.View
import com.billy.android.swipe.SmartSwipeRefresh

/**
 * The pull-to-refresh header of the lists (RefreshView: a turning icon and a hint).
 */
class SmartHeader(context: Context) : SmartSwipeRefresh.SmartSwipeRefreshHeader {

    private val view = RefreshView(context)

    override fun getView(): View = view

    override fun onStartDragging() = view.setText("下拉刷新")

    override fun onProgress(dragging: Boolean, progress: Float) {
        if (dragging) view.setText(if (progress >= 1f) "释放立即刷新" else "下拉刷新")
    }

    override fun onDataLoading() {
        view.setText("正在刷新...")
        view.startAnim()
    }

    override fun onFinish(success: Boolean): Long {
        view.stopAnim()
        view.setText(if (success) "刷新完成" else "刷新失败")
        return 500
    }

    override fun onReset() {
        view.stopAnim()
        view.setText("下拉刷新")
    }
}
