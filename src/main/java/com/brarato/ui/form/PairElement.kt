/*
 * Displays a fixed name/value text pair in one of two styles chosen by the factory used. Info
 * gives a compact row with a light name and a start-aligned dark value. Label gives a taller row
 * with a dark name and an end-aligned light value. Text comes from the constructor arguments, and
 * an optional value color from setValueColor is applied last.
 */
package com.brarato.ui.form

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.ext.setTxtColor
import com.brarato.form.model.Element

class PairElement private constructor(val type: Int, val name: String, val value: String?) :
    Element<Pair<String, String>>("", 700379810) {

    /**
     * -1 means no override; any other value is passed to findColor during convert.
     */
    private var valueColor = -1

    init {
        setLayoutId(R.layout.element_pair_text)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val itemView = helper.itemView as LinearLayout
        val nameTxt = itemView.findViewById<TextView>(R.id.nameTxt)
        val valueTxt = itemView.findViewById<TextView>(R.id.valueTxt)
        nameTxt.text = name
        // A null value is shown as a dash.
        valueTxt.text = value ?: "-"
        when (type) {
            INFO -> {
                setInfo(itemView, nameTxt, valueTxt)
            }

            LABEL -> {
                setLabel(itemView, nameTxt, valueTxt)
            }
        }
        // This runs after the style branch, so a chosen color overrides the type's default value
        // color.
        if (valueColor != -1) valueTxt.setTextColor(valueColor.findColor())

    }

    fun setValueColor(valueColor: Int): PairElement {
        this.valueColor = valueColor

        return this;
    }

    private fun setInfo(
        itemView: LinearLayout,
        nameTxt: TextView,
        valueTxt: TextView
    ) {
        with(itemView) {
            // Only the vertical padding changes, 4dp here versus 8dp for label; left and right
            // padding keep the layout's values.
            setPadding(paddingLeft, 4.dp, paddingRight, 4.dp)
            nameTxt.setTxtColor(R.color.fontLight)
            valueTxt.setTxtColor(R.color.fontDark)
            valueTxt.gravity = Gravity.START
        }
    }

    private fun setLabel(
        itemView: LinearLayout,
        nameTxt: TextView,
        valueTxt: TextView
    ) {
        with(itemView) {
            setPadding(paddingLeft, 8.dp, paddingRight, 8.dp)
            nameTxt.setTxtColor(R.color.fontDark)
            valueTxt.setTxtColor(R.color.fontLight)
            valueTxt.gravity = Gravity.END
        }

    }

    companion object {
        private const val INFO = 0
        private const val LABEL = 1

        fun info(name: String, value: String?): PairElement {
            return PairElement(INFO, name, value)
        }

        fun label(name: String, value: String?): PairElement {
            return PairElement(LABEL, name, value)
        }
    }
}
