/*
 * Binds one meter-reading input row for a Meter, either editable or read-only. The typed text is
 * parsed and stored as the element's Float value only when the field loses focus. For editable
 * smart meters, a refresh button fetches the latest logged reading through readMeter and writes it
 * into the field.
 */
package com.brarato.modules.delivery.elelment

import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.ext.formatNum
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.utils.DecimalFilter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MeterEditElement(
    val data: Meter,
    val editable: Boolean,
    tag: String = ""
) : Element<Float>(tag, -1673057687) {

    init {
        layoutId = R.layout.element_meter_edit
        decoration = false
        requiredTitle = true
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val nameTxt = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        val editTxt = helper.itemView.findViewById<EditText>(R.id.editTxt)
        val refreshBtn = helper.itemView.findViewById<ImageView>(R.id.refreshBtn)
        nameTxt.text = title

        editTxt.isEnabled = editable
        editTxt.filters = arrayOf<InputFilter>(DecimalFilter(6, 2))

        refreshBtn.setVisible(editable && data.isSmart)

        if (editable) {
            editTxt.setTxtColor(R.color.fontDark)
            editTxt.setText(value?.formatNum())
            editTxt.hint = if (data.isSmart) "请输入/点击拉取当前读数" else "请输入"
        } else {
            editTxt.setTxtColor(R.color.fontLight)
            editTxt.setText(value?.formatNum())
            editTxt.hint = "--"
        }

        // The fetched reading only fills the text. It becomes the element's value once the field
        // loses focus.
        refreshBtn.setOnClickListener {
            readMeter {
                editTxt.setText(it.toString())
            }
        }
        editTxt.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // Empty text is stored as 0. Commas are stripped first, so text such as 1,234.5 is
                // stored as 1234.5.
                val num = if (TextUtils.isEmpty(editTxt.text)) {
                    0f
                } else {
                    editTxt.text.toString().replace(",", "").toFloat()
                }
                this.setValue(num)
            }
        }


    }

    /**
     * Starts a coroutine on a new MainScope with NetErrorHandler in its context and requests the
     * read logs for this meter's type and meter id. It then calls back with the first log's
     * readScale. A missing data list, an empty list or a null readScale all give 0.
     */
    fun readMeter(callback: (Float) -> Unit) {
        MainScope().launch(NetErrorHandler) {
            val api = Net.jsonRetrofit.create(MeterApi::class.java)
            val res = api.readLogs(data.typeId, data.meterId)
            val log = res.data?.firstOrNull()
            callback(log?.readScale ?: 0f)
        }

    }
}
