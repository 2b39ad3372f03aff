package com.brarato.modules.billcenter

import android.app.DatePickerDialog as PlatformDatePicker
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.brarato.R
import com.brarato.modules.billcenter.ui.activity.AddBillActivity
import com.brarato.tools.Host
import com.brarato.ui.form.lastToast
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/** 添加账单 of a contract, as its Flutter page opens it: a new bill with a fee item and a due date. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class AddBillTest : BillCase() {

    @Test
    fun aBillAddedToAContractShowsUpWithItsItemAndNeedsItsDueDate() {
        val add = openNative<AddBillActivity>("contractId" to 201)
        until("form") { add.list().texts().any { it.endsWith("应收款日") } }
        val list = add.list()
        val price = (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { it.findViewById<EditText>(R.id.priceEdt) }.first()
        price.setText("150")
        add.findViewById<View>(R.id.btn_finish).performClick()
        assertEquals("请选择应收款日", lastToast())

        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> row.texts().any { it.endsWith("应收款日") } }.performClick()
        Host.settle(200)
        val picker = (add.fragmentManager.findFragmentByTag("date_deadLine") as DatePickerDialog).dialog as PlatformDatePicker
        picker.updateDate(2027, Calendar.JANUARY, 10)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.settle(200)
        add.findViewById<View>(R.id.btn_finish).performClick()
        until("bill added") { server.data.getAsJsonArray("bills").size() == 4 }
        val bill = bill(104)
        assertEquals(listOf("201", "2027-01-10", "2"), listOf(bill["contractId"].asString, bill["deadLine"].asString.take(10), bill["status"].asString))
        val item = bill.getAsJsonArray("recordList").single().asJsonObject
        assertEquals("维修费" to 150.0, item["typeName"].asString to item["amount"].asDouble)
    }
}
