/*
 * Form row for entering a phone number. Typed or pasted text goes to the value-change callback.
 * Once the text reaches eleven characters, the row queries the flatmate endpoint and passes the
 * response to the auth callback; shorter text fires the reactivate callback instead. The chained
 * setters register these callbacks. The element's value is stored only on focus loss or through
 * setValueAndCheckBinding, not on each keystroke.
 */
package com.brarato.modules.contract_tenant.element

import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.afterTextChanged
import com.brarato.ext.setTxtColor
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.ui.widget.XEditText
import com.brarato.utils.SymbolFilter

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PhoneElement(requiredTitle: Boolean = true) : Element<String>(KEY) {

    private var valueTxt: EditText? = null

    private var onValueChange: ((String?) -> Unit)? = null

    private var onAuth: ((FlatmateResponse) -> Unit)? = null

    private var onReactivate: (() -> Unit)? = null

    companion object {
        const val KEY = "phone"
        /**
         * Finds this element in a form by its fixed tag; returns null if the tag is absent or
         * belongs to another element type.
         */
        operator fun get(form: Form) : PhoneElement? {
            return form.getElementByTag(KEY) as? PhoneElement
        }
    }

    init {
        layoutId = R.layout.element_input
        title = "手机号"
        // Only a required element gets the phone rule, so an optional one accepts any text.
        if (requiredTitle) {
            this.requiredTitle = true
            addRule(Rule.phone("请输入有效的手机号", false))
        }
        decoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val itemView = helper.itemView

        val titleTxt = itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        // A row can be bound again, so the watcher from the last bind is kept as a view tag and
        // removed here; otherwise the old watcher would keep firing.
        val editText = itemView.findViewById<XEditText>(R.id.valueTxt)
        (editText.getTag(R.id.valueTxt) as? TextWatcher)?.let { editText.removeTextChangedListener(it) }

        editText.setCursorThemeColor()
        // The text is set before the new watcher is attached, so restoring a stored value does not
        // start a lookup.
        editText.setText(this.value)
        // Input is capped at eleven characters, so a length of 11 in the watcher means the number
        // is complete.
        editText.filters = arrayOf(InputFilter.LengthFilter(11), SymbolFilter() )
        editText.hint = "请输入"
        editText.inputType = InputType.TYPE_CLASS_PHONE
        editText.isEnabled = !isDisabled
        editText.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)

        editText.onPaste {
            setValueAndCheckBinding(editText.text?.toString())
        }
        editText.setTag(R.id.valueTxt, editText.afterTextChanged {
            val value = it?.toString()
            onValueChange?.invoke(value)
            // A complete 11-digit number triggers the flatmate lookup
            if (value?.length == 11) {
                getAuthInfo(value!!)
            } else {
                onReactivate?.invoke()
            }
        })
        // Typing only notifies the callbacks; the text becomes value here, when focus leaves the
        // field.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                this.value = editText.text?.toString()
            }
        }

        this.valueTxt = editText
    }

    fun onValueChange(onValueChange: ((String?) -> Unit)): PhoneElement {
        this.onValueChange = onValueChange
        return this
    }

    fun onAuth(onAuth: ((FlatmateResponse) -> Unit)): PhoneElement {
        this.onAuth = onAuth
        return this
    }

    fun onReactivate(onReactivate: (() -> Unit)): PhoneElement {
        this.onReactivate = onReactivate
        return this
    }

    /**
     * Runs the same check as the watcher and then stores value. For example, "1380013800" (10
     * characters) fires onReactivate, while "13800138000" (11) starts a lookup.
     */
    fun setValueAndCheckBinding(value: String?) {
        onValueChange?.invoke(value)
        if (value?.length == 11) {
            getAuthInfo(value!!)
        } else {
            onReactivate?.invoke()
        }
        this.value = value
    }

    private fun getAuthInfo(phone: String) {
        // Each call launches in a new MainScope, so onAuth runs on the main thread. If the request
        // throws, onAuth is skipped.
        MainScope().launch(NetErrorHandler) {
            val api  = Net.jsonRetrofit.create(ContractApi::class.java)
            val response = api.flatmateInfo(phone)
            onAuth?.invoke(response)
        }
    }

    /**
     * Clearing focus on an input that holds it fires the focus listener, which stores the typed
     * text as value.
     */
    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }

}
