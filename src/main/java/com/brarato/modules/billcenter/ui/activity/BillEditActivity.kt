/*
 * Shows a bill's line records, lets the user edit each amount or add records, keeps a running
 * total, and saves the result. onCreate wires the adapter and the save button, then getBillList
 * picks an endpoint by paymentType and onBillResponse fills the shared data list and sets the
 * column labels. setTotalAmount recomputes the total after loading, after each edit and after each
 * added record. onSave writes each row's editValue into either its amount or its leftPayment field
 * and sends the list. hasChanged decides whether leaving asks for confirmation.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.isInvisible
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.onKeyboardChange
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.formatNum
import com.brarato.ext.primary
import com.brarato.ext.startForResult
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.modules.billcenter.service.api.BillEditApi
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.brarato.modules.billcenter.ui.adapter.BillEditAdapter
import kotlinx.android.synthetic.main.activity_bill_edit.*
import org.jetbrains.anko.intentFor

/**
 * 修改账单
 */
class BillEditActivity : BaseActivity() {

    /**
     * Each intent extra defaults to 0 when it is absent.
     */
    private val paymentId by lazy { intent.getIntExtra("paymentId", 0) }
    private val contractId by lazy { intent.getIntExtra("contractId", 0) }
    private val paymentType by lazy { intent.getIntExtra("paymentType", 0) }
    private val data = mutableListOf<RecordListBean>()
    /**
     * The adapter holds this same data list, so any change to data here must be followed by
     * notifyDataSetChanged.
     */
    private val adapter by lazy { BillEditAdapter(paymentType, data) }
    private var isPayBill = false //应付账单
    /**
     * Set by row edits and by added records; onBackPressed reads it to decide whether to confirm
     * leaving.
     */
    private var hasChanged = false
    override fun buildView(): Int {
        return R.layout.activity_bill_edit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑账单")
        saveBtn.setOnClickListener {
            onSave()
        }
        adapter.setOnValueChange(::onValueChange)
        recyclerView.adapter = adapter
        // When the keyboard hides (it is false), focus is cleared from the list.
        window.onKeyboardChange {
            if (!it) recyclerView.clearFocus()
        }
        getBillList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_text, menu)
        menu?.findItem(R.id.add)?.title = "添加".primary
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every selected menu item opens the add screen, whatever its id.
        addBill()
        return true
    }

    private fun getBillList() {
        loading {
            onBillResponse(
                when (paymentType) {
                    4, 7 -> Net.jsonRetrofit.create(BillEditApi::class.java).getRefund(contractId)
                    11 -> Net.jsonRetrofit.create(BillEditApi::class.java).getRefundDeposit(contractId)
                    else -> Net.jsonRetrofit.create(BillEditApi::class.java).getPaymentInfo(paymentId)
                }
            )
        }
    }

    private fun onBillResponse(response: PaymentInfoResponse?) {
        if (response == null) return
        // A hasPay of 2 marks a payable bill, which switches the labels and the sign of the total.
        isPayBill = response.hasPay == 2
        val isRefund = isRefund()
        // Refund rows copy amount into leftPayment, so the editValue seeding below works for both
        // kinds of list.
        response.prList?.forEach { it.leftPayment = it.amount }
        // Refunds show prList; all other types show recordList.
        val data = if (isRefund) response.prList else response.recordList
        tab2Txt.isInvisible = isRefund
        when {
            isPayBill -> {
                tab2Txt.text = "应付/已付"
                tab3Txt.text = "待付"
                totalNameTxt.text = "待付："
            }
            else -> {
                tab2Txt.text = "应收/已收"
                tab3Txt.text = "待收"
                totalNameTxt.text = "待收："
            }
        }
        if (isRefund) {
            tab3Txt.text = "金额"
            totalNameTxt.text = "总额："
        }
        // editValue starts at leftPayment; it is the value the user edits and the value that the
        // total and the save both read.
        data?.forEach { it.editValue = it.leftPayment }
        // Rows are appended rather than replacing the list's contents.
        this.data.addAll(data ?: mutableListOf())
        adapter.setRefund(isRefund)
        adapter.notifyDataSetChanged()
        setTotalAmount()
    }

    private fun isRefund(): Boolean {
        return paymentType in arrayOf(4, 7, 11)
    }

    private fun addBill() {
        startForResult(
            this,
            intentFor<BillAddActivity>(
                "start" to data.firstOrNull()?.rentStart,
                "end" to data.firstOrNull()?.rentEnd
            )
        ) { resultCode, result ->
            if (resultCode == RESULT_OK && result != null) {
                val bean = Gson().fromJson(result.getStringExtra("data"), RecordListBean::class.java)
                data.add(bean)
                adapter.notifyDataSetChanged()
                hasChanged = true
                setTotalAmount()
            }
        }
    }

    private fun onValueChange() {
        hasChanged = true
        setTotalAmount()
    }

    private fun setTotalAmount() {
        var sum = 0.0f
        data.forEach {
            // Example: one row with hasPay 1 and editValue 100 and another with hasPay 2 and
            // editValue 30 give a sum of 70, shown as -70 on a payable bill.
            if (it.hasPay == 1) {
                sum += it.editValue
            } else {
                sum -= it.editValue
            }
        }
        totalTxt.text = (if (isPayBill) -sum else sum).formatNum()
    }

    private fun onSave() {
        loading {
            val list = data.map {
                val json = Gson().toJsonTree(it).asJsonObject
                // For a bill, leftPayment in the JSON is replaced by editValue; for a refund,
                // amount is replaced instead.
                json.remove(if (isRefund()) "amount" else "leftPayment")
                json.addProperty(if (isRefund()) "amount" else "leftPayment", it.editValue)
                json
            }
            // delList sends the ids of rows removed in the adapter along with the edited rows.
            val body = hashMapOf(
                "prList" to list,
                "delPrmIdList" to adapter.delList,
                "paymentId" to paymentId
            )
            if (isRefund()) {
                Net.jsonRetrofit.create(BillEditApi::class.java).editRefundBill(paymentId, body)
            } else {
                Net.jsonRetrofit.create(BillEditApi::class.java).editBill(paymentId, body)
            }
            showMsg("保存成功")
            // Tells the Flutter side to refresh its bill list, then returns RESULT_OK to the
            // caller.
            notifyFlutter(NotificationKey.UpdateBillList)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // With unsaved changes, the screen finishes only from the dialog's confirm callback.
        if (hasChanged) {
            TipDialog(this)
                .show(
                    "离开当前页面，数据将不保存"
                ) {
                    finish()
                }
        } else {
            finish()
        }
    }
}
