package com.brarato.utils

import android.content.Context
import android.view.View
import com.billy.android.swipe.SmartSwipeRefresh

/**
 * The pull-to-refresh header of the lists (RefreshView: a turning icon and a hint); SmartFooter
 * is the same with the load-more words.
 */
open class SmartHeader(
    context: Context,
    private val pullText: String = "下拉刷新",
    private val releaseText: String = "释放立即刷新",
    private val action: String = "刷新",
    private val resultMillis: Long = 500
) : SmartSwipeRefresh.SmartSwipeRefreshHeader {

    private val view = RefreshView(context)

    override fun getView(): View = view

    override fun onStartDragging() = view.setText(pullText)

    override fun onProgress(dragging: Boolean, progress: Float) {
        if (dragging) view.setText(if (progress >= 1f) releaseText else pullText)
    }

    override fun onDataLoading() {
        view.setText("正在$action...")
        view.startAnim()
    }

    override fun onFinish(success: Boolean): Long {
        view.stopAnim()
        view.setText(if (success) "${action}完成" else "${action}失败")
        return resultMillis
    }

    override fun onReset() {
        view.stopAnim()
        view.setText(pullText)
    }
}
