package com.brarato.modules.meter.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ResourceUtil

/**
 * Outlines of a reading's input box: the theme colour while it is being typed in, grey when idle,
 * the alert colour when the reading is lower than the last one.
 */
internal fun createShapeThemeDrawable(): GradientDrawable = com.brarato.base.utils.createShapeThemeDrawable()

internal fun createShapeNormalDrawable(): GradientDrawable =
    ResourceUtil.createShapeDrawable(radius = 4f, strokeWidth = 1f, strokeColor = Color.parseColor("#DDDDDD"))

internal fun createShapeWarnDrawable(): GradientDrawable =
    ResourceUtil.createShapeDrawable(radius = 4f, strokeWidth = 1f, strokeColor = ContextCompat.getColor(AppProvider.context, R.color.alert))

/**
 * The signed-in user's look as the estate lists read it: themeColor names the theme ("Yellow",
 * "Green", "Dark", or the default) from the theme colour of the company.
 */
internal object dbUser {
    val themeColor: String
        get() = when (com.brarato.base.cache.ThemeCache.primary) {
            Color.parseColor("#FF9900") -> "Yellow"
            Color.parseColor("#129F12") -> "Green"
            Color.parseColor("#008C96") -> "Dark"
            else -> "Default"
        }
}
