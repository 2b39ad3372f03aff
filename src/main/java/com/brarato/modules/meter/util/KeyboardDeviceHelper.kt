/*
 * Singleton that drives an in-activity numeric KeyboardView and resizes a RecyclerView so it stays
 * visible above the keyboard panel. init must run first: it binds the keyboard and buttons found
 * in LifeCycle.stackTop(), stores the RecyclerView and records heights, and setEditText then picks
 * the field that receives key input. showKeyboard and the hide methods toggle the panel and call
 * possiblyResizeChildOfContent, which sets the list height from variableViewHeight, minus
 * customKeyboardHeight while the panel is open. All state sits in the object's fields, so it
 * serves one screen at a time, and a detach listener clears the list and callbacks when the
 * RecyclerView leaves its window.
 */
package com.brarato.modules.meter.util

import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.findColor
import com.brarato.ui.widget.DropAnim

object KeyboardDeviceHelper {

    /**
     * Field that receives key input; while it is null, onKey ignores every key.
     */
    private var mEditText: EditText? = null

    /**
     * 可变布局
     */
    private var mVariableView: RecyclerView? = null

    /**
     * 可变布局高度（键盘收起时使用）
     */
    private var variableViewHeight = 0

    /**
     * 可变布局初始高度
     */
    private var recyclerViewHeight = 0


    /**自定义键盘的高度*/
    private var customKeyboardHeight = 0

    /***上键*/
    private var onMoveUpListener: (() -> Unit)? = null

    /***下键*/
    private var onMoveDownListener: (() -> Unit)? = null

    /**
     * Invoked when the img_zhi view is clicked.
     */
    private var onPushListener: (() -> Unit)? = null

    /***手电筒*/
    private var onLightListener: (() -> Unit)? = null

    /***收起输入框*/
    private var onHiddenListener: (() -> Unit)? = null

