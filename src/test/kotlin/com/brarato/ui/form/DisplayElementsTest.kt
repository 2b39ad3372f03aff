/*
 * Builds forms from display, switch, label, amount, image and double-picker rows on a FormCase
 * screen. It then taps, types and lays them out to check what each row shows, which callbacks fire
 * and what values the form reports. Each test replaces the form's elements and calls layout()
 * before looking rows up, because row() and rowAt() find only view holders the RecyclerView has
 * bound. Lambdas capture local counters and lists to record the callbacks. clip() reads back what
 * the copy rows placed on the system clipboard.
 */
package com.brarato.ui.form

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.form.model.DoublePickerElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.image.Image
import com.brarato.ui.form.create.AdvanceDisplayText
import com.brarato.ui.form.create.AdvanceFormValues
import com.brarato.ui.form.create.DescriptionGetter
import com.brarato.ui.form.create.RightOptionUpdater
import com.brarato.ui.form.model.ImageSelectItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The display and input rows of ui.form that detail and edit screens are built from. */
@RunWith(RobolectricTestRunner::class)
class DisplayElementsTest : FormCase() {

    /**
     * Returns the text of the first item of the primary clip; a test that copied nothing fails
     * here on the non-null assertion rather than on an assertEquals.
     */
    private fun clip(): String =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun detailRowsShowTheirTextsAndActions() {
        // Raised by the title's sub action and by the action row's callback; each single tap must
        // raise its counter by exactly one.
        var subTaps = 0
        var actions = 0
        // The order matters: positions 1, 2 and 3 hold the light title and the two pair rows,
        // which are reached through rowAt instead of by tag.
        form.replaceElements(listOf(
            TitleElement("基本信息").setSubText("编辑").setOnSubAction { subTaps++ },
            TxtElement.lightTitle("合同信息"),
            PairElement.info("租客", "张三"),
            PairElement.label("电话", null),
            TextThreeElement("three").setText("类型", "收支", "金额"),
            ItemCheckElement.createInstance("state").setTitle("状态").setValue("已签"),
            ItemVersionElement.createInstance("version").setValue("v1.2.0"),
            CustomTextElement.createInstance("owner").setSubTitle("业主").setTitle("李四").setValue("138"),
            TipElement("tip").setTitle("请核对金额"),
            ActionElement("sign").setHint("去签约").action { actions++ }.setTitle("电子合同"),
            CopyElement("houseNum").setTitle("房源编号").setValue("A-101"),
            BankTextElement.createInstance("bank").setEndClickable(true).setTitle("收款账号").setValue("6222 0001")
        ))
        // Binds every row before any lookup; without it row() would find no view holder and fail
        // on the non-null assertion.
        layout()
        assertEquals("基本信息", text(row("基本信息"), R.id.form_title))
        row("基本信息").findViewById<View>(R.id.form_sub).performClick()
        assertEquals(1, subTaps)
        assertEquals("合同信息", text(rowAt(1), R.id.textView))
        // The second pair was given a null value, and its row shows "-" in that place.
        assertEquals(listOf("张三", "-"), listOf(text(rowAt(2), R.id.valueTxt), text(rowAt(3), R.id.valueTxt)))
        val three = row("three") as LinearLayout
        // The three-text row is a LinearLayout whose first three children carry the texts in the
        // order passed to setText.
        assertEquals(listOf("类型", "收支", "金额"), (0..2).map { (three.getChildAt(it) as TextView).text.toString() })
        assertEquals("已签", text(row("state"), R.id.elementValue))
        assertEquals("v1.2.0", text(row("version"), R.id.tv_version))
        assertEquals(listOf("李四", "业主", "138"), listOf(R.id.tv_title, R.id.tv_subTitle, R.id.tv_value).map { text(row("owner"), it) })
        assertEquals("请核对金额", text(row("tip"), R.id.tipTxt))

        // The action row shows its text as a hint, and a tap on that same text view runs the
        // action lambda.
        val action = row("sign").findViewById<TextView>(R.id.actionTxt)
        assertEquals("去签约", action.hint.toString())
        action.performClick()
        assertEquals(1, actions)

        // Tapping anywhere on the copy row copies its value, while the bank row copies only from
        // its end view, made tappable by setEndClickable(true).
        row("houseNum").performClick()
        assertEquals("A-101", clip())
        row("bank").findViewById<View>(R.id.tv_end).performClick()
        assertEquals("6222 0001", clip())
    }

    @Test
    fun dividersKeepTheirOwnHeightWhenTheirRowsAreReused() {
        form.replaceElements(listOf(DividerElement.gap(), DividerElement.bottom()))
        layout()
        assertEquals(listOf(10.getDp(), 80.getDp()), listOf(rowAt(0).height, rowAt(1).height))
        // The same positions are rebound with the other divider kind, so each height must follow
        // its element (10dp for gap, 80dp for bottom) rather than keep the size of the view's last
        // use.
        form.replaceElements(listOf(DividerElement.bottom(), DividerElement.gap()))
        layout()
        assertEquals(listOf(80.getDp(), 10.getDp()), listOf(rowAt(0).height, rowAt(1).height))
    }

