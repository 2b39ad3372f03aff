/*
 * Remembers a clicked row position and, on the owner's next ON_RESUME, asks the delegate to
 * re-fetch that one row, then forgets it. It registers as a lifecycle observer only when the
 * delegate is a LifecycleOwner; otherwise onResume never fires on its own.
 */
package com.brarato.ui.base.list

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class RefreshLoadingHelper(private val delegate: RefreshLoadingDelegate) : LifecycleObserver {

    /**
     * -1 means no row is waiting for a re-fetch.
     */
    private var mPosition = -1

    private var mLifecycleOwner: LifecycleOwner? = null

    init {
        if (delegate is LifecycleOwner) {
            mLifecycleOwner = delegate as LifecycleOwner
            delegate.lifecycle?.addObserver(this)
        }
    }

    fun setPosition(position: Int) {
        this.mPosition = position
    }

    /**
     * 页面恢复时重新请求之前记录的条目
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (mPosition != -1) {
            // Position 0 maps to pageNum 1 with pageSize 1.
            delegate.againRequestItem(mPosition, mPosition + 1, 1)
            mPosition = -1
        }
    }

    interface RefreshLoadingDelegate {
        fun againRequestItem(position: Int, pageNum: Int, pageSize: Int)
    }
}
