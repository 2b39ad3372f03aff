/*
 * Binds an ID-number input row made of a title, a tappable risk alert and an edit field. The
 * field's text is committed to the element's value only when focus leaves. While isIdCard is set,
 * the system keyboard is suppressed and a custom ID-card keyboard popup opens on click or focus
 * instead. enableShowSoftInput keeps isIdCard and the field's showSoftInputOnFocus in step. The
 * builder setters only store flags and text that convert reads, so they take effect on the next
 * bind of the row.
 */
package com.brarato.modules.contract_tenant.element

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.form.view.NoScrollEditText
import com.brarato.ui.popupwindow.KeyboardIdCardPopupWindow
import com.brarato.utils.SymbolFilter

/**
 * 证件号码
 */
class IdNumElement(tag: String = "", private var isIdCard: Boolean = false) : Element<String>(tag) {
    /**
     * Read only when the row is bound, so changing it needs a rebind to show.
     */
    private var showAlert = false
    private var hintText = "请输入"
    private var excludeEnable = false
    private var afterTextChange: ((String) -> Unit)? = null

    init {
        setLayoutId(R.layout.element_id_num)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt?.text = getTitle()

        // 证件号风险提示
        val alertView = helper.itemView.findViewById<TextView>(R.id.alertTxt)
        alertView.setVisible(showAlert)
        helper.itemView.findViewById<TextView>(R.id.alertTxt).setOnClickListener {
            TipDialog(context).showTip("存在风险", "承租人姓名与证件号检测不通过，存在风险，请仔细核对。")
        }

        // 输入框
        val editText = helper.itemView.findViewById<NoScrollEditText>(R.id.valueTxt)
        if (isIdCard) {
            // this.editText still points at the previously bound field (null on first bind). The
            // flag reaches the new field through later calls, such as the one in
            // showIcCardKeyboard.
            enableShowSoftInput(false)
            editText?.setOnClickListener {
                showIcCardKeyboard(editText)
            }
        } else {
            enableShowSoftInput(true)
        }
        // The value is set before this bind attaches its watcher, so restoring it does not call
        // afterTextChange through that watcher. A watcher left on the view by an earlier bind is
        // removed first.
        (editText?.getTag(R.id.valueTxt) as? TextWatcher)?.let { editText?.removeTextChangedListener(it) }
        editText?.setText(value)
        editText?.setHint(hintText)
        editText?.isEnabled = !isDisabled()
        editText?.setTextColorRes(if (isDisabled()) R.color.fontLight else R.color.fontDark)
        // Empty or null text reaches afterTextChange as "".
        editText?.setTag(R.id.valueTxt, editText.afterTextChanged {
            afterTextChange?.invoke(it.getEditValue())
        })
        // 聚焦监听
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Typing alone never updates value. Only focus loss commits it, and it also
                // dismisses the ID-card popup if it is showing.
                this.value = editText.text.getEditValue()
                if (idCardPopupWindow?.isShowing == true) idCardPopupWindow?.dismiss()
            } else if (isIdCard) {
                // The system keyboard is closed before the popup opens so only one keyboard is on
                // screen.
                KeyBoardUtils.closeKeyboard(context, editText)
                showIcCardKeyboard(editText)
            }
        }
        // Replaces any existing input filters on the field with SymbolFilter.
        if (excludeEnable) editText?.filters = arrayOf(SymbolFilter())
        // enableShowSoftInput and clearFocus act on this most recently bound field.
        this.editText = editText
    }

    fun setHint(hintText: String): IdNumElement {
        this.hintText = hintText
        return this
    }

    fun setExcludeEnable(enable: Boolean): IdNumElement {
        this.excludeEnable = enable
        return this
    }

    fun afterTextChange(afterTextChange: (String) -> Unit): IdNumElement {
        this.afterTextChange = afterTextChange
        return this
    }

    /**
     * 显示证件号风险提示
     */
    fun showAlert(showAlert: Boolean): IdNumElement {
        this.showAlert = showAlert
        return this
    }

    private var editText: EditText? = null

    private var idCardPopupWindow: KeyboardIdCardPopupWindow? = null

    private fun Editable?.getEditValue(): String {
        return if (isNullOrEmpty()) "" else toString()
    }

    private fun EditText.setTextColorRes(@ColorRes color: Int) {
        setTextColor(findColor(color))
    }

    private fun showIcCardKeyboard(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        enableShowSoftInput(false)
        // The popup is created on first use and then reused. Show is skipped while it is already
        // open, so a click and a focus event together open it only once.
        if (idCardPopupWindow == null) {
            idCardPopupWindow = KeyboardIdCardPopupWindow(context)
        }
        if (idCardPopupWindow?.isShowing == false) {
            idCardPopupWindow?.setEditText(editText)?.show()
        }
    }

    /**
     * 设置软键盘是否显示
     */
    fun enableShowSoftInput(show: Boolean) {
        // isIdCard is always the inverse of show, so passing true also turns off the custom
        // keyboard on the next bind.
        isIdCard = !show
        editText?.run {
            showSoftInputOnFocus = show
        }
    }

    override fun clearFocus() {
        super.clearFocus()
        // Clearing the field's focus runs its focus-loss handler, which commits the typed text to
        // value and closes the popup.
        editText?.clearFocus()
    }
}
