/*
 * Collects a meter change (change date, initial reading and optional photos) in a form and submits
 * it for one contract and cost house. onCreate sets the toolbar title, wires the bottom button and
 * then fills the form. The button runs a permission check that leads to submitChange. submitChange
 * validates the form, adds the two intent ids to the values and sends them inside a loading block.
 * Leaving with a reading entered first asks for confirmation.
 */
package com.brarato.modules.meter.ui.activity

import android.app.Activity
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.hasPermission
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.DatePickerElement
import com.brarato.form.rule.Rule
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.service.image.ImageManager
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.widget.BottomButton
import java.util.Date


class MeterCheckChangeActivity : BaseForm2Activity() {


    /**
     * Read lazily from the intent extras, defaulting to 0 when absent.
     */
    private val contractId by lazy {
        intent.getIntExtra("contractId", 0)
    }
    private val costHouseId by lazy {
        intent.getIntExtra("costHouseId", 0)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("换表")
        initView()
        initElements()
    }

    private fun initElements() {
        // The keys "currDate", "currScale" and "images" become the keys of the map that
        // submitChange and onBackPressed read. The date cannot be later than today and starts at
        // today.
        form.replaceElements(
            listOf(
                DividerElement.gap().setDecoration(false),
                DatePickerElement.createInstance("currDate")
                    .setMaxDate(Date())
                    .setValue(Date())
                    .setTitle("换表时间"),
                InputElement.float("currScale")
                    .setMaxSizeEnable(true)
                    .setTitle("初始读数")
                    .addRule(Rule.required("请填写初始读数"))
                    .setRequiredTitle(true)
                    .setDecoration(false),
                DividerElement.gap().setDecoration(false),
                ImageSelectorElement("images").setTitle("附件照片").setDecoration(false)
            )
        )
    }


    private fun initView() {
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.apply {
            text = "确认换表"
            onClick {
                // submitChange is the callback of the "COST_C" permission check.
                hasPermission(
                    "COST_C",
                    R.string.tip_no_meter_record_change_permission
                ) {
                    submitChange()
                }
            }
        }
    }

    fun submitChange() {
        // An invalid form stops here, before any network call.
        if (form.extIsNotValid()) return
        val values = form.getValues(false)
        // The ids are not form fields, so they are added to the values map after it is read.
        values["contractId"] = contractId
        values["costHouseId"] = costHouseId

        loading {
            // The upload runs before changeMeter on the same values map. The message, RESULT_OK
            // and finish follow only after both calls return.
            ImageManager.uploadFormImage("images", "bill_proof", values)
            Net.jsonRetrofit
                .create(MeterRecorderService::class.java)
                .changeMeter(values)
            showMsg("换表成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    // Ask for confirmation before leaving once a reading has been entered
    override fun onBackPressed() {
        if (form.getValues(false)["currScale"] != null) {
            TipDialog(this).show("离开当前界面，数据将不保存哦") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
