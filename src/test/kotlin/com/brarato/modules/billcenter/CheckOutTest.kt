package com.brarato.modules.billcenter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.modules.approval.ui.activity.SettleApproveActivity
import com.brarato.modules.billcenter.ui.activity.BillRentActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.texts
import com.brarato.ui.activity.MainActivity
import org.junit.Assert.assertEquals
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

    private fun bills() = server.data.getAsJsonArray("bills").map { it.asJsonObject }

    /** Opens the check-out of contract 9001 and settles it as shown. */
    private fun checkOut() {
        val rent = Person.openNative<BillRentActivity>("contractId" to 9001, "billType" to 1, "paymentType" to 1)
        Person.until("settlement items") { rent.findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts().contains("退租信息") }
        rent.findViewById<View>(R.id.btn_next).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
    }

    @Test
    fun checkingOutReplacesTheOpenBillsWithOneSettlementBill() {
        Person.login()
        checkOut()
        Person.until("settled") { bills().any { it["typeName"].asString == "退租结算" } }
        assertEquals(3, bills().last().getAsJsonArray("recordList").size())
        assertEquals(listOf(6, 6), listOf(bill(101)["status"].asInt, bill(102)["status"].asInt))
    }

    @Test
    fun underApprovalTheCheckOutWaitsInTheApprovalListAndPassesWhenSettledAgain() {
        Person.login()
        // the company's setting that check-outs need approval, in the settings the app has fetched
        val fm = UserManager.getInstance().preference!!.fmContract
        fm.javaClass.getDeclaredField("unrentApproval").run { isAccessible = true; setInt(fm, 1) }
        checkOut()
        Person.until("sent for approval") { server.data.getAsJsonArray("unrentApprovals")?.size() == 1 }
        Person.until("back on the main screen") { Host.topActivity() is MainActivity }
        assertEquals(2, bill(101)["status"].asInt)
        (Host.topActivity() as MainActivity).findViewById<View>(R.id.tabMenu).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("退租审批")
        val approvals = Person.top<SettleApproveActivity>()
        val rows = { approvals.findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts() }
        Person.until("approval row") { rows().containsAll(listOf("西溪花园3幢1单元302", "待审批", "申请人：张伟")) }

        // the approver reopens the check-out (its date held by the approval) and settles it
        checkOut()
        Person.until("passed") { server.data.getAsJsonArray("unrentApprovals")[0].asJsonObject["unrentStatus"].asInt == 2 }
        assertEquals(listOf(6, "退租结算"), listOf(bill(101)["status"].asInt, bills().last()["typeName"].asString))
        Person.until("back on the approvals") { Host.topActivity() === approvals }
        approvals.refreshFirstPage()
        Person.until("passed shown") { approvals.findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts().contains("已通过") }
    }
}
