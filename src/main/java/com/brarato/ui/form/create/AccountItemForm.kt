/*
 * Fills a given Form with an entry form: a start/end date pair, a gap, a category picker fed from
 * UserManager accounts, an optional unit price and a required amount. replaceElements swaps out
 * whatever the form held before. The date element brings its own conversion into request fields.
 */
package com.brarato.ui.form.create

import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.DoubleDatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.rule.RequiredRule
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DividerElement
import java.util.Date

class AccountItemForm {
    companion object {
        fun create(form: Form) {
            val elements = ArrayList<Element<*>>()
            elements.add(
                DoubleDatePickerElement.newInstance("RENT")
                    .setStartTitle("\u5f00\u59cb\u65f6\u95f4")
                    .setEndTitle("\u7ed3\u675f\u65f6\u95f4")
                    .setValueToServer(object :
                        Convert<Element<DoubleDate>, HashMap<String, Any>?> {
                        // rentStart is added only when a value exists, and rentEnd only when
                        // endDate is not empty. For example, the default DoubleDate(Date(), null)
                        // yields just rentStart with today's date, and a null value yields an
                        // empty map.
                        override fun apply(element: Element<DoubleDate>): HashMap<String, Any> {
                            return object :
                                HashMap<String, Any>() {
                                init {
                                    if (element.value != null) {
                                        put("rentStart", element.value!!.startDate.format())
                                        if (!EmptyUtils.isEmpty(element.value?.endDate)) {
                                            element.value!!.apply { put("rentEnd", endDate.format()) }
                                        }
                                    }
                                }

                            }
                        }
                    })
                    .setValue(DoubleDate(Date(), null))
            )
            elements.add(DividerElement.gap())
            // The list must not be empty, because its first entry becomes the picker's starting
            // value.
            val accounts = UserManager.accounts()
            elements.add(
                PickerElement.createInstance<IdentifiableModel>("typeId").setOptions(accounts)
                    .setOptionToString { t: IdentifiableModel -> t.description }
                    .setTitle("\u7c7b\u522b").setValue(accounts[0])
            )
            // No rule is attached, so this field may stay blank.
            elements.add(
                EditElement.eFloat("unitFee")
                    .setHint("\u9009\u586b")
                    .setTitle("\u5355\u4ef7")
            )
            // RequiredRule makes validation fail while the amount is blank.
            elements.add(
                EditElement.eFloat("amount")
                    .setHint("\u5fc5\u586b")
                    .addRule(RequiredRule.required("\u8bf7\u586b\u5199\u91d1\u989d"))
                    .setTitle("\u91d1\u989d")
            )
            form.replaceElements(elements)
        }
    }
}
