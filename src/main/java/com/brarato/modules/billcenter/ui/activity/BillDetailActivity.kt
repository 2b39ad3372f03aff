/*
 * Shows one bill, chosen by the paymentId extra. load fetches the bill and its payments, keeps the
 * bill in info, builds the form and sets the buttons' labels and visibility. load runs on each
 * onResume, after the form's refresh, and after a due date change or a void, so edits made in
 * later screens show on return. The settle and more actions read info, so they do nothing until
 * the first load has finished.
 */
package com.brarato.modules.billcenter.ui.activity

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.getInt
import com.brarato.ext.setVisible
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.modules.billcenter.BillPermission
import com.brarato.modules.billcenter.service.api.BillEditApi
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.ui.form.BillDetailForm
import com.brarato.modules.billcenter.ui.pop.ChangeDateDialog
import com.brarato.modules.billcenter.ui.pop.MoreMenu
import com.brarato.ui.widget.PayBarCodeDialog
import com.brarato.utils.PrintHelper
import kotlinx.android.synthetic.main.activity_bill_detail.*
import org.jetbrains.anko.startActivity

/**
 * 账单详情: the bill with its items, payments, remark and photos; 收款/付款 settles it, 更多
 * edits it, changes its due date or voids it, 打印 prints it as a receipt
 * and 收款码 shows the company's payment code.
 */
class BillDetailActivity : BaseActivity() {

    /**
     * Defaults to 0 when the extra is missing.
     */
    private val paymentId by lazy { intent.getInt("paymentId", 0) }
    private val form by lazy { BillDetailForm(this, recyclerView) }
    /**
     * Null until the first load finishes; printing before then passes null to PrintHelper.
     */
    private var info: PaymentInfoResponse? = null

    override fun buildView() = R.layout.activity_bill_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单详情")
        // A refresh from the form reloads both the bill and its payments.
        form.setOnRefresh { load() }
        settleBtn.setOnClickListener { settle() }
        moreBtn.setOnClickListener { more() }
        // 打印 sends the bill as a receipt to each paired Bluetooth printer.
        // 收款码 shows the company's payment code for the tenant to pay by.
        payCodeBtn.setOnClickListener { PayBarCodeDialog(this).show() }
        // getDefaultAdapter returns null on a device without Bluetooth, and then a null device
        // list goes to print.
        printBtn.setOnClickListener { PrintHelper().print(BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.toMutableList(), info) }
    }

    override fun onResume() {
        super.onResume()
        // Loading in onResume rather than onCreate refreshes the bill after returning from the
        // settle or edit screens, and still covers the first display.
        load()
    }

    private fun load() {
        loading {
            val api = Net.jsonRetrofit.create(BillEditApi::class.java)
            // The payments are fetched after the bill, one request after the other in the same
            // loading block.
            val data = api.getPaymentInfo(paymentId)
            info = data
            form.create(data, api.getPaymentPays(paymentId))
            // hasPay 1 shows 收款; any other value, such as 2, shows 付款.
            settleBtn.text = if (data.hasPay == 1) "收款" else "付款"
            // Status 2 is a pending bill (待结清); the payment code shows only for a pending bill the
            // company receives.
            payCodeBtn.setVisible(data.status == 2 && data.hasPay == 1)
            // Settling also needs BillPermission.canOperate to allow the bill's type, remaining
            // amount and direction.
            settleBtn.setVisible(data.status == 2 && BillPermission.canOperate(data.paymentType, data.leftPayment, data.hasPay))
            // The menu shows if either voiding or editing is allowed for the type.
            moreBtn.setVisible(data.status == 2 && (BillPermission.canVoid(data.paymentType) || BillPermission.canEdit(data.paymentType)))
        }
    }

    /**
     * Refunds of a deposit (4, 7) or a booking (11) settle item by item; other bills as a whole.
     */
    private fun settle() {
        val data = info ?: return
        when (data.paymentType) {
            // Refund screens load by contract, so they get contractId and paymentType; for
            // example, type 7 opens BillRefundActivity.
            4, 7, 11 -> startActivity<BillRefundActivity>("contractId" to data.contractId, "paymentType" to data.paymentType)
            else -> startActivity<BillReceivablesActivity>("paymentId" to data.id)
        }
    }

    private fun more() {
        val data = info ?: return
        MoreMenu(this, BillPermission.canVoid(data.paymentType), BillPermission.canEdit(data.paymentType)).show(object : MoreMenu.OnMenuClickListener {
            override fun changeDate() {
                ChangeDateDialog(this@BillDetailActivity, data.deadLine).show { date ->
                    loading {
                        // Sends the date chosen in the dialog as deadLine.
                        Net.jsonRetrofit.create(BillEditApi::class.java).changeDeadLine(data.id, mapOf("deadLine" to date))
                        showMsg("修改成功")
                        // Tells the Flutter bill list to reload, then reloads this screen.
                        notifyFlutter(NotificationKey.UpdateBillList)
                        load()
                    }
                }
            }

            override fun voidBill() {
                // Voiding happens only after the user confirms.
                TipDialog(this@BillDetailActivity).show("确定作废该账单？") {
                    loading {
                        Net.jsonRetrofit.create(BillEditApi::class.java).voidBill(data.id)
                        showMsg("作废成功")
                        notifyFlutter(NotificationKey.UpdateBillList)
                        load()
                    }
                }
            }

            override fun editBill() {
                // The edit screen gets all three ids; onResume's load shows the edits on return.
                startActivity<BillEditActivity>("paymentId" to data.id, "contractId" to data.contractId, "paymentType" to data.paymentType)
            }
        })
    }

    override fun onDestroy() {
        // The form is released before the activity's own teardown.
        form.destroy()
        super.onDestroy()
    }
}
