/*
 * Builds the bill-creation form: `create` fills a fresh list of elements and hands it to
 * `form.replaceElements`, replacing all existing rows. The "belongsBill" picker holds 1 or 2, and
 * `hideWhen` ties the other rows to it. The cycle picker shows only for 2, and the due date, month
 * range and remark show only for 1. `showTipAtFirstAdd` reads and sets a stored flag so its toast
 * is shown once.
 */
package com.brarato.ui.form.create

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.MultiPickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import java.util.Date
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AddBillForm {
    companion object {

        /**
         * Declared through `PrefDelegate` with a false default; only `showTipAtFirstAdd` reads or
         * writes it here.
         */
        private var shareFirstAddKEY by PrefDelegate(false)

        fun create(form: Form, billCycles: List<BillCycleResponse>?) {
            /*
            初始化费用项
            */
            val rows = mutableListOf<Element<*>>()
            rows.add(TxtElement.lightTitle("费用项"))

            // Clicks on the fee-item adder go to a `BillFormConsumer` bound to the same form being
            // rebuilt.
            rows.add(
                AddElement.createElement(
                    "prList",
                    AccountAdder(UserManager.accounts()),
                    null
                ).onClick(BillFormConsumer(form))
            )

            rows.add(DividerElement.gap())

            // The bill type options are 1 and 2, labelled by `BillTypeLabel`, and the default is
            // 1.
            val belongsBillEntity = listOf(1, 2)
            val belongsBill = PickerElement.createInstance<Int>("belongsBill")
                .setOptions(belongsBillEntity)
                .setOptionToString(BillTypeLabel)
                .setValue(1)
                .setTitle("所属账单类型")
                .disable(billCycles == null || billCycles.isEmpty())
            rows.add(belongsBill)

            val multiPickerElement =
                MultiPickerElement.createElement<BillCycleResponse>("paymentIds")
                    .setOptions(billCycles)
                    .setTitle("周期")
                    .addRule(Rule.required("请选择周期"))

            // Hidden when the type is 1, so it appears only after switching to 2.
            rows.add(hideWhen(multiPickerElement, 1))

            val deadLine =
                DatePickerElement.createInstance("deadLine")
                    .setMiniDate(Date())
                    .setTitle("应收款日")
                    .addRule(Rule.required("请选择应收款日"))
                    .setValueToServer {
                        // Sends the date under the element's own tag, formatted with `format()`;
                        // with no date chosen the value sent is null.
                        return@setValueToServer hashMapOf(
                            it.tag to it.value?.format()
                        )
                    }

            // Rows passed 2 are hidden for type 2, so they show under the default type 1.
            rows.add(hideWhen(deadLine, 2))

            rows.add(hideWhen(TxtElement.lightTitle("账单周期"), 2))

            // Each `MonthItem` pairs a month count with its label; 12 months is shown as "1年".
            val datas = listOf(
                MonthItem(1 to "1月"),
                MonthItem(3 to "3月"),
                MonthItem(6 to "6月"),
                MonthItem(12 to "1年")
            )
            val dates = RangeElement.newInstance(
                "RENT_DATE",
                datas
            )
                .setStartTitle("起始时间")
                .setEndTitle("终止时间")
                .setValueToServer {
                    // This one element contributes two keys, "rentStart" and "rentEnd", each null
                    // when that end is unset.
                    hashMapOf(
                        "rentStart" to it.value?.startDate?.format(),
                        "rentEnd" to it.value?.endDate?.format()
                    )
                }

            rows.add(hideWhen(dates, 2))

            val hide = hideWhen(DividerElement.gap(), 2)
            rows.add(hide)

            val remark = TextAreaElement.createInstance("remark")
                .setHint("选填")
                .setTitle("备注")

            rows.add(hideWhen(remark, 2))

            rows.add(DividerElement.bottom())

            form.replaceElements(rows)
        }

        /*
        所属账单类型的值等于 position 时隐藏该元素
        */
        private fun hideWhen(d: Element<*>, position: Int): Element<*> {
            // The second argument names "belongsBill" as the tag this rule reads. If no picker has
            // that tag, the value is null and never equals `position`, so the row stays visible.
            d.hidden({
                val tag = (it.getElementByTag("belongsBill") as? PickerElement<*>)?.value
                return@hidden tag == position
            }, "belongsBill")
            return d
        }

        fun showTipAtFirstAdd(context: Context) {
            // `!= true` also treats a null flag as not yet shown.
            if (shareFirstAddKEY != true) {
                // The flag is set before the toast, so later calls skip it.
                shareFirstAddKEY = true
                Toast.makeText(context, "左滑可删除", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
