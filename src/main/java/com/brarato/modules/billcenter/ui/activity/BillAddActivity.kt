/*
 * Collects a new bill on a form screen and hands it back to the calling screen as JSON. createForm
 * builds a paid switch, a fee-type picker, an amount input and a date range. Each element's
 * value-change callback writes straight into the shared RecordListBean, so the bean tracks the
 * form as the user edits. isShareFee reads the chosen type id from that bean to set the share flag
 * and to show or hide the period title. onSave validates the form, serializes the bean under the
 * "data" extra and finishes with RESULT_OK.
 */
package com.brarato.modules.billcenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.service.entity.litepal.Feature
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TxtElement
import io.reactivex.functions.Consumer
import java.util.Date

/**
 * 账单中心-添加账单
 */
class BillAddActivity : BaseActivity() {
    /**
     * Assigned in createForm, which onCreate calls before the save button can trigger onSave.
     */
    private lateinit var form: Form

    override fun buildView() = R.layout.activity_simple_form

    /**
     * Fields whose form elements never report a change keep this bean's own default values.
     */
    private val data = RecordListBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("添加账单")
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
        createForm()
    }

    private fun createForm() {
        form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        val elements = ArrayList<Element<out Any?>>()
        elements.add(DividerElement.gap())

        elements.add(
            SwitcherElement<Int>("hasPay")
                .setOptions(1, 2)
                .setOptionToString { if (it == 1) "已付" else "未付" }
                .setValue(1)
                .valueChange(Consumer { element ->
                    data.hasPay = element.value ?: 1
                })
                .setTitle("账单类型")
                .setDecoration(true))


        // Only accounts with status 1, type 0 and level 2 are offered. A null preference falls
        // back to an empty option list.
        val typeList = UserManager.getInstance().preference?.accountList
            ?.filter {
                it.status == 1 && it.type == 0 && it.level == 2
            }

        elements.add(
            PickerElement.createInstance<Feature>("type")
                .setOptions(typeList ?: ArrayList())
                .setOptionToString { it.name }
                .valueChange(Consumer {
                    data.typeId = it.value?.ID ?: 0
                    data.typeName = it.value?.name
                    // This is recomputed only after typeId is set, because isShareFee reads
                    // data.typeId. For example, picking a type whose ID is in shareFeeType gives
                    // 1.
                    data.shareFlag = if (isShareFee()) 1 else 0
                })
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择费用类型"))
                .setTitle("费用类型")
        )

        elements.add(InputElement.float()
            .onValueChange {
                // A cleared field (null) counts as 0. The same value is copied into editValue,
                // amount and leftPayment.
                var value = it ?: 0.00f
                data.editValue = value
                data.amount = value
                data.leftPayment = value
            }
            .setHint("请输入金额")
            .setTitle("金额")
            .setValue(0.00f)
            .addRule(Rule.minFloat(0.01f, "账单金额需大于0", "请输入金额"))
            .setRequiredTitle(true)
        )

        // 仅合摊费用显示账单周期标题
        elements.add(TxtElement.lightTitle("账单周期")
            .hidden(Condition { !isShareFee() }, "type"))

        val rentStart = intent.getStringExtra("start")
        val rentEnd = intent.getStringExtra("end")

        // A missing or empty extra defaults to the current date. Otherwise the extra is parsed as
        // yyyy-MM-dd.
        val start = if (rentStart.isNullOrEmpty()) Date() else rentStart.toDate("yyyy-MM-dd")
        val end = if (rentEnd.isNullOrEmpty()) Date() else rentEnd.toDate("yyyy-MM-dd")
        val duration = listOf(MonthItem(1 to "1月"), MonthItem(3 to "3月"), MonthItem(6 to "6月"), MonthItem(12 to "1年"))

        elements.add(RangeElement.newInstance("rentDuration", duration)
            .setStartTitle("账单开始时间")
            .setEndTitle("账单结束时间")
            .addRule(Rule.doubleDateRule("请选择账单开始时间", "请选择账单结束时间"))
            .valueChange(Consumer {
                // A null start or end leaves the bean's previous string for that side unchanged.
                it.value?.startDate?.let { sd -> data.rentStart = sd.format("yyyy-MM-dd") }
                it.value?.endDate?.let { ed -> data.rentEnd = ed.format("yyyy-MM-dd") }
            })
            .setValue(DoubleDate(start, end)))


        elements.add(DividerElement.bottom())

        form.replaceElements(elements)
    }

    /**
     * 判断当前选中的费用类型是否是合摊费用
     * @return [true] 合摊费用；[false] 非合摊费用
     */
    private fun isShareFee(): Boolean {
        // Returns false when preference, comm or shareFeeType is null. With no type picked, typeId
        // is the bean's default.
        return UserManager.getInstance().preference?.comm?.shareFeeType?.contains(data.typeId) ?: false
    }

    private fun onSave() {
        // Stays on the screen when any rule fails.
        if (form.extIsNotValid()) return

        val intent = Intent()
        // This local shadows the field, so the JSON is built from the bean field.
        val data = Gson().toJson(data)
        intent.putExtra("data", data)
        setResult(RESULT_OK, intent)
        finish()
    }
}
