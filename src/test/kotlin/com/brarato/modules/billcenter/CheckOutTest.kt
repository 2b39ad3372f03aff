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
import com.brarato.ui.form.lastToast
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

    /** Settles the check-out of contract 9001 as [rent] shows it. */
    private fun checkOut(rent: BillRentActivity = open()) {
        rent.findViewById<View>(R.id.btn_next).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
    }

    /** Taps [text] here and does [done] on the screen [A] it opens, which hands its result back here as it closes. */
    private inline fun <reified A : Activity> Activity.forResult(text: String, done: A.() -> Unit) {
        window.decorView.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        click(text)
        val opened = Person.top<A>().apply(done)
        Person.until("result handed back") { opened.isDestroyed }
    }

    /** The settlement's totals: 应退租客金额, 扣除租客金额 and 总计. */
    private fun BillRentActivity.totals() = findViewById<RecyclerView>(R.id.recyclerView).laidOut().texts().let { texts ->
        listOf("应退租客金额", "扣除租客金额", "总计").map { texts[texts.indexOf(it) + if (it == "总计") 2 else 1] }
    }

    @Test
    fun settlementItemsAddedModifiedAndDeletedChangeTheTotalsKeptWhileWaitingForApproval() {
        Person.login()
        val rent = open()
        assertEquals(listOf("-4500", "+4700", "200.0"), rent.totals())
        rent.forResult<BillRentInfoActivity>("扣除租客金额") {
            val amounts = { findViewById<RecyclerView>(R.id.recyclerView).rows().map { it.texts().last() } }
            fun BillRentAddModifyActivity.amount(value: String) =
                findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.texts().contains("金额") }.findViewById<EditText>(R.id.valueTxt).run {
                    requestFocus(); setText(value); clearFocus()
                }
            forResult<BillRentAddModifyActivity>("添加收款项") { amount("300"); click("保存") }
            forResult<BillRentAddModifyActivity>("+4,500.00") { amount("4000"); click("保存") }
            forResult<BillRentAddModifyActivity>("+200.00") { click("删除") }
            assertEquals(listOf("+4,000.00", "+300.00"), amounts())
            click("保存")
        }
        assertEquals(listOf("-4500", "+4300", "-200.0"), rent.totals())
        // sent for approval, the check-out reopened shows the items sent
        checkOut(rent)
        Person.until("sent for approval") { server.data.getAsJsonArray("unrentApprovals")?.size() == 1 }
        assertEquals(listOf("-4500", "+4300", "-200.0"), open().totals())
    }

    /** A deposit refunded short of what was paid goes for approval with the shortfall as the owner's breach fee, also when sent again after a refusal. */
    @Test
    fun aDepositRefundedShortIsSentWithTheShortfallAsABreachFee() {
        Person.login()
        val rent = open()
        rent.forResult<BillRentInfoActivity>("应退租客金额") {
            forResult<BillRentAddModifyActivity>("-4,500.00") {
                findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.texts().contains("金额") }.findViewById<EditText>(R.id.valueTxt).run {
                    requestFocus(); setText("4000"); clearFocus()
                }
                click("保存")
            }
            click("保存")
        }
        // refused while the bills stand settled, then sent again once they are open
        listOf(101, 102).forEach { bill(it).addProperty("status", 6) }
        checkOut(rent)
        Person.until("refused") { runCatching { lastToast() }.getOrNull() == "该合同已结算" }
        listOf(101, 102).forEach { bill(it).addProperty("status", 2) }
        checkOut(rent)
        Person.until("sent for approval") { server.data.getAsJsonArray("unrentApprovals")?.size() == 1 }
        val sent = server.data.getAsJsonArray("unrentApprovals")[0].asJsonObject.getAsJsonObject("settlement").getAsJsonArray("prList").map { it.asJsonObject }
        assertEquals(listOf(500.0), sent.filter { it["remark"]?.takeUnless { r -> r.isJsonNull }?.asString == "少退押金,自动生成违约金" }.map { it["amount"].asDouble })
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
