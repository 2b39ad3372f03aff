/*
 * Runs the meter-reading flow under Robolectric from the 抄表 menu entry, through an estate's meter
 * list, the reading form, the result screen and the history. Each step is checked against the fake
 * server's costMeters records and bills. openEstate and openMeter are the shared entries and
 * always start again from the menu. records returns the readings stored for one metered house,
 * read anew on each call so until blocks see new entries. more reaches a screen's 更多 sheet by
 * firing the options item directly.
 */
package com.brarato.modules.meter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.form.model.EditElement
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity
import com.brarato.modules.estate.EstateIndexActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.modules.meter.Session.startingWith
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.top
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.modules.meter.ui.activity.MeterCheckChangeActivity
import com.brarato.modules.meter.ui.activity.MeterCheckDetailActivity
import com.brarato.modules.meter.ui.activity.MeterCheckHistoryActivity
import com.brarato.modules.meter.ui.activity.MeterCheckHistoryDetailActivity
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import com.brarato.ui.form.lastToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.fakes.RoboMenuItem

/** Meter reading (抄表 from the quick-entry menu): an estate's meters, their readings and history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class MeterReadingTest : AppCase() {

    /**
     * Finds the costMeters entry with that costHouseId and returns its records; first throws if
     * none matches.
     */
    private fun records(costHouseId: Int) = server.data.getAsJsonArray("costMeters").map { it.asJsonObject }
        .first { it["costHouseId"].asInt == costHouseId }.getAsJsonArray("records").map { it.asJsonObject }

    /** The meters of 西溪花园, the electric ones first. */
    private fun openEstate(): MeterCheckListActivity {
        val index = Person.openMenu<EstateIndexActivity>("抄表")
        val estates = index.findViewById<RecyclerView>(R.id.recyclerView)
        // Eight estates are listed before one is chosen.
        until("estates with meters") { estates.adapter!!.itemCount == 8 }
        // startingWith returns the shown text view that begins with the estate name, and that view
        // receives the tap; firstNotNullOf throws if no row has one.
        estates.rows().firstNotNullOf { it.startingWith("西溪花园") }.performClick()
        val meters = top<MeterCheckListActivity>()
        // the electric meters of signed houses, as the filters start
        until("meters of 西溪花园") { meters.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        return meters
    }

    @Test
    fun readingsOfAnEstateAreSubmittedAsBills() {
        val meters = openEstate()
        // Saving before any reading is edited is refused with a toast.
        meters.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("未编辑任何数据", lastToast())

        val row = meters.findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.withText("302") != null }
        assertEquals("3号1单元", row.findViewById<TextView>(R.id.addressTxt).text.toString())
        val now = row.findViewById<EditText>(R.id.nowEdt)
        now.performClick()
        now.setText("1250")
        // With 1250 entered against the previous 1200, saving makes one record: 1250 − 1200 = 50
        // consumed and a payment of 50.
        meters.findViewById<View>(R.id.btn_save).performClick()
        until("bill made") { records(401).size == 1 }
        val record = records(401)[0]
        assertEquals(listOf(1200.0, 1250.0, 50.0), listOf("preScale", "currScale", "payment").map { record[it].asDouble })
        // 待生成: the company's readings go to approval (meterReadingApproval)
        assertEquals(2, record["billStatus"].asInt)
        // the contract's meter bill, 50 元
        val bill = server.data.getAsJsonArray("bills").map { it.asJsonObject }.last()
        // The newest bill belongs to contract 9001, and its first record is the 50.
        assertEquals(listOf(9001.0, 50.0), listOf(bill["contractId"].asDouble, bill.getAsJsonArray("recordList")[0].asJsonObject["amount"].asDouble))
        // 去审批 on the result screen leads to the approval list.
        top<MeterCheckResultActivity>().click("去审批")
        val approvals = top<ApprovalMeterActivity>().findViewById<RecyclerView>(R.id.recyclerView)
        // The waiting row ends with the reading 1250.00 and shows its selection box.
        until("the reading waits, its box offered") { approvals.rows().any { it.texts().any { t -> t.endsWith(" 1250.00") } && it.findViewById<View>(R.id.rl_choice).isShown } }
    }

    /** The detail of 302's electric meter, from the estate's list. */
    private fun openMeter(): MeterCheckDetailActivity {
        val meters = openEstate()
        meters.findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.withText("302") != null }.performClick()
        val detail = top<MeterCheckDetailActivity>()
        // The detail is ready once the 本次抄表 row is bound.
        until("reading form") { detail.findViewById<RecyclerView>(R.id.recyclerView).rows().any { it.withText("本次抄表") != null } }
        return detail
    }

    /** Chooses [entry] of the screen's 更多 sheet. */
    private fun android.app.Activity.more(entry: String) {
        // Hands the screen a fake menu item with the itemSingle id, as a tap on that menu item
        // would.
        onOptionsItemSelected(RoboMenuItem(R.id.itemSingle))
        // The sheet's list is taken from the newest dialog, and the entry row is tapped by its
        // text.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.recyclerView).let { (it as RecyclerView).rows() }
            .first { it.withText(entry) != null }.performClick()
    }

    @Test
    fun aSmartMeterIsReadAloneThenItsBillIsVoidedFromTheHistory() {
        val detail = openMeter()
        // the smart meter's reading now, pulled from the device
        detail.findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.withText("本次抄表") != null }
            .findViewById<View>(R.id.valueImg).performClick()
        // valueImg pulls the reading from the device; the poll ends when a valueTxt field shows
        // 1235.50.
        until("pulled") { detail.findViewById<RecyclerView>(R.id.recyclerView).rows().any { it.findViewById<EditText>(R.id.valueTxt)?.text.toString() == "1235.50" } }
        // Recording this meter alone gives 1235.5 − 1200 = 35.5, which is checked as the payment.
        detail.findViewById<View>(R.id.btn_recorder_meter).performClick()
        until("reading held") { records(401).size == 1 }
        assertEquals(35.5, records(401)[0]["payment"].asDouble, 0.001)
        // Called only for its check that the result screen is now on top.
        top<MeterCheckResultActivity>()

        // Starts again from the menu to reach the detail and its 更多 sheet.
        val again = openMeter()
        again.more("抄表记录")
        val history = top<MeterCheckHistoryActivity>()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // The history holds exactly the one reading recorded above.
        until("history") { list.adapter!!.itemCount == 1 }
        list.rows()[0].performClick()
        val record = top<MeterCheckHistoryDetailActivity>()
        record.more("作废")
        // Voiding waits on the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        until("voided") { record.isFinishing }
        assertEquals("操作成功", lastToast())
        // After voiding, the record's billStatus is 4.
        assertEquals(4, records(401)[0]["billStatus"].asInt)
    }

    @Test
    fun aMeterIsChangedWithItsFirstReading() {
        val detail = openMeter()
        detail.more("换表")
        val change = top<MeterCheckChangeActivity>()
        // withText finds the 确认换表 text inside the bottom bar; !! fails the test if no such text is
        // there.
        change.findViewById<View>(R.id.bottomBtn).withText("确认换表")!!.performClick()
        // The change is refused until an initial reading is given.
        assertEquals("请填写初始读数", lastToast())
        (change.form.getElementByTag("currScale") as com.brarato.form.model.Element<Any?>).value = 8f
        // currScale is set to 8 directly on the form element, then the change is confirmed.
        change.findViewById<View>(R.id.bottomBtn).withText("确认换表")!!.performClick()
        until("changed") { change.isFinishing }
        // The first record of house 401 now carries operationSource 3 and the 8 entered.
        assertEquals(listOf(3.0, 8.0), listOf("operationSource", "currScale").map { records(401)[0][it].asDouble })
    }
}
