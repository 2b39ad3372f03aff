/*
 * A process-wide event bus. send pushes any object into one PublishSubject, and observe filters
 * that stream by type, so a subscriber only sees events sent after it subscribed. Subscriptions
 * can be grouped per subscriber key through register, and unregister disposes the whole group at
 * once.
 */
package com.brarato.base.utils

import android.util.Log

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object Bus {
    private val subscriptionsMap: HashMap<Any, CompositeDisposable> by lazy {
        hashMapOf<Any, CompositeDisposable>()
    }
    val bus = PublishSubject.create<Any>()

    private val TAG = javaClass.simpleName

    fun send(event: Any) {
        bus.onNext(event)
    }

    inline fun <reified T> observe(): Observable<T> = bus.ofType(T::class.java)

    fun unregister(subscriber: Any) {
        subscriptionsMap[subscriber]?.let {
            // clear disposes every subscription registered under this subscriber before the key is
            // dropped.
            it.clear()
            subscriptionsMap.remove(subscriber)
        }  ?: Log.w(TAG,"Trying to unregister subscriber that wasn't registered")
    }

    internal fun register(subscriber: Any, subscription: Disposable) {
        // An existing group is reused, so repeated registrations for one subscriber accumulate
        // under that key.
        val disposable = subscriptionsMap[subscriber] ?: CompositeDisposable()
        disposable.add(subscription)
        subscriptionsMap[subscriber] = disposable
    }
}
