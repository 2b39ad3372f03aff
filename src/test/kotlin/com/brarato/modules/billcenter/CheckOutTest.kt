package com.brarato.modules.billcenter

import android.view.View
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.modules.approval.ui.activity.SettleApproveActivity
import com.brarato.modules.billcenter.ui.activity.BillRentActivity
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Check-out settlement of a contract's open bills, as the contract page opens it; under approval it waits in 退租审批. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class CheckOutTest : BillCase() {

    private fun checkOut(approval: Boolean = false) {
        val rent = openNative<BillRentActivity>("contractId" to 201, "billType" to 1, "paymentType" to 1)
        until("settlement items") { rent.list().texts().contains("退租信息") }
        if (approval) {
            // the company's setting that check-outs need approval, in the settings the app has fetched by now
            val fm = UserManager.getInstance().preference!!.fmContract
            fm.javaClass.getDeclaredField("unrentApproval").run { isAccessible = true; setInt(fm, 1) }
        }
        rent.findViewById<View>(R.id.btn_next).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
    }

    @Test
    fun checkingOutReplacesTheOpenBillsWithOneSettlementBill() {
        checkOut()
        until("settled") { server.data.getAsJsonArray("bills").any { it.asJsonObject["typeName"].asString == "退租结算" } }
        val settlement = server.data.getAsJsonArray("bills").last().asJsonObject
        assertEquals(3, settlement.getAsJsonArray("recordList").size())
        assertEquals(listOf(6, 6), listOf(bill(101)["status"].asInt, bill(102)["status"].asInt))
    }

    @Test
    fun underApprovalTheCheckOutWaitsInTheApprovalList() {
        checkOut(approval = true)
        until("sent for approval") { server.data.getAsJsonArray("unrentApprovals")?.size() == 1 }
        until("back on the main screen") { Host.topActivity() is MainActivity }
        (Host.topActivity() as MainActivity).findViewById<View>(R.id.tabMenu).performClick()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.withText("退租审批")!!.performClick())
        val approvals = top<SettleApproveActivity>()
        until("approval row") { approvals.list().texts().containsAll(listOf("西溪花园3幢1单元302", "待审批", "申请人：张伟")) }
        assertEquals(2, bill(101)["status"].asInt)
    }
}
