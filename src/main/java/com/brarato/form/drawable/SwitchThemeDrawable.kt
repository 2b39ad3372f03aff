/*
 * Draws a fixed-size switch shape: a theme-colored pill with a white circle near its right end.
 */
package com.brarato.form.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue

import com.brarato.base.cache.ThemeCache

class SwitchThemeDrawable : Drawable() {
    private val mRoundRectPaint: Paint = Paint()
    private val mCirclePaint: Paint = Paint()

    init {
        mRoundRectPaint.apply {
            color = ThemeCache.primary
            style = Paint.Style.FILL_AND_STROKE
        }
        mCirclePaint.apply {
            color = Color.parseColor("#FFFFFF")
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    /**
     * Sizes ignore the drawable's bounds. The pill is 52 by 32dp from the origin, and its 100dp
     * corner radius rounds the ends fully. The 14dp circle centred at 36,16dp leaves a 2dp gap at
     * the top, bottom and right.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(
            0f,
            0f,
            dp2px(52f),
            dp2px(32f),
            dp2px(100f),
            dp2px(100f),
            mRoundRectPaint
        )
        canvas.drawCircle(dp2px(36f), dp2px(16f), dp2px(14f), mCirclePaint)
    }

    /**
     * Only the pill paint takes the alpha and the color filter, so the circle always stays opaque
     * white.
     */
    override fun setAlpha(alpha: Int) {
        mRoundRectPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mRoundRectPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    private fun dp2px(dp: Float): Float {
        val r: Resources = Resources.getSystem()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
    }
}
