package com.brarato.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.brarato.jinxiu.R

/**
 * First-use guides: a picture over the whole screen, dimmed, with a "知道了" button.
 */
class GuideHelper {

    /**
     * Shows one guide picture, offsetY pixels from the top; the button closes it and then calls
     * onClickListener. Returns the popup (its contentView holds the button, R.id.rightTxt).
     */
    fun showSingle(activity: Activity, @DrawableRes guide: Int, onClickListener: (() -> Unit)?, offsetY: Int = 0): PopupWindow {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_single, null)
        view.findViewById<ImageView>(R.id.guideImg).apply {
            setImageResource(guide)
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin = offsetY
        }
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        popup.isOutsideTouchable = false
        view.findViewById<TextView>(R.id.rightTxt).setOnClickListener {
            popup.dismiss()
            onClickListener?.invoke()
        }
        val anchor = activity.window.decorView
        anchor.post { if (!activity.isFinishing) popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0) }
        return popup
    }
}
