/*
 * Kotlin helpers for building drawables. shape creates a GradientDrawable configured inside a
 * receiver lambda, solid sets its fill color, and selector builds a two-entry StateListDrawable.
 */
@file:JvmName("ResourceUtilKt")

package com.brarato.base.utils

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

inline fun shape(init: GradientDrawable.() -> Unit): GradientDrawable = GradientDrawable().apply(init)

var GradientDrawable.solid: Int
    get() = 0
    set(newValue) {
        setColor(ColorStateList.valueOf(newValue))
    }


fun selector(default: Drawable, state: Drawable, attrId: Int = android.R.attr.state_checked): Drawable {
    val drawable = StateListDrawable()
    drawable.addState(intArrayOf(attrId), state)
    // The fallback with no states goes last, so it applies only when attrId is not active.
    drawable.addState(intArrayOf(), default)
    return drawable
}