    /**
     * Every view is looked up in the activity on top of LifeCycle's stack, so this must run while
     * the hosting activity is on top and its layout is set.
     */
    fun init(recyclerView: RecyclerView) {

        val activity = LifeCycle.stackTop()

        val mKeyboardView = activity.findViewById<KeyboardView>(R.id.keyboard_view_device)
        val keyboard = Keyboard(activity, R.xml.keyboard_numbers)
        mKeyboardView.keyboard = keyboard
        mKeyboardView.isEnabled = true
        // Turns off the key-press preview popup.
        mKeyboardView.isPreviewEnabled = false
        mKeyboardView.setOnKeyboardActionListener(listener)

        activity.findViewById<View>(R.id.img_hide)?.setOnClickListener {
            hideKeyboard()
            onHiddenListener?.invoke()
        }

        activity.findViewById<View>(R.id.open_flashlight)?.setOnClickListener {
            onLightListener?.invoke()
        }

        activity.findViewById<View>(R.id.img_zhi)?.setOnClickListener {
            onPushListener?.invoke()
        }

        mVariableView = recyclerView
        // The detach listener removes itself, so it fires once. The EditText is cleared only if it
        // shares the detached list's root view. The list and all five callbacks are cleared only
        // if this list is still the stored one, so a later init with a new list is not wiped.
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                if (mEditText?.rootView === v.rootView) {
                    mEditText = null
                }
                if (mVariableView === v) {
                    mVariableView = null
                    onMoveUpListener = null
                    onMoveDownListener = null
                    onPushListener = null
                    onLightListener = null
                    onHiddenListener = null
                }
            }
        })
        // Read at init time; if the list has not been laid out yet, this is 0 and later resizes
        // start from 0.
        recyclerViewHeight = recyclerView.height
        variableViewHeight = recyclerViewHeight
        // Panel height is 63dp plus the keyboard's own height, e.g. a 600px keyboard at density 3
        // gives 189 + 600 = 789px.
        customKeyboardHeight = getDp(63) + keyboard.height
    }

    /**
     * 根据是否可见重新计算可变布局高度，并按键盘收起状态调整布局
     */
    fun setVariableViewHeight(isVisible: Boolean) {
        // Example at density 3: recyclerViewHeight 1500 with isVisible false gives 1500 + 114 =
        // 1614, and the list is then set to that height as if the panel were closed.
        variableViewHeight = recyclerViewHeight
        if (!isVisible) {
            variableViewHeight += getDp(38)
        }
        possiblyResizeChildOfContent(true)

    }

    fun setEditText(editText: EditText) {
        mEditText = editText
    }

    fun setInputValue(value: String?) {
        LifeCycle.stackTop().findViewById<TextView>(R.id.tv_use)?.run {
            text = when {
                // Null or empty input shows a placeholder in the dimmer white30 color; any other
                // value is shown in white.
                value.isNullOrEmpty() -> "请输入"
                else -> value
            }
            setTextColor(findColor(if (value.isNullOrEmpty()) R.color.white30 else R.color.white))
        }
    }

    fun setLightText(string: String) {
        LifeCycle.stackTop().findViewById<TextView>(R.id.open_flashlight)?.text = string
    }

    fun setKeyIcon(drawable: Drawable?) {
        LifeCycle.stackTop().findViewById<ImageView>(R.id.img_zhi)
            ?.setImageDrawable(drawable)
    }

    fun hideKeyboard() {
        LifeCycle.stackTop().findViewById<LinearLayout>(R.id.custom)?.run {
            // Acts only while the panel is visible, so repeated calls do nothing. The list regains
            // its full height and gets a 40dp bottom padding.
            if (visibility == View.VISIBLE) {
                DropAnim.instance.animateClose(this)
                possiblyResizeChildOfContent(true)
                mVariableView?.setPadding(0, 0, 0, getDp(40))
            }
        }
    }

    /**
     * Same result as hideKeyboard, but the panel is set to GONE at once, with no animation.
     */
    fun hideKeyboardImmediately() {
        LifeCycle.stackTop().findViewById<LinearLayout>(R.id.custom)?.run {
            if (visibility == View.VISIBLE) {
                visibility=View.GONE
                possiblyResizeChildOfContent(true)
                mVariableView?.setPadding(0, 0, 0, getDp(40))
            }
        }
    }

    fun showKeyboard() {
        LifeCycle.stackTop().findViewById<LinearLayout>(R.id.custom)?.run {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                // The list is not shrunk right away; the shrink and the padding removal are passed
                // to animateOpen as its callback.
                DropAnim.instance.animateOpen(this, customKeyboardHeight) {
                    possiblyResizeChildOfContent(false)
                    mVariableView?.setPadding(0, 0, 0, 0)
                }
            }
        }
    }


    /**
     * 根据自定义键盘是否收起调整可变布局高度
     */
    fun possiblyResizeChildOfContent(isHide: Boolean) {
        // Example: variableViewHeight 1500 and customKeyboardHeight 789 give 711 while open and
        // 1500 while hidden.
        mVariableView?.run {
            val params = layoutParams
            if (isHide) {
                if (params.height != variableViewHeight) {
                    // 键盘收起，恢复rv高度
                    params.height = variableViewHeight
                }
            } else {
                if (params.height != variableViewHeight - customKeyboardHeight) {
                    // 键盘弹出，rv高度减去键盘高度
                    params.height = variableViewHeight - customKeyboardHeight

                }
            }
            // Reassigning layoutParams makes the view request a new layout, so the height change
            // is applied.
            layoutParams = params
        }

    }


    private val listener = object : KeyboardView.OnKeyboardActionListener {
        override fun onRelease(primaryCode: Int) {

        }


        override fun onKey(primaryCode: Int, keyCodes: IntArray) {
            mEditText?.text?.let { editable ->
                val start = mEditText?.length() ?: return
                when (primaryCode) {
                    -3 -> { //完成
                        hideKeyboard()
                    }
                    -5 -> { //删除
                        if (editable.isNotEmpty() && start > 0) {
                            editable.delete(start - 1, start)
                            // When the field becomes empty, its text aligns to the start with a
                            // 20dp left padding; typing a character centers it again with no
                            // padding.
                            if (editable.toString().isEmpty()){
                                mEditText?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                                mEditText?.setPadding(getDp(20),0,0,0)
                            }
                        }
                    }
                    555554 -> { //上键
                        onMoveUpListener?.invoke()
                    }
                    555556 -> { //下键
                        onMoveDownListener?.invoke()
                    }
                    else -> { //其他
                        // The key code is used directly as a character code, so the keyboard XML's
                        // codes must be character values.
                        val char = primaryCode.toChar()
                        // A dot is rejected when the field is empty or already has one: "12"
                        // becomes "12.", and a second dot is ignored.
                        if ("." == char.toString() && (editable.isEmpty() || editable.toString()
                                .contains("."))
                        ) {
                            return
                        }

                        editable.insert(start, char.toString())
                        mEditText?.gravity = Gravity.CENTER
                        mEditText?.setPadding(0,0,0,0)
                    }
                }
                Unit
            }

        }

        override fun onPress(primaryCode: Int) {}


        override fun onText(text: CharSequence) {}

        override fun swipeLeft() {

        }

        override fun swipeRight() {

        }

        override fun swipeDown() {

        }

        override fun swipeUp() {

        }
    }


    /**
     * Each setter replaces the previous callback; only one is kept per kind, until the list is
     * detached.
     */
    fun setOnMoveUpListener(listener: () -> Unit) {
        onMoveUpListener = listener
    }

    fun setOnMoveDownListener(listener: () -> Unit) {
        onMoveDownListener = listener
    }

    fun setPushClickListener(listener: () -> Unit) {
        onPushListener = listener
    }

    fun setOnLightClickListener(listener: () -> Unit) {
        onLightListener = listener
    }

    fun setHiddenListener(listener: () -> Unit) {
        onHiddenListener=listener
    }
}
