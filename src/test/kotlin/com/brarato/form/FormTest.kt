package com.brarato.form

import android.app.DatePickerDialog as PlatformDatePicker
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.ext.create
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.filter.elements.GridFilterView
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.rule.Rule
import com.brarato.tools.Host
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

/** A screen holding one list, as the app's form screens do. */
class FormHostActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerView = RecyclerView(this)
        setContentView(recyclerView)
    }
}

@RunWith(RobolectricTestRunner::class)
class FormTest {

    private lateinit var activity: FormHostActivity
    private lateinit var form: Form

    @Before
    fun start() {
        Host.start()
        activity = Robolectric.buildActivity(FormHostActivity::class.java).setup().get()
        form = Form(activity, activity.recyclerView)
    }

    private fun layout(view: View = activity.recyclerView) {
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 2400)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(tag: String): View =
        activity.recyclerView.findViewHolderForAdapterPosition(form.elementPosition(tag))!!.itemView

    private fun rowText(tag: String, id: Int) = row(tag).findViewById<TextView>(id).text.toString()

    @Test
    fun formRefusesAnEmptyRequiredFieldAndOnceFilledYieldsTheServerMap() {
        val type = PickerElement.createInstance<String>("type").setOptions(listOf("整租", "合租"))
            .setOptionToString { it }
        val cycle = DoublePickerElement.createInstance<Int, Int>("cycle", listOf(1, 2, 3))
            .setLeftOptionToString { "付$it" }.setRightOptionToString { "押$it" }.setRightData(listOf(0, 1, 2))
        form.create {
            +TextElement.createInstance("room").setTitle("房号").setValue("A-101")
            add(type.setTitle("出租方式").addRule(Rule.required("请选择出租方式")))
            add(DatePickerElement.createInstance("date").setTitle("签约日期").addRule(Rule.required("请选择签约日期")))
            add(cycle.setTitle("付款方式").addRule(Rule.required("请选择付款方式"))
                .setDisplayValue { "付${it.l}押${it.r}" }
                .setValueToServer { hashMapOf("payCycle" to it.value?.l, "deposit" to it.value?.r) })
        }
        layout()
        assertEquals(4, activity.recyclerView.childCount)
        assertEquals("A-101", rowText("room", R.id.elementValue))
        assertEquals("出租方式", rowText("type", R.id.elementTitle))
        assertEquals("请选择", rowText("type", R.id.elementValue))

        // submit with nothing picked: the first broken rule is shown and nothing is sent
        assertTrue(form.extIsNotValid())
        val toast = (ShadowToast.getLatestToast().view as ViewGroup).getChildAt(0) as TextView
        assertEquals("请选择出租方式", toast.text.toString())
        assertEquals(listOf("请选择出租方式", "请选择签约日期", "请选择付款方式"), form.isValidForm())

        // the single picker
        row("type").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val single = ShadowDialog.getLatestDialog()
        single.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(1)
        single.findViewById<View>(R.id.okBtn).performClick()

        // the date dialog
        row("date").performClick()
        activity.fragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        val dateDialog = activity.fragmentManager.findFragmentByTag("date_date") as DatePickerDialog
        val platform = dateDialog.dialog as PlatformDatePicker
        platform.updateDate(2024, Calendar.MARCH, 15)
        platform.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the double picker
        row("cycle").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val double = ShadowDialog.getLatestDialog()
        double.findViewById<WheelPicker>(R.id.wheel1).setSelectedItemPosition(2)
        double.findViewById<WheelPicker>(R.id.wheel2).setSelectedItemPosition(1)
        double.findViewById<View>(R.id.okBtn).performClick()
        layout()

        assertEquals("合租", rowText("type", R.id.elementValue))
        assertEquals("2024-03-15", rowText("date", R.id.elementValue))
        assertEquals("付3押1", rowText("cycle", R.id.elementValue))
        assertFalse(form.extIsNotValid())
        assertEquals(
            hashMapOf<String, Any>("room" to "A-101", "type" to "合租", "date" to "2024-03-15", "payCycle" to 3, "deposit" to 1),
            form.getValues(false)
        )
    }

    @Test
    fun conditionHidesAndShowsAnElement() {
        val rentType = PickerElement.createInstance<String>("rentType").setOptions(listOf("整租", "合租")).setOptionToString { it }
        val changes = arrayListOf<String?>()
        rentType.valueChange { changes.add(it.value) }
        form.replaceElements(listOf(
            rentType,
            TextAreaElement.createInstance("roommates").setTitle("合租说明").addRule(Rule.required("请填写合租说明"))
                .hidden(Condition { it.getValue<String>("rentType") != "合租" }, "rentType")
        ))
        layout()
        val roommates = form.getElementByTag("roommates")!!
        assertTrue(roommates.isHidden)
        assertEquals(View.GONE, row("roommates").visibility)
        assertEquals(0, row("roommates").height)
        // a hidden element is neither checked nor sent, unless hidden ones are asked for
        assertTrue(form.isValidForm().isEmpty())
        assertFalse(form.getValuesWithNull(false).containsKey("roommates"))
        assertTrue(form.getValuesWithNull(true).containsKey("roommates"))

        rentType.setValue("合租")
        layout()
        assertFalse(roommates.isHidden)
        assertEquals(View.VISIBLE, row("roommates").visibility)
        assertTrue(row("roommates").height > 0)
        assertEquals(listOf("请填写合租说明"), form.isValidForm())

        // typing commits the text
        row("roommates").findViewById<TextView>(R.id.elementValue).text = "两人"
        assertEquals("两人", form.getValues(false)["roommates"])

        rentType.setValue("整租")
        assertTrue(roommates.isHidden)
        // setting the same value again is no change
        rentType.setValue("整租")
        assertEquals(listOf<String?>("合租", "整租"), changes)
    }

