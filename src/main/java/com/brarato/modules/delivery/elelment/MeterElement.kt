/*
 * Binds one meter's row in a form list: it shows the meter's type name and description, accepts a
 * typed reading, and stores the parsed value in the meter's feeMeter. A typed value is saved when
 * the field loses focus or the action button is tapped, and each save calls the onChange callback.
 * The action button then hands this element to onItemClick. Smart meters also get a refresh button
 * that fetches the latest reading over the network and puts it in the field. Both callbacks are
 * looked up when an event fires, so the chained setters can run at any time before the user
 * interacts.
 */
package com.brarato.modules.delivery.elelment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.formatNum
import com.brarato.ext.rotate
import com.brarato.ext.setDrawableStart
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.utils.DecimalFilter
import kotlinx.android.synthetic.main.element_property.view.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MeterElement(val data: Meter, tag: String = "") : Element<Meter>(tag, R.id.meterNode) {

    init {
        layoutId = R.layout.element_property
    }

    private var onChange: ((Float?) -> Unit)? = null
    private var onItemClick: ((MeterElement) -> Unit)? = null

    fun onItemClick(onItemClick: (MeterElement) -> Unit): MeterElement {
        this.onItemClick = onItemClick
        return this
    }

    fun onChange(onChange: (Float?) -> Unit): MeterElement {
        this.onChange = onChange
        return this
    }

    private val shapeThemeDrawable by lazy {
        GradientDrawable().apply {
            setColor(Color.WHITE)
            setStroke(1, Color.parseColor("#FDF7F7"))
        }
    }

    private val shapeNormalDrawable by lazy {
        GradientDrawable().apply {
            setColor(Color.WHITE)
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val nameTxt = helper.itemView.nameTxt
        val editTxt = helper.itemView.editTxt
        val descTxt = helper.itemView.descTxt
        val refreshBtn = helper.itemView.refreshBtn
        val actionBtn = helper.itemView.actionBtn

        refreshBtn.setVisible(data.isSmart)
        if (data.isSmart)
            nameTxt.setDrawableStart(R.drawable.ic_zhi)

        editTxt.setCursorThemeColor()
        editTxt.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)

        nameTxt.text = data.meterTypeName
        descTxt.text = data.desc

        editTxt.hint = if (data.isPrePay) "选填" else "请输入"
        editTxt.setText(data.feeMeter?.formatNum())
        editTxt.filters = arrayOf<InputFilter>(DecimalFilter(6, 2))

        // Losing focus restores the hint and saves the text, so a value is kept even if the action
        // button is never tapped.
        editTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                editTxt.hint = if (data.isPrePay) "选填" else "请输入"
                setValue(editTxt.text)
                helper.itemView.setBackgroundResource(R.color.white)
            } else {
                editTxt.hint = ""
                helper.itemView.setBackgroundColor(Color.parseColor("#FDF7F7"))
            }
        }

        refreshBtn.setOnClickListener {
            refreshBtn.rotate(0f, 360f)
            readMeter {
                // This sets feeMeter directly and skips setValue, so onChange is not told about a
                // fetched reading until the next focus loss or action tap.
                data.feeMeter = it
                editTxt.setText(it.toString())
            }
        }

        actionBtn.setOnClickListener {
            // Saving first means onItemClick sees the typed value even while the field still has
            // focus.
            setValue(editTxt.text)
            onItemClick?.invoke(this)
        }
    }

    private fun setValue(text: Editable) {
        // Empty text clears the reading to null. Otherwise commas are removed before parsing, so
        // "1,234.5" becomes 1234.5.
        data.feeMeter = if (TextUtils.isEmpty(text)) null else text.toString().replace(",", "").toFloat()
        onChange?.invoke(data.feeMeter)
    }

    // Loads the latest reading of this meter; passes 0 when there is none.
    internal fun readMeter(callback: (Float) -> Unit) {
        // The coroutine runs on the main dispatcher, so the callback can update views. If the
        // request throws, the error goes to NetErrorHandler and the callback is never called.
        MainScope().launch(NetErrorHandler) {
            val api = Net.jsonRetrofit.create(MeterApi::class.java)
            val result = api.readLogs(data.typeId, data.meterId)
            // Only the first entry of the returned list is used.
            var last = result.data?.firstOrNull()?.readScale ?: 0f
            callback(last)
        }
    }
}
