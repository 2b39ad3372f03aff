/*
 * Builds each create form, or a single picking element, into the form that FormCase provides and
 * drives it row by row as a user would. The usual sequence is: fill the form, call layout() so
 * rows exist, read and click rows by tag, confirm pickers, then check the validation messages and
 * the map getValues produces. Typed values go in by focusing the element, setting the row's text
 * and clearing focus. The estate search test also starts a Loopback server with its own dispatcher
 * and shuts it down in a finally block.
 */
package com.brarato.ui.form

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.Header
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.service.api.CompoundService
import com.brarato.tools.Host
import com.brarato.tools.Loopback
import com.brarato.ui.form.create.CreateRentRangeForm
import com.brarato.ui.form.create.RoomDetailForm
import com.brarato.ui.form.create.createHeaderConfig
import com.brarato.ui.form.model.Compound
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import android.app.DatePickerDialog as PlatformDatePicker

/** The create forms of ui.form.create and the picking elements they are built from. */
@RunWith(RobolectricTestRunner::class)
class CreateFormsTest : FormCase() {

    @Test
    fun roomDetailFormRefusesAMissingRentAndSendsRentFeeAndPayment() {
        // create fills the shared form; layout() then makes the rows that row() looks up.
        RoomDetailForm.create(form)
        layout()
        assertEquals("期望月租金(¥)", text(row("price"), R.id.elementTitle))
        assertEquals("无", text(row("feeType"), R.id.elementValue))
        assertEquals(activity.getString(R.string.tip_price_create_house), text(row("tip"), R.id.tip))
        assertEquals("付1押3", text(row("pay_type"), R.id.elementValue))
        // The fixed-amount row stays hidden while the fee type is 无.
        assertEquals(View.GONE, row("other_price_fixed").visibility)

        // With no rent, extIsNotValid returns true and the rent rule's message appears as a toast.
        assertTrue(form.extIsNotValid())
        assertEquals("请填写期望月租金！", lastToast())

        form.getElementByTag("price")!!.requestFocus()
        row("price").findViewById<EditText>(R.id.elementValue).setText("3000")
        // Clearing focus after setText is the step the test relies on for the element to take
        // 3000.
        form.getElementByTag("price")!!.clearFocus()
        // a fixed monthly fee asks for its amount
        row("feeType").performClick()
        // Position 1 of the fee picker is 按固定金额, which makes the fixed-amount row visible and
        // required.
        pick(1)
        assertEquals("按固定金额", text(row("feeType"), R.id.elementValue))
        assertEquals(View.VISIBLE, row("other_price_fixed").visibility)
        assertEquals(listOf("请填写固定金额"), form.isValidForm())

        form.getElementByTag("other_price_fixed")!!.requestFocus()
        row("other_price_fixed").findViewById<EditText>(R.id.elementValue).setText("200")
        form.getElementByTag("other_price_fixed")!!.clearFocus()
        assertFalse(form.extIsNotValid())
        // Sent values: rent and fee as floats, fee type position 1 sent as 2, and the default 付1押3
        // split into cycle 1 and deposit 3.
        assertEquals(
            hashMapOf<String, Any>("price" to 3000f, "feeType" to 2, "fee" to 200f, "cycle" to 1, "deposit" to 3),
            form.getValues(false)
        )
    }