    @Test
    fun addElementAddsAndRemovesRows() {
        val add = AddElement.createElement("fees", AddElement.Adder { index ->
            TextElement.createInstance("fee_$index").setTitle("费用${index + 1}").setValue("${(index + 1) * 100}")
        }, null)
        var taps = 0
        add.onClick { taps++ }
        form.replaceElements(listOf(TextElement.createInstance("title").setValue("费用项"), add))
        layout()

        row("fees").performClick()
        layout()
        row("fees").performClick()
        layout()
        assertEquals(2, taps)
        assertEquals(listOf("title", "fee_0", "fee_1", "fees"), form.map { it.tag })
        assertEquals("200", rowText("fee_1", R.id.elementValue))

        // a row deletes itself; the next one still gets a new number
        form.deleteFormElement(form.getElementByTag("fee_0")!!)
        row("fees").performClick()
        layout()
        assertEquals(listOf("title", "fee_1", "fee_2", "fees"), form.map { it.tag })
        assertEquals(mapOf("title" to "费用项", "fee_1" to "200", "fee_2" to "300"), form.getValues(false))
        assertEquals(4, activity.recyclerView.adapter!!.itemCount)

        // a Pre that gives nothing back keeps the row out; a disabled adder adds none
        val vetoed = AddElement.createElement("none", AddElement.Adder { TextElement("x_$it") }, AddElement.Pre { null })
        form.add(vetoed)
        assertNull(vetoed.addRow())
        add.disable(true)
        assertNull(add.addRow())
        assertEquals(5, form.count())
    }

    @Test
    fun filterPickReachesItsListener() {
        val menu = DropDownMenu(activity)
        activity.setContentView(menu, ViewGroup.LayoutParams(-1, -1))
        val rooms = GridFilterView.createInstance<Pair<Int, String>>(activity, 0)
            .setOptions(listOf(1 to "一室", 2 to "两室", 3 to "三室"))
            .setOptionToString { it.second }
        rooms.setTitle("户型").setDisplayValue { it.second }.setValueToServer { hashMapOf("rooms" to it.first) }
        rooms.build()
        var received: Map<String, Any?>? = null
        DropDownMenuHelper.createInstance(menu).addFilterView(rooms).build().valueChange { received = HashMap(it) }
        layout(menu)
        assertFalse(menu.isShowing)

        // open the tab, then pick the second cell
        val tab = ((menu.getChildAt(0) as LinearLayout).getChildAt(0)) as TextView
        assertEquals("户型 ▾", tab.text.toString())
        tab.performClick()
        layout(menu)
        assertTrue(menu.isShowing)
        val grid = rooms.findViewById<RecyclerView>(R.id.recyclerView)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(mapOf("rooms" to 2), received)
        assertEquals(2 to "两室", rooms.value)
        assertFalse(menu.isShowing)
        assertEquals("两室 ▾", tab.text.toString())

        // the same pick again publishes nothing
        received = null
        tab.performClick()
        layout(menu)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertNull(received)
    }

    @Test
    fun rulesTellMissingFromWrongValues() {
        val required = Rule.required<Any?>("必填")
        assertEquals("必填", required.isValid("  "))
        assertEquals("必填", required.isValid(emptyList<Int>()))
        assertNull(required.isValid(0))

        val optionalPhone = Rule.phone<String?>("手机号不正确", false)
        assertNull(optionalPhone.isValid(""))
        assertEquals("手机号不正确", optionalPhone.isValid("1380013800"))
        assertNull(optionalPhone.isValid("13800138000"))
        assertEquals("手机号不正确", Rule.phone<String?>("手机号不正确", true).isValid(null))

        val price = Rule.minFloat<Any?>(0.1f, "租金必须大于0.1", "请填写月租金")
        assertEquals("请填写月租金", price.isValid(null))
        assertEquals("租金必须大于0.1", price.isValid(0.05f))
        assertNull(price.isValid("1,200"))
        assertEquals("比例超出", Rule.maxFloat<Any?>(100f, "比例超出", false).isValid(100.5))

        val range = Rule.doubleDateRule<DoubleDate>("请选择开始时间", "请选择结束时间")
        assertEquals("请选择开始时间", range.isValid(DoubleDate(null, Date())))
        assertEquals("请选择结束时间", range.isValid(DoubleDate(Date(), null)))
        assertEquals("备注不能包含表情", Rule.emoji<String>("备注不能包含表情").isValid("好\uD83D\uDE00"))
    }

    @Test
    fun rulesOfAnElementStopAtTheFirstBrokenOne() {
        val e: Element<Float> = Element<Float>("price")
            .addRule(Rule.required("请填写月租金"), Rule.minFloat(0.1f, "租金必须大于0.1", "请填写月租金"))
        form.replaceElements(listOf(e))
        assertEquals(listOf("请填写月租金"), form.isValidForm())
        e.value = 0f
        assertEquals(listOf("租金必须大于0.1"), form.isValidForm())
        e.removeRule()
        assertTrue(form.isValidForm().isEmpty())
    }
}
