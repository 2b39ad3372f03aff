package com.brarato.modules.billcenter

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.approval.ui.activity.SettleApproveActivity
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.billcenter.ui.activity.BillRentActivity
import com.brarato.modules.billcenter.ui.activity.BillRentAddModifyActivity
import com.brarato.modules.billcenter.ui.activity.BillRentInfoActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.rows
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

/** Check-out settlement of a contract's open bills, as the contract page opens it: its items, and 退租审批 before it is settled. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class CheckOutTest : BillCase() {

    private fun bills() = server.data.getAsJsonArray("bills").map { it.asJsonObject }

    /** Opens the check-out of contract 9001, its settlement items shown. */
    private fun open(): BillRentActivity {
        val rent = Person.openNative<BillRentActivity>("contractId" to 9001, "billType" to 1, "paymentType" to 1)
        Person.until("settlement items") { rent.findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts().contains("退租信息") }
        return rent
    }

    /** Opens the check-out of contract 9001 and settles it as shown. */
    private fun checkOut() {
        open().findViewById<View>(R.id.btn_next).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
    }

    /** Taps [text] here, does [done] on the screen [A] it opens, and hands that screen's result back here. */
    private inline fun <reified A : Activity> Activity.forResult(text: String, done: A.() -> Unit) {
        window.decorView.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        click(text)
        val started = shadowOf(this).nextStartedActivityForResult
        val opened = Person.top<A>()
        opened.done()
        shadowOf(this).receiveResult(started.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        Host.settle(300)
    }

    @Test
    fun aSettlementItemAddedIsListedAndItsRowOpensItToBeDeleted() {
        Person.login()
        open().forResult<BillRentInfoActivity>("扣除租客金额") {
            val amounts = { findViewById<RecyclerView>(R.id.recyclerView).rows().map { it.texts().last() } }
            assertEquals(listOf("+4,500.00", "+200.00"), amounts())
            forResult<BillRentAddModifyActivity>("添加收款项") {
                findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.texts().contains("金额") }.findViewById<EditText>(R.id.valueTxt).run {
                    requestFocus(); setText("300"); clearFocus()
                }
                click("保存")
            }
            assertEquals(listOf("+4,500.00", "+200.00", "+300.00"), amounts())
            forResult<BillRentAddModifyActivity>("+300.00") { click("删除") }
            assertEquals(listOf("+4,500.00", "+200.00"), amounts())
        }
    }

    @Test
    fun aCheckOutWaitsInTheApprovalListAndIsSettledWhenApprovedToItsNetAmount() {
        Person.login()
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
        // the open bills are replaced with one settlement bill of their three items
        assertEquals(listOf(6, 6, "退租结算", 3), listOf(bill(101)["status"].asInt, bill(102)["status"].asInt, bills().last()["typeName"].asString, bills().last().getAsJsonArray("recordList").size()))
        Person.until("back on the approvals") { Host.topActivity() === approvals }
        approvals.refreshFirstPage()
        Person.until("passed shown") { approvals.findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts().contains("已通过") }
        // 押金 −4500, 租金 4500, 水电费 200
        val settled = Person.openNative<BillDetailActivity>("paymentId" to bills().last()["id"].asInt)
        Person.until("net amount") { settled.findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts().contains("+200.00") }
    }
}
