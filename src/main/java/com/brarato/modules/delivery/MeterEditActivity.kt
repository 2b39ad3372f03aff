/*
 * Shows a form of meter readings passed in as JSON and returns the edited list to the caller. When
 * contractId is 0, the user picks immediate or later delivery; the date picker, headings and meter
 * rows hide while delivery is deferred. Each meter row opens MeterDetailActivity and copies the
 * returned fields into the same Meter object. Saving with immediate delivery checks permission and
 * that readings are filled, posts them through MeterApi, then sets the result. hasChanged and
 * deliverNow are shared by the hidden conditions, the save button and back handling.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.modules.delivery.elelment.MeterElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TextThreeElement
import com.brarato.ui.form.TipElement

import java.lang.reflect.Type
import java.util.Date

import kotlinx.android.synthetic.main.activity_simple_form.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

class MeterEditActivity : BaseActivity() {

    private val isOwner by lazy { intent.getBooleanExtra("isOwner", false) }
    private val contractId by lazy { intent.getIntExtra("contractId", 0) }
    /**
     * Set by date or meter edits; only consulted to decide whether leaving needs a confirmation.
     */
    private var hasChanged = false
    private var deliverNow = true
    /**
     * Starts as today in yyyy-MM-dd and becomes an empty string if the picker reports a null date.
     */
    private var time = Date().format("yyyy-MM-dd")

    /**
     * An empty "data" extra gives an empty list. Rows and editMeter mutate these same Meter
     * objects, so check and onSave serialize the edits without rebuilding the list.
     */
    private val data by lazy {
        val dataString = intent.getString("data")
        if (dataString.isEmpty()) {
            arrayListOf<Meter>()
        } else {
            Gson().fromJson(
                dataString,
                GsonType(ArrayList::class.java, arrayOf<Type>(Meter::class.java))
            ) as ArrayList<Meter>
        }
    }


    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("水电煤读数")

        // Read before createForm so the switcher's initial value and every hidden condition start
        // from the caller's choice.
        deliverNow = intent.getBooleanExtra("deliverNow", true)

        createForm()

        // Deferred delivery skips permission, reading checks and the request, and returns the data
        // as it stands.
        saveBtn.setOnClickListener {
            if (deliverNow) {
                check()
            } else {
                onSave()
            }
        }
    }

    private fun createForm() {
        val form = Form(this, recyclerView)
        val list = arrayListOf<Element<*>>()

        // The switcher exists only when no contractId extra (or 0) was given; otherwise deliverNow
        // keeps the intent value.
        if (contractId == 0) {
            list.add(TipElement().setTitle("如果您不确定仪表底数，可选择“后续交割”"))
            list.add(
                SwitcherElement<Int>("deliver")
                    .setOptions(0, 1)
                    .setOptionToString { value ->
                        when (value) {
                            0 -> "立即交割"
                            else -> "后续交割"
                        }
                    }
                    .valueChange {
                        val value = it.value
                        // Option 0 means deliver now, option 1 defers.
                        deliverNow = value == 0
                    }
                    .setValue(if (deliverNow) 0 else 1)
                    .setTitle("交割方式")
            )
        }

        list.add(DividerElement.gap())

        list.add(
            DatePickerElement.createInstance("").setMaxDate(Date())
                .setValue(Date())
                .setTitle("交割时间")
                .addRule(Rule.required("请选择交割时间"))
                .valueChange {
                    hasChanged = true
                    time = it.value?.format("yyyy-MM-dd") ?: ""
                }
                .setDecoration(false)
                .hidden(Condition { deliverNow.not() }, "deliver")
        )

        // Non-common meters go under the room heading and common ones under the shared-area
        // heading; an empty group gets no heading.
        val roomData = data.filter { !it.isCommon }
        if (roomData.isNotEmpty()) {
            list.add(titleElement("房间"))
            // Only the last row of a group drops its divider: with 3 meters, indices 0 and 1 get
            // one and index 2 does not.
            roomData.forEachIndexed { index, meter ->
                list.add(element(meter).setDecoration(index != roomData.size - 1))
            }
        }

        val commonData = data.filter { it.isCommon }
        if (commonData.isNotEmpty()) {
            list.add(titleElement("公区"))
            commonData.forEachIndexed { index, meter ->
                list.add(element(meter).setDecoration(index != commonData.size - 1))
            }
        }

        list.add(DividerElement.bottom())
        form.replaceElements(list)
    }

    private fun element(meter: Meter): Element<*> {
        val element = MeterElement(meter)
            .onChange { hasChanged = true }
            .onItemClick { editMeter(it, meter) }
            .hidden(Condition { deliverNow.not() }, "deliver")
        return element
    }


    private fun titleElement(title: String): Element<*> {
        val element = TextThreeElement()
            .setText(title, "支付方式", "底数")
            .padding(16, 8, 48, 0)
            .setBackground(R.color.background)
            .setTextColor(R.color.fontLight)
            .setDecoration(false)
            .hidden(Condition { deliverNow.not() }, "deliver")
        return element
    }

    /**
     * Only feeMeter, images and remark are taken from the returned meter; other fields of the
     * original stay as they were.
     */
    private fun editMeter(element: MeterElement, meter: Meter) {
        startForResult(
            this,
            AnkoInternals.createIntent(
                this,
                MeterDetailActivity::class.java,
                arrayOf(
                    "editable" to true,
                    "data" to Gson().toJson(meter)
                )
            )
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                hasChanged = true
                val stringExtra = data.getStringExtra("data")
                val edited = Gson().fromJson(stringExtra, Meter::class.java) as Meter
                meter.feeMeter = edited.feeMeter
                meter.images = edited.images
                meter.remark = edited.remark
                // Redraws the row so it shows the values just copied into the shared Meter.
                element.reload()
            }
        }
    }


    private fun check() {
        // Owners need FLROOMITEMS_E, others ROOMITEMS_E; without it nothing is sent.
        if (isOwner) {
            if (hasPermission("FLROOMITEMS_E").not()) {
                toast("暂无交割权限，如有需要请联系管理员")
                return
            }
        } else {
            if (hasPermission("ROOMITEMS_E").not()) {
                toast("暂无交割权限，如有需要请联系管理员")
                return
            }
        }
        recyclerView.clearFocus()
        // Prepaid meters are exempt: with one prepaid meter lacking a reading and one postpaid
        // meter filled in, hasNull is false.
        val hasNull = data.filter { !it.isPrePay }.map { it.feeMeter }.contains(null)
        if (hasNull) {
            toast("请完整输入仪表底数")
            return
        }
        loading {
            val body = JsonObject().apply {
                addProperty("deliveryDate", time)
                add("livingCosts", Gson().toJsonTree(data))
            }
            Net.jsonRetrofit.create(MeterApi::class.java).check(body)
            // onSave runs after the check call in the same block, so the result is set only when
            // the call returns without throwing.
            onSave()
        }
    }

    private fun onSave() {
        val intent = Intent().apply {
            putExtra("time", time)
            putExtra("deliverNow", deliverNow)
            putExtra("data", Gson().toJson(this@MeterEditActivity.data))
        }
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }

    override fun onBackPressed() {
        // The warning appears only for unsaved edits while delivering now; confirming the dialog
        // runs the normal back action.
        if (hasChanged && deliverNow) {
            TipDialog(this).show("离开当前页面，数据将不保存") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

}