    @Test
    fun rentRangeFormShowsASwitchPerFloorAndSendsTheLetFloors() {
        CreateRentRangeForm.create(form)
        layout()
        // Both required fields start empty, and the per-floor switches stay hidden until a floor
        // count is chosen.
        assertEquals(listOf("请选择总楼层", "请填写每层房间数"), form.isValidForm())
        assertEquals(View.GONE, row("floor_1").visibility)

        row("totalFloor").performClick()
        // Wheel position 2 is three floors, so switches for floors 1 to 3 show and floor 4 stays
        // hidden.
        pick(2)
        assertEquals("3层", text(row("totalFloor"), R.id.elementValue))
        assertEquals(View.VISIBLE, row("floor_3").visibility)
        assertEquals(View.GONE, row("floor_4").visibility)
        // Clicking floor 2's switch turns it off; floors 1 and 3 keep their starting state,
        // expected as on.
        row("floor_2").findViewById<SwitchCompat>(R.id.elementSwitch).performClick()

        form.getElementByTag("houseNum")!!.requestFocus()
        row("houseNum").findViewById<EditText>(R.id.elementValue).setText("0")
        form.getElementByTag("houseNum")!!.clearFocus()
        // A room count of 0 fails the minimum rule; 4 passes.
        assertEquals(listOf("每层房间数至少为1"), form.isValidForm())
        form.getElementByTag("houseNum")!!.requestFocus()
        row("houseNum").findViewById<EditText>(R.id.elementValue).setText("4")
        form.getElementByTag("houseNum")!!.clearFocus()

        assertTrue(form.isValidForm().isEmpty())
        // Only floors up to the chosen total are sent, each with its switch state.
        assertEquals(
            hashMapOf<String, Any>("totalFloor" to 3, "houseNum" to 4, "floor_1" to true, "floor_2" to false, "floor_3" to true),
            form.getValues(false)
        )
    }

    @Test
    fun createHouseHeaderShowsItsHintInTheThemeColour() {
        form.replaceElements(listOf(
            Header.createInstance("header", 923872986, R.layout.create_form_header).setConfig(createHeaderConfig(activity))
        ))
        layout()
        val header = row("header").findViewById<TextView>(R.id.headerTxt)
        assertEquals(activity.getString(R.string.create_form_header_tip), header.text.toString())
        assertEquals(ThemeCache.primary, header.currentTextColor)
        // The header adds nothing to the values, even with getValues(true).
        assertTrue(form.getValues(true).isEmpty())
    }

