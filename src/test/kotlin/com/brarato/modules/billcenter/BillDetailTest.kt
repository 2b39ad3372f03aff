package com.brarato.modules.billcenter

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.modules.RemarkActivity
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.billcenter.ui.activity.BillReceivablesActivity
import com.brarato.modules.billcenter.ui.activity.BillRefundActivity
import com.brarato.tools.Host
import com.brarato.ui.widget.PayBarCodeDialog
import com.printer.utils.PrintUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

/** A bill's detail as the contract's bill list (a Flutter page) opens it, and what it leads to. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class BillDetailTest : BillCase() {

    private fun detail(id: Int) = openNative<BillDetailActivity>("paymentId" to id).also { it.list() }

    @Test
    fun aBillShowsItsItemsAndItsRemarkIsEditedOnTheRemarkPage() {
        val detail = detail(101)
        val shown = detail.list().texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("租金·李雷", "+4,700.00", "待结清", "账单明细", "水电费")))

        detail.click("编辑")
        val started = shadowOf(detail).nextStartedActivityForResult
        val remark = top<RemarkActivity>()
        remark.findViewById<EditText>(R.id.remarkTxt).setText("月底前付清")
        remark.findViewById<View>(R.id.saveBtn).performClick()
        shadowOf(detail).receiveResult(started.intent, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        until("remark saved") { bill(101)["remark"].asString == "月底前付清" }
    }

    @Test
    fun aPaymentReceivedInFullSettlesTheBill() {
        val detail = detail(101)
        detail.click("收款")
        val receive = top<BillReceivablesActivity>()
        receive.list()
        receive.findViewById<View>(R.id.btn_next).performClick()
        until("bill settled") { bill(101)["status"].asInt == 1 }
        val pay = server.data.getAsJsonArray("billPays").single().asJsonObject
        assertEquals(4700.0, pay["amount"].asDouble, 0.0)
    }

    @Test
    fun aDepositRefundIsPaidOut() {
        val detail = detail(102)
        detail.click("付款")
        val refund = top<BillRefundActivity>()
        refund.list()
        refund.findViewById<View>(R.id.btn_next).performClick()
        until("refund paid") { bill(102)["status"].asInt == 1 }
        assertEquals(4500.0, bill(102).getAsJsonArray("recordList")[0].asJsonObject["recePayment"].asDouble, 0.0)
    }

    @Test
    fun theMoreMenuChangesTheDueDateAndVoidsTheBill() {
        val detail = detail(101)
        fun menu(item: String) {
            detail.click("更多")
            val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            assertTrue(item, content.withText(item)!!.performClick())
            Host.settle(200)
        }
        menu("修改应支付日")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("2026-12-20", dialog.findViewById<TextView>(R.id.dateTxt).text.toString())
        dialog.findViewById<TextView>(R.id.dateTxt).text = "2027-01-05"
        dialog.findViewById<View>(R.id.positiveBtn).performClick()
        until("due date changed") { bill(101)["deadLine"].asString == "2027-01-05" }

        menu("账单作废")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        until("bill void") { bill(101)["status"].asInt == 6 }
        until("void shown") { detail.list().texts().containsAll(listOf("已作废", "作废信息", "张伟")) }
    }

    @Test
    fun printSendsTheBillAsAReceiptToThePairedPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")))
        PrintUtil.printed.clear()
        detail(101).click("打印")
        until("receipt printed") { PrintUtil.printed.any { it.startsWith("应收款日") } }
        assertTrue(PrintUtil.printed.toString(), PrintUtil.printed.containsAll(listOf("收租单", "客户：李雷", "应收总额：4700", "应收款日：2026-12-20")))
    }

    @Test
    fun theCompanysPaymentCodeShowsForABillToCollect() {
        detail(101).click("收款码")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PayBarCodeDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.cancelBtn).performClick()
        assertTrue(!dialog.isShowing)
    }
}
