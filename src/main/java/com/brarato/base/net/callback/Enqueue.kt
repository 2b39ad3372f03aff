/*
 * Extensions that run an RxJava Observable off the main thread and deliver its items and its
 * failure on the main thread; every overload ends in the four-argument enqueue.
 */
package com.brarato.base.net.callback

import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ext.showError
import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the io scheduler and delivers on the main thread, bound to the provider's
 * lifecycle when there is one. A failure goes to [error] and, if [showError], to the error toast.
 */
fun <T> Observable<T>.enqueue(provider: LifecycleProvider<*>?, showError: Boolean,
                              result: (T) -> Unit, error: ((Throwable) -> Unit)?): Disposable {
    var observable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    // With a provider, the stream ends at the matching lifecycle event, so neither callback runs
    // after the host is gone; a null provider leaves it unbound.
    if (provider != null) observable = observable.compose(provider.bindToLifecycle<T>())
    return observable.subscribe({ result(it) }, {
        // The caller's callback runs before the toast; with error null and showError false, a
        // failure is dropped silently.
        error?.invoke(it)
        if (showError) showError(NetErrorHandler.parse(it).second)
    })
}

fun <T> Observable<T>.enqueue(provider: LifecycleProvider<*>?, showError: Boolean = true, result: (T) -> Unit): Disposable =
    enqueue(provider, showError, result, null)

/**
 * Java callers see this as enqueueShowingError; it always shows the toast as well as calling
 * error.
 */
@JvmName("enqueueShowingError")
fun <T> Observable<T>.enqueue(provider: LifecycleProvider<*>?, result: (T) -> Unit, error: ((Throwable) -> Unit)?): Disposable =
    enqueue(provider, true, result, error)

@JvmName("enqueueShowingError")
fun <T> Observable<T>.enqueue(context: LifecycleProvider<*>?, onSuccess: (T) -> Unit): Disposable =
    enqueue(context, true, onSuccess, null)

@JvmName("enqueueObservable")
fun <T> enqueue(observable: Observable<T>, provider: LifecycleProvider<*>?, showError: Boolean = true, result: (T) -> Unit): Disposable =
    observable.enqueue(provider, showError, result)

@JvmName("enqueueObservableShowingError")
fun <T> enqueue(observable: Observable<T>, provider: LifecycleProvider<*>?, result: (T) -> Unit): Disposable =
    observable.enqueue(provider, true, result)
