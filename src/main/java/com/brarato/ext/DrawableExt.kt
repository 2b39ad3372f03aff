/*
 * Sets single compound drawables on TextViews, tints views and drawables with the theme's primary
 * colour unless another is given, and loads drawables through the application context.
 */
package com.brarato.ext

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.brarato.base.cache.ThemeCache
import com.brarato.base.context.AppProvider

fun TextView.setDrawableStart(@DrawableRes id: Int) {
    // Passing 0 for the other three sides removes any drawables there, so each of these setters
    // leaves exactly one side set.
    setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
}

fun TextView.setDrawableTop(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0)
}

fun TextView.setDrawableEnd(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0)
}

fun TextView.setDrawableBottom(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, id)
}

fun TextView.setDrawableNull() {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}


/**
 * For an ImageView, a call with no argument picks this overload and tints the image; passing a
 * colour picks the View overload, which tints the background.
 */
fun ImageView.setTintColor() {
    imageTintList = ColorStateList.valueOf(ThemeCache.primary)
}

fun View.setTintColor(@ColorInt id: Int = ThemeCache.primary) {
    backgroundTintList = ColorStateList.valueOf(id)
}

fun Drawable.setTintDrawable(@ColorInt id: Int = ThemeCache.primary): Drawable {
    // Callers should use the returned drawable, because wrap may return a different object from
    // the receiver.
    val drawable = DrawableCompat.wrap(this)
    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(id))
    return drawable
}

fun findDrawable(@DrawableRes id: Int): Drawable? {
    val context = AppProvider.context
    return ContextCompat.getDrawable(context, id)
}
