/*
 * Keeps a presenter's view through a weak reference: attach stores it, detach drops it, and
 * obtainView returns it until detach or garbage collection clears it.
 */
package com.brarato.base.mvp

import com.trello.rxlifecycle3.LifecycleProvider

import java.lang.ref.WeakReference

open class BasePresenter<V> constructor(var provider: LifecycleProvider<*>) {
    private var weakRefView: WeakReference<V>? = null

    /**
     * False both when nothing was attached and when the view was already collected.
     */
    private fun isAttach(): Boolean {
        val refView = weakRefView
        val view = refView?.get()
        return view != null
    }

    fun attach(view: V) {
        weakRefView = WeakReference(view)
    }


    open fun detach() {
        if (isAttach()) {
            weakRefView?.clear()
            weakRefView = null
        }
    }

    open fun obtainView(): V? {
        return if (isAttach() && weakRefView != null) {
            weakRefView!!.get()
        } else {
            null
        }
    }
}
