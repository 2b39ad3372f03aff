package com.brarato.utils

import android.content.Context
import com.billy.android.swipe.SmartSwipeRefresh

/**
 * The load-more footer of the lists.
 */
class SmartFooter(context: Context) : SmartHeader(context, "上拉加载更多", "释放立即加载", "加载", 300),
    SmartSwipeRefresh.SmartSwipeRefreshFooter
