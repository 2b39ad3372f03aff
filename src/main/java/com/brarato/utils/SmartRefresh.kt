/*
 * Adds pull-to-refresh to any View through SmartSwipeRefresh in translate mode, with SmartHeader
 * and SmartFooter as indicators. One overload passes both refresh and load-more events to the
 * caller. The other passes only refresh and turns load-more off. Both return the configured
 * SmartSwipeRefresh so the caller can keep using it.
 */
package com.brarato.utils

import android.view.View
import com.billy.android.swipe.SmartSwipeRefresh

fun View.pull(onRefresh: (ssr: SmartSwipeRefresh) -> Unit,
              loadMore: (ssr: SmartSwipeRefresh) -> Unit): SmartSwipeRefresh {
    return SmartSwipeRefresh.translateMode(this, false)
            .setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
                override fun onRefresh(ssr: SmartSwipeRefresh) {
                    onRefresh.invoke(ssr)
                }

                override fun onLoadMore(ssr: SmartSwipeRefresh) {
                    loadMore.invoke(ssr)
                }
            })
            .setHeader(SmartHeader(context))
            .setFooter(SmartFooter(context))
}

/**
 * The callback gets no argument, so the returned SmartSwipeRefresh is the caller's only handle on
 * it.
 */
fun View.pull(onRefresh: () -> Unit): SmartSwipeRefresh {
    return SmartSwipeRefresh.translateMode(this, false)
            .setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
                override fun onRefresh(ssr: SmartSwipeRefresh) {
                    onRefresh.invoke()

                }

                // Left empty because disableLoadMore below turns load-more off.
                override fun onLoadMore(ssr: SmartSwipeRefresh) {

                }
            })
            .setHeader(SmartHeader(context))
            .setFooter(SmartFooter(context))
            .disableLoadMore()
}
