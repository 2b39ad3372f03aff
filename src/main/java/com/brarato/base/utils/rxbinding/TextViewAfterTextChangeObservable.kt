/*
 * An RxJava source of a TextView's text changes; each subscriber gets its own watcher, which is
 * also its Disposable.
 */
package com.brarato.base.utils.rxbinding

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * Emits the view's text after each change; disposing removes the watcher.
 */
class TextViewAfterTextChangeObservable(private val view: TextView) : Observable<CharSequence>() {

    override fun subscribeActual(observer: Observer<in CharSequence>) {
        val watcher = object : MainThreadDisposable(), TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The value emitted is the view's live Editable, so a value kept by the observer
                // changes with later edits.
                if (!isDisposed) observer.onNext(s)
            }

            override fun onDispose() {
                view.removeTextChangedListener(this)
            }
        }
        // Handing over the disposable first lets the observer dispose before any text event.
        observer.onSubscribe(watcher)
        view.addTextChangedListener(watcher)
    }
}
