/*
 * Binds a titled text-input row. In ID-card mode it suppresses the system soft keyboard and shows
 * a KeyboardIdCardPopupWindow attached to the field instead. Builder-style setters store hint,
 * tip, filtering and listener state, and convert reapplies all of it on every bind of the recycled
 * XEditText. onValueChange sees typed text live through a text watcher, while the element value is
 * committed only on paste or focus loss. The isIdCard flag is shared by convert, the focus
 * listener and enableShowSoftInput, which rewrites it.
 */
package com.brarato.ui.form

import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.setPaddingRight
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.ext.afterTextChanged
import com.brarato.form.model.Element
import com.brarato.ui.popupwindow.KeyboardIdCardPopupWindow
import com.brarato.ui.widget.XEditText
import com.brarato.utils.SymbolFilter

class InputIdCardElement(tag: String = "", isIdCard: Boolean) :
    Element<String>(tag, -148266457) {
    /**
     * Last EditText bound by convert; enableShowSoftInput and clearFocus act on it, so they do
     * nothing before the first bind.
     */
    private var valueTxt: EditText? = null
    private var hintText = "请输入"
    private var tip: String? = null
    private var requestFocus = false
    private var excludeEnable = false
    private var onValueChange: ((String?) -> Unit)? = null
    private var isIdCard: Boolean
    private var idCardPopupWindow: KeyboardIdCardPopupWindow? = null

    init {
        this.isIdCard = isIdCard
        setLayoutId(R.layout.element_input)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val editText = helper.itemView.findViewById<XEditText>(R.id.valueTxt)
        valueTxt = editText
        with(editText) {
            (getTag(R.id.valueTxt) as? TextWatcher)?.let { removeTextChangedListener(it) }
            setCursorThemeColor()
            // Both branches go through enableShowSoftInput, which also rewrites isIdCard, keeping
            // the flag in step with the keyboard mode chosen here.
            if (isIdCard) {
                enableShowSoftInput(false)
                setOnClickListener {
                    showIcCardKeyboard(this)
                }
            } else enableShowSoftInput(true)
            hint = hintText
            inputType = InputType.TYPE_CLASS_TEXT
            isEnabled = isDisabled.not()
            setText(value)
            setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
            // Paste commits the trimmed text at once instead of waiting for focus loss.
            onPaste {
                val txt = text?.toString()?.trim()
                onValueChange?.invoke(txt)
                setValue(txt)
            }
            // This watcher only reports live text and never stores it; it is kept in the tag so
            // the next bind can remove it.
            setTag(R.id.valueTxt, afterTextChanged {
                val txt = it?.toString()?.trim()
                onValueChange?.invoke(txt)
            })
            // Losing focus commits the trimmed text and closes the popup; gaining focus in ID-card
            // mode closes the system keyboard before opening the popup.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus.not()) {
                    val txt = text?.toString()?.trim()
                    setValue(txt)
                    idCardPopupWindow?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                } else {
                    if (isIdCard) {
                        KeyBoardUtils.closeKeyboard(this@InputIdCardElement.context, this)
                        showIcCardKeyboard(this)
                    }
                }
            }
        }
        val hasTip = tip.isNullOrEmpty().not()
        with(helper.itemView.findViewById<ImageView>(R.id.tipIcon)) {
            // The icon shows only when a tip is set and the element is disabled; the right padding
            // is 0 while it is visible and 16 otherwise.
            setVisible(hasTip && isDisabled)
            //提示图标可见时去掉输入框右侧的Padding
            valueTxt?.setPaddingRight(if (visibility == View.VISIBLE) 0 else 16)
            setOnClickListener {
                TipDialog(this@InputIdCardElement.context).showTip("提示", tip!!)
            }
        }
        if (excludeEnable) {
            valueTxt?.filters = arrayOf(SymbolFilter())
        }
        // One-shot flag set by focus(); it is cleared so later rebinds don't take focus again.
        if (requestFocus) {
            valueTxt?.requestFocus()
            requestFocus = false
        }

    }

    /**
     * Focuses the field, turns off the soft keyboard, then creates the popup once and reuses it,
     * showing it only if not already showing.
     */
    private fun showIcCardKeyboard(valueTxt: EditText) {
        with(valueTxt) {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        enableShowSoftInput(false)
        if (idCardPopupWindow == null) idCardPopupWindow = KeyboardIdCardPopupWindow(context)
        idCardPopupWindow?.let {
            if (!it.isShowing) {
                it.setEditText(valueTxt).show()
            }
        }
    }

    /**
     * 显示软键盘
     */
    fun enableShowSoftInput(show: Boolean) {
        // Inverse link: enabling the soft keyboard turns ID-card mode off, so calling this before
        // a bind changes which branch convert takes.
        this.isIdCard = !show
        this.valueTxt?.setShowSoftInputOnFocus(show)
    }

    fun setHint(hintText: String): InputIdCardElement {
        this.hintText = hintText
        return this
    }

    /**
     * 设置提示内容，禁用状态下显示提示图标
     */
    fun showTip(tip: String): InputIdCardElement {
        this.tip = tip
        return this
    }

    fun setExcludeEnable(enable: Boolean): InputIdCardElement {
        excludeEnable = enable
        return this
    }

    /**
     * 值变化实时返回
     */
    fun onValueChange(onValueChange: (String?) -> Unit): InputIdCardElement {
        this.onValueChange = onValueChange
        return this
    }

    /**
     * 获取焦点
     */
    fun focus() {
        requestFocus = true
        reload()
    }

    override fun setValue(value: String?): Element<String> {
        // Only non-null values are reported to the listener before being stored.
        if (value != null) {
            onValueChange?.let { it(value) }
        }
        return super.setValue(value)
    }

    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }
}
