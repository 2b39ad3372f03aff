/*
 * Base class for a filter popup that inflates its layout into itself. It holds the title, the
 * selected value, the sort flag, and the converters that turn the value into tab text and server
 * parameters. Subclasses implement build to fill the view and onOpen to resync it, and they set
 * value and emit themselves on valueChangeSubject. DropDownMenuHelper subscribes through
 * valueChange and assigns helper.
 */
package com.brarato.filter.elements

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.brarato.filter.DropDownMenuHelper
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ConvertAllowNull
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.HashMap

abstract class FilterView<T> protected constructor(
        context: Context,
        resourceLayoutId: Int,
        val filterTag: Int) : RelativeLayout(context) {

    var helper: DropDownMenuHelper? = null

    var title: String = ""
        private set

    var sort: Boolean = false
        private set

    var value: T? = null
        protected set

    private var toDisplayValue: Convert<T, String>? = null

    var valueToServer: ConvertAllowNull<T, Map<String, Any>>? = null
        private set

    protected var valueChangeSubject: PublishSubject<FilterView<T>> = PublishSubject.create()

    init {
        LayoutInflater.from(context).inflate(resourceLayoutId, this, true)
    }

    fun getDisplayValue(): String {
        val v = value
        if (v != null) {
            // A null value shows the title; with no display converter, the value's toString is
            // used.
            return toDisplayValue?.apply(v) ?: v.toString()
        }
        return title
    }

    fun getServerValue(): Map<String, Any> {
        // Returns an empty map when no converter is set or the converter gives null, as the lambda
        // form does for a null value.
        return valueToServer?.apply(value) ?: hashMapOf()
    }

    abstract fun build(): FilterView<T>

    fun setTitle(title: String): FilterView<T> {
        this.title = title
        return this
    }

    fun setDisplayValue(toDisplayValue: Convert<T, String>): FilterView<T> {
        this.toDisplayValue = toDisplayValue
        return this
    }

    infix fun setDisplayValue(action: (T) -> String): FilterView<T> {
        return setDisplayValue(object : Convert<T, String> {
            override fun apply(t: T): String = action(t)
        })
    }

    fun setValueToServer(valueToServer: ConvertAllowNull<T, Map<String, Any>>): FilterView<T> {
        this.valueToServer = valueToServer
        return this
    }

    infix fun setValueToServer(action: (T) -> Map<String, Any?>): FilterView<T> {
        // The lambda runs only for a non-null value, and its result is cast unchecked, so null
        // entries it returns still reach the helper's map.
        return setValueToServer(object : ConvertAllowNull<T, Map<String, Any>> {
            @Suppress("UNCHECKED_CAST")
            override fun apply(t: T?): Map<String, Any>? = t?.let { action(it) as Map<String, Any> }
        })
    }

    fun setValue(value: T?): FilterView<T> {
        this.value = value
        return this
    }

    fun isValueChange(oldValue: T?, newValue: T?): Boolean {
        // True exactly when the two differ by equals, including null against non-null.
        return if (oldValue != null && newValue != null) oldValue != newValue else oldValue != newValue
    }

    fun getValueChange(): PublishSubject<FilterView<T>> = valueChangeSubject

    abstract fun onOpen(): FilterView<T>

    fun valueChange(c: Consumer<in FilterView<T>>): FilterView<T> {
        // Because this is a PublishSubject, only changes emitted after subscribing are delivered.
        valueChangeSubject.subscribe(c) {}
        return this
    }

    fun setSort(b: Boolean): FilterView<T> {
        sort = b
        return this
    }


}
