/*
 * Builds a pay-password panel in code: six display boxes and a number pad of twelve cells inside
 * the inflated layout. Each digit pressed is added to password, and each box shows a dot for one
 * digit. Input stops at six digits, and the sixth digit sends the whole string to onComplete. The
 * cancel and forget buttons only forward the tap to the listener.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp

/**
 * Panel for a 6-digit pay password: a title, a line of content (the amount), six boxes that show a
 * dot per digit typed, and a number pad with a delete key. The sixth digit completes the password.
 */
class PayKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnKeyboardListener {
        fun onComplete(password: String)

        fun onForgetPsw()

        fun onCancel()
    }

    /**
     * The digits typed so far, never more than six. It is not cleared after onComplete, so further
     * digits are ignored until delete is pressed.
     */
    private val password = StringBuilder()
    private var listener: OnKeyboardListener? = null
    private val titleTxt: TextView
    private val contentTxt: TextView
    private val boxes = mutableListOf<TextView>()

    init {
        orientation = VERTICAL
        setBackgroundResource(R.color.white)
        LayoutInflater.from(context).inflate(R.layout.view_pay_keyboard, this, true)
        titleTxt = findViewById(R.id.titleTxt)
        contentTxt = findViewById(R.id.contentTxt)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { listener?.onCancel() }
        findViewById<TextView>(R.id.forgetBtn).apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener { listener?.onForgetPsw() }
        }
        val passwordBox = findViewById<LinearLayout>(R.id.passwordBox)
        // The boxes have equal weight and share the row width, each 44 dp tall.
        repeat(LENGTH) {
            boxes += TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 20f
                setTextColor(ContextCompat.getColor(context, R.color.fontDark))
                setBackgroundResource(R.drawable.bg_password_box)
                passwordBox.addView(this, LayoutParams(0, getDp(44), 1f))
            }
        }
        val keyboard = findViewById<GridLayout>(R.id.keyboard)
        // The empty key keeps its cell in the grid but gets no click listener, so pressing it does
        // nothing.
        KEYS.forEach { key ->
            keyboard.addView(TextView(context).apply {
                text = key
                gravity = Gravity.CENTER
                textSize = 20f
                setTextColor(ContextCompat.getColor(context, R.color.fontDark))
                if (key.isNotEmpty()) setOnClickListener { press(key) }
            }, GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)
            ).apply {
                // Width 0 with a column weight of 1 makes the grid split its width evenly among
                // the columns.
                width = 0
                height = getDp(52)
            })
        }
    }

    fun setTitle(title: String) {
        titleTxt.text = title
    }

    fun setContent(content: String) {
        contentTxt.text = content
    }

    fun setOnKeyboardListener(listener: OnKeyboardListener) {
        this.listener = listener
    }

    /**
     * Delete on an empty password does nothing. A digit is appended only while fewer than six are
     * typed.
     */
    private fun press(key: String) {
        if (key == DELETE) {
            if (password.isNotEmpty()) password.deleteCharAt(password.length - 1)
        } else if (password.length < LENGTH) {
            password.append(key)
            // The sixth dot is drawn before onComplete is called, and the return skips the second
            // showDots.
            if (password.length == LENGTH) {
                showDots()
                listener?.onComplete(password.toString())
                return
            }
        }
        showDots()
    }

    private fun showDots() {
        // With three digits typed, the first three boxes show a dot and the other three are empty.
        boxes.forEachIndexed { i, box -> box.text = if (i < password.length) "●" else "" }
    }

    companion object {
        private const val LENGTH = 6
        private const val DELETE = "删除"
        private val KEYS = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE)
    }
}
