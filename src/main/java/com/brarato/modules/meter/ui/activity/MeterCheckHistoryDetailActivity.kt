/*
 * Shows one meter record as a read-only form, taken from the JSON that the list screen passes
 * under the "info" extra. The layout depends on operationSource. Source 1 shows bill status,
 * current and previous readings, usage, subtotal and payment; any other source shows a single date
 * and an initial reading. Attachments come from the record's enclosure JSON string. For source 1
 * records whose billStatus is 1, a "more" menu opens a bottom sheet. From there the user can open
 * the related bill or, with the COST_D permission, void it and close the screen.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.findColor
import com.brarato.ext.formatAllNum
import com.brarato.ext.hasPermission
import com.brarato.ext.setVisible
import com.brarato.form.model.CommonBothHeader
import com.brarato.form.model.TextElement
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecord
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.service.image.URLImage
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.CustomTextElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.widget.BottomButton
import com.brarato.ui.widget.BottomSheetDialog

import java.lang.reflect.Type

import org.jetbrains.anko.intentFor

class MeterCheckHistoryDetailActivity : BaseForm2Activity() {

    /**
     * Decoded once, on first use in initElements, and then shared by the menu and action methods.
     */
    private val data: MeterRecord by lazy {
        Gson().fromJson(intent.getStringExtra("info"), MeterRecord::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("抄表记录详情")
        // Hidden because every element below is disabled, so there is nothing to submit.
        findViewById<BottomButton>(R.id.bottomBtn).setVisible(false)
        initElements()
    }

    private fun initElements() {
        val list = ArrayList<Any>()
        // Submit time goes on the left and the reader's name on the right; null fields print as
        // empty text rather than "null".
        list.add(CommonBothHeader.instance("提交时间：${data.createTime.orEmpty()}").setRightTextColor(findColor(R.color.fontLight)).setValue("抄表人：${data.createUserName.orEmpty()}").setDecoration(false))

        if (data.operationSource == 1) {
            // Each line joins a date and a formatted reading with three spaces, e.g. date "D" and
            // reading R give "D   R".
            val lastTime = "${data.preDate.orEmpty()}   ${formatAllNum(data.preScale)}"
            val currTime = "${data.currDate.orEmpty()}   ${formatAllNum(data.currScale)}"

            // Codes 1 to 4 map to fixed labels; any other value shows "-".
            val billStatus = when (data.billStatus) {
                1 -> "已生成"
                2 -> "待生成"
                3 -> "无账单"
                4 -> "已作废"
                else -> "-"
            }
            list.add(TextElement.disable("账单状态", billStatus))
            list.add(TextElement.disable("本次抄表", currTime))
            list.add(TextElement.disable("上次抄表", lastTime))
            list.add(TextElement.disable("用量", formatAllNum(data.scaleDiff)))
            list.add(TextElement.disable("小计（元）", formatAllNum(data.subtotal)))
            list.add(CustomTextElement.createInstance().setTitle("账单金额（元）").setValue(formatAllNum(data.payment)).setDecoration(true).disable(true))

        } else {
            // Source 2 titles the date as handover time; every other non-1 source uses the
            // meter-change title.
            val title = if (data.operationSource == 2) "交割时间" else "换表时间"
            list.add(TextElement.disable(title, data.currDate.orEmpty()))
            // The reading is interpolated as is, without formatAllNum, unlike the readings in the
            // source-1 branch.
            list.add(TextElement.disable("初始读数", "${data.currScale}"))
        }
        list.add(TextElement.disable("租客", data.flamateName.orEmpty()).setDecoration(false))
        list.add(DividerElement.gap().setDecoration(false))

        val images: MutableList<URLImage> = mutableListOf()
        try {
            // The literal strings "null" and "[]" are skipped just like a real null, leaving
            // images empty.
            if (data.enclosure != null && data.enclosure != "null" && data.enclosure != "[]") {
                val enclosure = data.enclosure!!
                // an empty string parses to an empty list instead of null
                images.addAll(if (enclosure.isEmpty()) ArrayList() else Gson().fromJson<ArrayList<URLImage>>(enclosure, GsonType(ArrayList::class.java, arrayOf<Type>(URLImage::class.java))))
            }
        } catch (e: RuntimeException) {
            // A malformed enclosure only logs here, because fromJson throws before addAll, so the
            // form still builds with no images.
            e.printStackTrace()
        }
        // Disabled, so the selector only displays the parsed images.
        list.add(ImageSelectorElement("").setTitle("附件照片").setValue(images).disable(true).setDecoration(false))

        // Replaces the whole element list in one call.
        form.replaceElements(list)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu item appears only when both conditions hold; otherwise the menu stays empty but
        // true is still returned.
        if (data.operationSource == 1 && data.billStatus == 1) {
            menuInflater.inflate(R.menu.menu_single_item, menu)
            menu.getItem(0).title = "更多"
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item id is not checked; the selection always opens the sheet.
        showBottomSheet()
        return true
    }

    private fun showBottomSheet() {
        val list = mutableListOf<BottomSheetBean>()
        val color = R.color.fontDark
        // Bean ids 0 and 1 are the keys the show lambda switches on.
        list.add(BottomSheetBean(0, "查看账单", color))
        val show = { bean: BottomSheetBean, _: Int ->
            when (bean.id) {
                0 -> lookBillDetail()
                1 -> delete()
            }
        }
        // The void entry is offered only with COST_D; delete checks the permission again before
        // acting.
        if (hasPermission(this, "COST_D"))
            list.add(BottomSheetBean(1, "作废", color))
        BottomSheetDialog(this, list, null, show).show()
    }

    private fun lookBillDetail() {
        loading {
            // The record id is exchanged for a payment, and that payment's id is what
            // BillDetailActivity receives as "paymentId".
            val info = Net.jsonRetrofit.create(ApprovalMeterApi::class.java).getPaymentId(data.id)
            startActivity(intentFor<BillDetailActivity>("paymentId" to info.id))
        }
    }

    private fun delete() {
        // A second permission check passes the no-permission string resource for the denied case.
        hasPermission(this, "COST_D", R.string.tip_no_meter_approval_delete_permission) {
            TipDialog(this).show("确定作废后，将同步作废合同账单中的该笔“仪表账单”") {
                // The record id is sent as a one-element list under "ids".
                Net.rxRetrofit.create(MeterRecorderService::class.java)
                        .deleteBill(mutableMapOf("ids" to listOf(data.id))).enqueue(this) {
                    showMsg("操作成功")
                    // The detail screen closes only after the void request reports success.
                    finish()
                }
            }
        }
    }
}
