/*
 * Top-level shortcuts to ResourceUtil for building shape and state drawables, with one variant
 * coloured from ThemeCache.
 */
package com.brarato.base.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.brarato.base.cache.ThemeCache

/**
 * Stroke and fill both default to white; null size, radius and stroke width are passed on to
 * ResourceUtil as they are.
 */
fun createShapeDrawable(width: Float? = null, height: Float? = null, radius: Float? = null, strokeWidth: Float? = null,
                        strokeColor: Int = Color.parseColor("#FFFFFF"), solidColor: Int = Color.parseColor("#FFFFFF")): GradientDrawable =
    ResourceUtil.createShapeDrawable(width, height, radius, strokeWidth, strokeColor, solidColor)

/**
 * A rounded shape outlined in the theme colour, white inside.
 */
fun createShapeThemeDrawable(): GradientDrawable =
    ResourceUtil.createShapeDrawable(radius = 4f, strokeWidth = 1f, strokeColor = ThemeCache.primary)

/**
 * Arguments go to ResourceUtil in the same order, selected first.
 */
fun getSelectedDrawable(selectedDrawable: Drawable, normalDrawable: Drawable): Drawable =
    ResourceUtil.getSelectedDrawable(selectedDrawable, normalDrawable)

fun GradientDrawable.setSolid(color: Int) {
    solid = color
}
