/*
 * A pull-to-refresh header row 64dp tall, with a loading icon and a status label centred side by
 * side. The owner updates the label with setText and brackets loading with startAnim and stopAnim.
 * The spinning animator is kept so that stopAnim can cancel it.
 */
package com.brarato.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.rotateRepeat
import com.brarato.ext.setTxtColor

/**
 *
说明：自定义头部
 */

class RefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context)
    private val textView = TextView(context)

    /**
     * This holds the animator from the latest startAnim call; it stays null until startAnim has
     * been called.
     */
    private var anim: ObjectAnimator? = null

    init {
        // The height is fixed at 64dp, so the pull distance that shows the whole header is also
        // 64dp.
        this.layoutParams = LinearLayout.LayoutParams(matchParent(), getDp(64))
        imageView.layoutParams =
            LinearLayout.LayoutParams(getDp(20), getDp(20))
        textView.layoutParams =
            LinearLayout.LayoutParams(getDp(100), wrapContent())
        this.gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.ic_loading)
        textView.text = "下拉刷新"
        textView.textSize = 12f
        textView.setPadding(getDp(10), getDp(10), getDp(10), getDp(10))
        textView.setTxtColor(R.color.fontLight)
        addView(imageView)
        addView(textView)
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    /**
     * This starts an endless rotation of the icon and stores the animator for stopAnim.
     */
    fun startAnim() {
        anim = imageView.rotateRepeat()
    }

    /**
     * Before any startAnim call, anim is null and this does nothing.
     */
    fun stopAnim() {
        anim?.cancel()
    }

}