    @Test
    fun searchElementListsTheResultsOfTheTypedKeyAndKeepsThePick() {
        val server = Loopback.start()
        // The dispatcher answers only the estate search path, with 404 for anything else, and
        // returns the fixed estates whose name contains searchKey.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath != "/api/v1/estates/search") return MockResponse().setResponseCode(404)
                val key = url.queryParameter("searchKey")!!
                val all = listOf(7 to "西溪花园", 8 to "西溪湿地公寓", 9 to "城西银泰")
                // For 西溪 two of the three names match, so the dialog list is expected to hold 2
                // rows.
                val rows = all.filter { it.second.contains(key) }.joinToString(",") {
                    """{"id":${it.first},"name":"${it.second}","townName":"西湖区","districtName":"文三路"}"""
                }
                return MockResponse().setBody("""{"data":[$rows],"count":0}""")
            }
        }
        try {
            // The element shows each result by name, fetches results through CompoundService for
            // city c1, displays the picked name and sends its id as estateId.
            val estate = SearchElement.newInstance<Compound>("estate")
                .setResponseItemToString { it.name!! }
                .setFlatMapSearchKey { Net.rxRetrofit.create(CompoundService::class.java).search("c1", it) }
                .setDisplayValue { it.name }
                .setValueToServer { hashMapOf("estateId" to it.value?.id) }
                .addRule(Rule.required("请选择小区"))
                .setTitle("小区")
            form.replaceElements(listOf(estate))
            layout()
            // Before any pick, only the required rule's message is reported.
            assertEquals(listOf("请选择小区"), form.isValidForm())

            row("estate").performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("小区", dialog.findViewById<TextView>(R.id.searchTitle).text.toString())
            dialog.findViewById<EditText>(R.id.searchEdt).setText("西溪")
            val list = dialog.findViewById<RecyclerView>(R.id.resultList)
            // Runs the looper for up to 5000 ms until the response for the typed key has filled
            // the list.
            Host.settleUntil(5000) { list.adapter!!.itemCount >= 2 }
            // The dialog's list is measured and laid out by hand at a fixed size, so view holders
            // exist to be found by position.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1000)
            assertEquals(2, list.adapter!!.itemCount)
            val second = list.findViewHolderForAdapterPosition(1)!!.itemView
            assertEquals("西溪湿地公寓", (second as TextView).text.toString())
            // The request carried the city id passed to search.
            assertEquals("c1", server.takeRequest().requestUrl!!.queryParameter("cityId"))

            // Picking a row closes the dialog and stores the item as the element's value, which
            // then drives both the shown name and the sent id.
            second.performClick()
            layout()
            assertFalse(dialog.isShowing)
            assertEquals(8, estate.value?.id)
            assertEquals("西溪湿地公寓", text(row("estate"), R.id.elementValue))
            assertEquals(hashMapOf<String, Any>("estateId" to 8), form.getValues(false))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun apartmentIsPickedInThreeColumnsAndSentAsRoomCounts() {
        form.replaceElements(listOf(ApartmentElement.newInstance()))
        layout()
        assertEquals("户型", text(row("apartment"), R.id.elementTitle))
        assertEquals(listOf("请选择户型"), form.isValidForm())

        row("apartment").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Wheel positions 2, 1 and 2 are expected to read as 3 rooms, 1 hall and 2 baths.
        dialog.findViewById<WheelPicker>(R.id.leftPicker).setSelectedItemPosition(2)
        dialog.findViewById<WheelPicker>(R.id.centerPicker).setSelectedItemPosition(1)
        dialog.findViewById<WheelPicker>(R.id.rightPicker).setSelectedItemPosition(2)
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        layout()

        assertEquals("3室1厅2卫", text(row("apartment"), R.id.elementValue))
        // The pick is sent as three counts, one per wheel.
        assertEquals(hashMapOf<String, Any>("bedRooms" to 3, "livingRooms" to 1, "bathRooms" to 2), form.getValues(false))
    }

    @Test
    fun fixedSpanContractEndsWhereTheChosenSpanEndsAndSkipsLetDays() {
        // Calendar.getInstance keeps the current time of day; only the date is set, to 15 March
        // 2024.
        val let = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 15) }
        // Span choices of 6 and 12 months, at list positions 0 and 1.
        val rent = ContractSpanFixedElement.newInstance("RENT", listOf(MonthItem(6 to "半年"), MonthItem(12 to "1年")))
            .setStartTitle("合同开始时间")
            .setEndTitle("合同结束时间")
        rent.addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
        rent.disableCalendars = arrayOf(let)
        form.replaceElements(listOf(rent))
        layout()
        assertEquals("合同开始时间", text(row("RENT"), R.id.start_title))
        assertEquals(listOf("请选择合同开始时间"), form.isValidForm())

        fun pickStart(day: Int) {
            row("RENT").findViewById<View>(R.id.start_value).performClick()
            // The date dialog is a framework fragment shown through activity.fragmentManager, so
            // pending transactions are run before it is looked up by its tag.
            activity.fragmentManager.executePendingTransactions()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.fragmentManager.findFragmentByTag("contract_span_fixed") as DatePickerDialog
            // The library dialog's underlying dialog is cast to the platform DatePickerDialog,
            // whose date is set and confirmed with its positive button.
            val platform = dialog.dialog as PlatformDatePicker
            platform.updateDate(2024, Calendar.MARCH, day)
            platform.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            layout()
        }
        // 15 March is a day in disableCalendars, so the pick is refused and the start still reads
        // 请选择; 16 March is accepted.
        pickStart(15)
        assertEquals("请选择", text(row("RENT"), R.id.start_value))
        pickStart(16)
        assertEquals("2024-03-16", text(row("RENT"), R.id.start_value))
        // With a start chosen, only the end date is still missing.
        assertEquals(listOf("请选择合同结束时间"), form.isValidForm())

        // Span position 1 is 12 months: from 2024-03-16 the end is 2025-03-15, one day before the
        // same date a year later.
        row("RENT").findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        layout()
        assertEquals("2025-03-15", text(row("RENT"), R.id.end_value))
        assertTrue(form.isValidForm().isEmpty())
    }
}
