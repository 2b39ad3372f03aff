/*
 * Tints an EditText's text cursor with the theme's primary colour. On API 29 and above it uses the
 * public textCursorDrawable property. On older versions it reads private TextView and editor
 * fields, and any exception there is only printed, so the cursor keeps whatever it had.
 */
package com.brarato.base.utils.ext

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil

fun EditText.setCursorThemeColor() {
    if (Build.VERSION.SDK_INT >= 29) {
        // mutate() gives this view its own drawable state, so the colour filter does not reach
        // other views that share the same cursor resource. If the view has no cursor drawable at
        // all, a shape filled with the primary colour is built instead.
        textCursorDrawable = textCursorDrawable?.mutate()?.apply {
            setColorFilter(ThemeCache.primary, PorterDuff.Mode.SRC_IN)
        } ?: ResourceUtil.createShapeDrawable(
            strokeWidth = 1.5f,
            strokeDashGap = 10f,
            radius = 16f,
            solidColor = ThemeCache.primary
        )
    } else {
        setCursorColor(ThemeCache.primary)
    }
}

// Below Android Q the cursor drawable can only be tinted through TextView's private fields
private fun EditText.setCursorColor(@ColorInt color: Int) {
    try {
        val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
        field.isAccessible = true
        val resId = field.getInt(this)

        val tvClass = TextView::class.java
        var field2 = tvClass.getDeclaredField("mEditor")
        field2.isAccessible = true
        val editor = field2.get(this)

        field2 = editor.javaClass.getDeclaredField("mCursorDrawable")
        field2.isAccessible = true

        val drawables = arrayOfNulls<Drawable>(2)
        drawables[0] = ResourcesCompat.getDrawable(context.resources, resId, null).apply {
            this?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        drawables[1] = drawables[0]
        field2.set(editor, drawables)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
