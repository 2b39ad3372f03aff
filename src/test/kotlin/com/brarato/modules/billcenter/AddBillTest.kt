/*
 * Fills the native add-bill form that opens for contract 9001, first submitting with only a price
 * and then with the choices the form asks for. The first submit is refused with a toast naming the
 * missing due date. The test then picks a bill type on the wheel dialog and a cycle on the cycle
 * dialog, and submits again. The result is checked on the server: the item becomes a third record
 * of bill 101, the bill for that cycle, and the server holds 5 bills.
 */
package com.brarato.modules.billcenter

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.modules.billcenter.ui.activity.AddBillActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.ui.form.lastToast
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** 添加账单 of a contract, as its Flutter page opens it: a fee item added to the bill of a chosen cycle. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class AddBillTest : BillCase() {

    @Test
    fun anItemAddedByCycleJoinsThatCyclesBillAndAnOwnBillNeedsItsDueDate() {
        Person.login()
        val add = Person.openNative<AddBillActivity>("contractId" to 9001)
        val rows = { add.findViewById<RecyclerView>(R.id.recyclerView).rows() }
        // A row is matched by any of its texts ending in the title, so a label with leading
        // characters before the title still matches.
        fun row(title: String) = rows().first { row -> row.texts().any { it.endsWith(title) } }
        // The form rows appear only after the screen loads, so nothing is typed until the 所属账单类型
        // row exists.
        Person.until("form") { rows().any { row -> row.texts().any { it.endsWith("所属账单类型") } } }
        // The price goes into the first row that has a priceEdt field; rows without one give null
        // and are dropped.
        rows().mapNotNull { it.findViewById<EditText>(R.id.priceEdt) }.first().setText("150")
        add.findViewById<View>(R.id.btn_finish).performClick()
        // With a price but no due date and no cycle chosen, finishing is refused and the latest
        // toast names the due date.
        assertEquals("请选择应收款日", lastToast())

        row("所属账单类型").performClick()
        Host.settle(200)
        ShadowDialog.getLatestDialog().run {
            // Position 1 is picked by index, so the result depends on the wheel's item order; the
            // form then offers the 周期 row used next.
            findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(1)
            findViewById<View>(R.id.okBtn).performClick()
        }
        Host.settle(200)
        row("周期").performClick()
        Host.settle(200)
        // The cycle's text is tapped on the dialog's own view tree, then its 确定, so that cycle's
        // start becomes the item's rentStart.
        ShadowDialog.getLatestDialog().window!!.decorView.run { click("2026-12-01~2026-12-31"); click("确定") }
        Host.settle(200)
        add.findViewById<View>(R.id.btn_finish).performClick()
        // Bill 101 holds two records before this test, so a third one means the item joined that
        // bill.
        Person.until("item added") { bill(101).getAsJsonArray("recordList").size() == 3 }
        val item = bill(101).getAsJsonArray("recordList")[2].asJsonObject
        // The typed "150" comes back from the server as "150.0", and rentStart equals the start of
        // the chosen cycle, 2026-12-01.
        assertEquals(listOf("维修费", "150.0", "2026-12-01"), listOf(item["typeName"].asString, item["amount"].asString, item["rentStart"].asString))
        assertEquals(5, server.data.getAsJsonArray("bills").size())
    }
}