    @Test
    fun switchLabelAndAmountRowsTakeTheUsersInput() {
        var allowShared = false
        // onSwitch returns whether the change is allowed: "合租" is refused while allowShared is
        // false, and any other option passes.
        val rent = SwitcherElement<String>("rentType").setOptions("整租", "合租").setOptionToString { it }
            .onSwitch { it != "合租" || allowShared }
        // Set before the form is shown, so the first radio button starts checked.
        rent.setValue("整租")
        val months = LabelElement<String>("months").setOptions(listOf("1个月", "3个月")).setOptionToString { it }
        val typed = mutableListOf<Float>()
        // typed keeps every amount the element reports while the user edits, so the last entry is
        // the latest parse.
        val deposit = InputApprovalElement.float("deposit").onValueChange { typed += it }
        deposit.setTitle("押金")
        form.replaceElements(listOf(rent, months, deposit))
        layout()

        // a refused switch puts the check back
        row("rentType").findViewById<RadioButton>(R.id.rb2).performClick()
        // Rebinding makes the check state come from the element's value, which the refused tap
        // left at "整租".
        layout()
        assertEquals("整租", rent.value)
        assertTrue(row("rentType").findViewById<RadioButton>(R.id.rb1).isChecked)
        allowShared = true
        row("rentType").findViewById<RadioButton>(R.id.rb2).performClick()
        assertEquals("合租", rent.value)

        val labels = row("months").findViewById<RecyclerView>(R.id.recyclerView)
        // The labels form a nested RecyclerView; adapter position 1 is the second option, "3个月".
        labels.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.labelTxt).performClick()
        assertEquals("3个月", months.value)

        // typing reports the amount; leaving the field stores it
        val input = row("deposit").findViewById<EditText>(R.id.valueTxt)
        // Focus must be taken first so that the later clearFocus counts as leaving the field.
        assertTrue(input.requestFocus())
        // The grouping comma is dropped when parsing, so "1,200.5" reports 1200.5f.
        input.setText("1,200.5")
        assertEquals(1200.5f, typed.last())
        // While the field keeps focus, nothing is stored yet.
        assertNull(deposit.value)
        deposit.clearFocus()
        layout()
        assertEquals(1200.5f, deposit.value)
        // After storing, the rebound row formats the amount with two decimals: 1200.5 shows as
        // "1200.50".
        assertEquals("1200.50", row("deposit").findViewById<EditText>(R.id.valueTxt).text.toString())
    }

    /** A picture that tells when it is drawn into a view. */
    class Pic(val name: String) : Image() {
        /**
         * Null until the adapter binds this picture, then the ImageView it was drawn into.
         */
        var shownIn: ImageView? = null
        override fun loadTo(imageView: ImageView) {
            shownIn = imageView
        }

        /**
         * Only the name is written to the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
    }

    @Test
    fun imageTilesShowTheAddTileThenThePictures() {
        val pic = Pic("a.jpg")
        val adapter = ImageSelectorAdapter()
        // A standalone horizontal list, measured and laid out by hand below because this adapter
        // is tested outside any form.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) }
        list.adapter = adapter
        adapter.replaceData(listOf(ImageSelectItem.itemWithAdd(), ImageSelectItem.itemWithImage(pic)))
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        assertEquals(listOf(ImageSelectItem.TYPE_ADD, ImageSelectItem.TYPE_IMAGE), (0..1).map { adapter.getItemViewType(it) })
        // The add tile has no preview_image view, so the lookup gives null.
        assertNull(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.preview_image))
        // The bound image tile hands its own preview_image to loadTo.
        assertEquals(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.preview_image), pic.shownIn)
    }

    @Test
    fun advanceDayPickerOffersDayZeroOnlyForDaysBeforeAndSendsTypeAndDay() {
        // Mutable and shared with RightOptionUpdater, so the test can see the day list change when
        // the first type is picked.
        val days = mutableListOf(1, 2, 3)
        val types: List<IdentifiableModel> = listOf(PreferencesResponse.OptionBean(1, "提前"), PreferencesResponse.OptionBean(2, "固定"))
        val advance = DoublePickerElement.createInstance<IdentifiableModel, Int>("advanceType", types)
            .setLeftOptionToString(DescriptionGetter)
            .setRightData(days)
            .setRightOptionToString { "${it}号收租" }
            .onLeftSelected(RightOptionUpdater(days))
        advance.setDisplayValue(AdvanceDisplayText).setValueToServer(AdvanceFormValues)
        form.replaceElements(listOf(advance))
        layout()

        fun choose(left: Int, right: Int) {
            row("advanceType").performClick()
            // Idling the main looper lets the dialog opened by the click be created before
            // getLatestDialog reads it.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            // The left wheel is moved through scrollTo so its listener fires and onLeftSelected
            // can update days; the right wheel only needs a position when OK is pressed.
            dialog.findViewById<WheelPicker>(R.id.wheel1).scrollTo(left)
            dialog.findViewById<WheelPicker>(R.id.wheel2).setSelectedItemPosition(right)
            dialog.findViewById<View>(R.id.okBtn).performClick()
            layout()
        }
        // Type 1 is "固定", right position 2 is day 3: the row shows "固定3号收租" and days stays [1, 2,
        // 3].
        choose(1, 2)
        assertEquals("固定3号收租", text(row("advanceType"), R.id.elementValue))
        assertEquals(listOf(1, 2, 3), days)
        // Type 0 puts day 0 at the front of days, so right position 0 is now day 0 and the row
        // reads "提前0天收租".
        choose(0, 0)
        assertEquals(listOf(0, 1, 2, 3), days)
        assertEquals("提前0天收租", text(row("advanceType"), R.id.elementValue))
        // The type id goes under the element's tag and the day under "advance": type 1, day 0.
        assertEquals(hashMapOf<String, Any>("advanceType" to 1, "advance" to 0), form.getValues(false))
    }
}
