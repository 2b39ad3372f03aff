/*
 * Exposes TextViewAfterTextChangeObservable for a TextView as an Observable that Java can call
 * statically.
 */
package com.brarato.base.utils.rxbinding

import android.widget.TextView
import io.reactivex.Observable

object RxTextViewUtils {
    @JvmStatic
    fun afterTextChange(textView: TextView): Observable<CharSequence> {
        return TextViewAfterTextChangeObservable(textView)
    }
}
