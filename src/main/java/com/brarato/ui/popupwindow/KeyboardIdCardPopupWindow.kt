/*
 * Shows a popup at the bottom of the screen with a custom ID-card keyboard that edits a
 * caller-supplied EditText directly. The init block sizes and styles the window, inflates the
 * layout, makes the hide control dismiss it, and attaches the keyboard XML to the listener.
 * Callers chain setEditText and show. Until an EditText is set, key presses have no effect because
 * onKey returns early on a null field. Each key either deletes or inserts text at the EditText's
 * current selection.
 */
package com.brarato.ui.popupwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor

class KeyboardIdCardPopupWindow(private val context: Context) : PopupWindow(context) {

    /**
     * Target of every key press; stays null until setEditText is called.
     */
    private var mEditText: EditText? = null

    @SuppressLint("InflateParams")
    fun show(): KeyboardIdCardPopupWindow {

        // With a non-Activity context nothing is shown, but this is still returned so chained
        // calls keep working.
        if (context is Activity) {
            showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
        }

        return this

    }

    fun setEditText(editText: EditText): KeyboardIdCardPopupWindow {
        mEditText = editText
        return this
    }

    /**
     * Declared above the init block on purpose: Kotlin runs initializers in order, so moving init
     * above this line would pass a null listener to the KeyboardView.
     */
    private val listener: KeyboardView.OnKeyboardActionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray) {
            val editable = mEditText?.text
            // Only the null check matters here: start serves as a guard and a non-empty test, not
            // as a cursor position.
            val start = mEditText?.length() ?: return

            if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
                if (editable != null && editable.isNotEmpty()) {
                    if (start > 0) {
                        val endPosition = mEditText?.selectionEnd ?: 0
                        // With a collapsed cursor, one character before it is removed, for example
                        // "1234" with the cursor at 4 becomes "123". A selection is deleted as a
                        // whole range.
                        if (endPosition == mEditText?.selectionStart) {
                            if (endPosition > 0) editable.delete(endPosition - 1, endPosition)
                        } else editable.delete(mEditText?.selectionStart ?: 0, mEditText?.selectionEnd ?: 0)
                    }
                }
            } else {
                //选中一段文字时整体替换，否则在光标处插入
                val startPosition = mEditText?.selectionStart ?: 0
                val endPosition = mEditText?.selectionEnd ?: 0
                // The key code is cast straight to a character, so the keyboard XML must use
                // character codes; for example 49 inserts "1".
                if (startPosition == endPosition) editable?.insert(startPosition, primaryCode.toChar().toString())
                else editable?.replace(startPosition, endPosition, primaryCode.toChar().toString())
            }
        }

        // This and the other callbacks below are intentional no-ops; only onKey changes the text.
        override fun onPress(primaryCode: Int) {

        }

        override fun onRelease(primaryCode: Int) {

        }

        override fun onText(text: CharSequence) {

        }

        override fun swipeLeft() {

        }

        override fun swipeRight() {

        }

        override fun swipeDown() {

        }

        override fun swipeUp() {

        }
    }

    init {

        width = matchParent()
        height = wrapContent()
        setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
        animationStyle = R.style.AnimFromBottom

        contentView = LayoutInflater.from(context).inflate(R.layout.key_custom_idcard_layout, null)
        //键盘全部隐藏
        contentView.findViewById<TextView>(R.id.img_hide)?.apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener { dismiss() }
        }

        contentView.findViewById<KeyboardView>(R.id.keyboard_view_idcard)?.let {
            it.setKeyboard(Keyboard(context, R.xml.keyboard_idcard_numbers))
            it.isEnabled = true
            // The key preview bubble is turned off, so presses show no magnified key.
            it.isPreviewEnabled = false
            it.setOnKeyboardActionListener(listener)
        }

    }

}
