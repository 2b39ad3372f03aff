/*
 * Builds the price and payment section of a room form and hands the finished element list to the
 * form in one call. A fee-type picker controls two numeric fields. Each field's hidden condition
 * finds the picker through the form by its tag, and the hidden call is also given that tag. Each
 * element's own server mapper decides which keys it contributes.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.ui.form.DividerElement

class RoomDetailForm {

    companion object {
        /**
         * The form must already have a context, because the tip header's config callback reads a
         * string resource through form.context.
         */
        fun create(form: Form) {
            val list = ArrayList<Element<*>>()
            list.add(DividerElement.gap())
            list.add(
                EditElement.eFloat("price").setHint("必填")
                    .addRule(Rule.required("请填写期望月租金！"))
                    .setTitle("期望月租金(¥)")
            )
            // option values are 1-based indexes into opts1
            val opts1 = listOf("无", "按固定金额", "按租金比例")
            // opts1.indices gives 0..2, which is mapped to 1..3, so every option value minus one
            // indexes its label; the default 1 shows opts1[0].
            list.add(
                PickerElement.createInstance<Int>("feeType")
                    .setOptionToString { opts1[it - 1] }
                    .setOptions(opts1.indices.toList().map { it + 1 })
                    .setValue(1)
                    .setDisplayValue { opts1[it - 1] }
                    .setTitle("其他月固定费用")
            )

            // hidden unless the fee type is a fixed amount (2); also hidden when no fee type is known
            list.add(EditElement.eFloat("other_price_fixed")
                .setHint("必填")
                .hidden(Condition {
                    (form.getElementByTag("feeType") as? PickerElement<Int>)?.value?.let { it != 2 } ?: false
                }, "feeType")
                .addRule(Rule.minFloat(0F, "固定金额必须大于0", "请填写固定金额"))
                .setTitle("固定金额")
                .setValueToServer { hashMapOf("fee" to it.value) })

            // hidden unless the fee type is a rent proportion (3); also hidden when no fee type is known
            list.add(
                EditElement.eFloat("other_price_proportion")
                    .setHint("必填")
                    .hidden(Condition {
                        (form.getElementByTag("feeType") as? PickerElement<Int>)?.value?.let { it != 3 } ?: false
                    }, "feeType")
                    .addRule(
                        Rule.required("请填写租金比例"),
                        Rule.maxFloat(100F, "租金比例在0-100之间", false)
                    )
                    .setTitle("租金比例(%)")
                    .setValueToServer { hashMapOf("fee" to it.value) }
            )

            // The config callback fills the R.id.tip view with a string resource resolved through
            // the form's context.
            list.add(Header.createInstance("tip", 923872987, R.layout.create_house_price_tip)
                .setConfig { holder, _ ->
                    holder.setText(R.id.tip, form.context.resources.getString(R.string.tip_price_create_house))
                }
            )
            // The left picker offers 1 to 12 and the right 0 to 6; the default
            // DoubleValue.fromLR(1, 3) displays as left 1, right 3.
            val aOpsts = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
            val bOpsts = listOf(0, 1, 2, 3, 4, 5, 6)

            list.add(
                DoublePickerElement.createInstance<Int, Int>("pay_type", aOpsts)
                    .setRightData(bOpsts)
                    .setLeftOptionToString { "付$it" }
                    .setRightOptionToString { "押$it" }
                    .setValue(DoubleValue.fromLR(1, 3))
                    .setDisplayValue { "付${it.l}押${it.r}" }
                    .setTitle("付款方式")
                    .setValueToServer {
                        val value = it.value
                        // If the picker has no value, the map stays empty and neither key is sent;
                        // otherwise a value of (1, 3) yields cycle=1 and deposit=3.
                        hashMapOf<String, Any?>().also { h ->
                            if (value != null) {
                                h["cycle"] = value.l
                                h["deposit"] = value.r
                            }
                        }
                    }
            )
            // Called last, so the form receives the list only after every element is fully
            // configured.
            form.replaceElements(list)
        }
    }
}
