/*
 * Edits bill 101 through its more menu. The test adds an item on the add screen, after first
 * having a save without a fee type refused. It saves the edit and checks the new record on the
 * server and the new total on the detail. The add screen only hands its item back and finishes,
 * and the server changes only when the edit screen is saved. The detail, which is still the same
 * activity, then shows the item and the raised total.
 */
package com.brarato.modules.billcenter

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.modules.billcenter.ui.activity.BillAddActivity
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.billcenter.ui.activity.BillEditActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.ui.form.lastToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** 编辑账单 from a bill's more menu: an item added on 添加账单 is saved with the bill and shown on its detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class BillEditTest : BillCase() {

    /** The row of the screen's list that shows [text]. */
    private fun android.app.Activity.row(text: String): View =
        findViewById<RecyclerView>(R.id.recyclerView).rows().first { row -> row.texts().any { it.endsWith(text) } }

    @Test
    fun anItemAddedToABillIsSavedWithItAndAnItemWithoutTypeIsRefused() {
        Person.login()
        val detail = Person.openNative<BillDetailActivity>("paymentId" to 101)
        detail.click("更多")
        // Like the other actions of the more menu, 编辑账单 is an item of the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("编辑账单")
        val edit = Person.top<BillEditActivity>()
        // The edit screen lists the bill's existing items, rent and 水电费, before any new item is
        // added.
        Person.until("items shown") { edit.findViewById<RecyclerView>(R.id.recyclerView).rows().flatMap { it.texts() }.containsAll(listOf("租金", "水电费")) }

        // New items are added from the toolbar's add menu item, not from a button in the list.
        shadowOf(edit).clickMenuItem(R.id.add)
        val add = Person.top<BillAddActivity>()
        add.findViewById<View>(R.id.saveBtn).performClick()
        // Saving with nothing picked is refused, and the fee type is the first thing the toast
        // asks for.
        assertEquals("请选择费用类型", lastToast())

        add.row("费用类型").performClick()
        Host.settle(200)
        val picker = ShadowDialog.getLatestDialog()
        // Wheel position 0 is picked by index; the saved record below shows that it gives 维修费.
        picker.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(0)
        picker.findViewById<View>(R.id.okBtn).performClick()
        val amount = add.row("金额").findViewById<EditText>(R.id.valueTxt)
        // The amount is typed while the field has focus, and the focus is then cleared, as a user
        // leaving the field would do.
        amount.requestFocus()
        amount.setText("300")
        amount.clearFocus()
        add.findViewById<View>(R.id.saveBtn).performClick()
        // Saving a complete item finishes the add screen at once, and the edit screen is shown
        // again after settling.
        assertTrue(add.isFinishing)
        Host.settle(200)

        edit.findViewById<View>(R.id.saveBtn).performClick()
        // Bill 101 held two records, so a third one is the new item, saved only by the edit
        // screen's save.
        Person.until("item saved") { bill(101).getAsJsonArray("recordList").size() == 3 }
        val item = bill(101).getAsJsonArray("recordList")[2].asJsonObject
        assertEquals("维修费" to 300.0, item["typeName"].asString to item["amount"].asDouble)
        // back on the detail, the item is collected with the bill (4700 + 300)
        val shown = { detail.findViewById<RecyclerView>(R.id.recyclerView).rows().flatMap { it.texts() } }
        // The detail must be on top again as well as show the total and the new item, because the
        // edit screen closes after saving.
        Person.until("shown on the detail") { Host.topActivity() === detail && shown().containsAll(listOf("+5,000.00", "维修费", "300.00")) }
    }
}
