package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The "获取验证码" button: once a code was requested it counts down 60 seconds, disabled, and then
 * offers "重新获取".
 */
class VerifyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyle) {

    private var secondsLeft = 0

    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            if (secondsLeft > 0) {
                text = "${secondsLeft}s后重发"
                postDelayed(this, 1000)
            } else {
                text = "重新获取"
                isEnabled = true
            }
        }
    }

    init {
        if (text.isNullOrEmpty()) text = "获取验证码"
    }

    /** Starts the countdown; the button stays disabled until it ends. */
    fun requestSendVerifyNumber() {
        removeCallbacks(tick)
        secondsLeft = COUNTDOWN
        isEnabled = false
        text = "${secondsLeft}s后重发"
        postDelayed(tick, 1000)
    }

    /** Stops the countdown, as the screen goes away. */
    fun removeRunable() {
        removeCallbacks(tick)
    }

    companion object {
        private const val COUNTDOWN = 60
    }
}
