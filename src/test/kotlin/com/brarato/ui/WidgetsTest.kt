/*
 * Tests the app's custom widgets one at a time inside an empty AppCompatActivity that is built
 * fresh before each test. show() makes the widget the whole content of that activity and runs the
 * main looper for 50 ms so it is measured and laid out before touches or clicks. Time-driven
 * widgets such as the countdown button are then moved on by idling the looper for set durations,
 * and dialog-based widgets are reached through ShadowDialog or their own view ids once shown.
 */
package com.brarato.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.tools.Host
import com.brarato.ui.widget.BottomSheetDialog
import com.brarato.ui.widget.CustomDateRange
import com.brarato.ui.widget.CustomItemSwitch
import com.brarato.ui.widget.CustomRadioGroup
import com.brarato.ui.widget.DatePickerMonthAndYear
import com.brarato.ui.widget.IndexSideBar
import com.brarato.ui.widget.PayKeyboardView
import com.brarato.ui.widget.Radio
import com.brarato.ui.widget.RadioSelectCallBack
import com.brarato.ui.widget.VerifyButton
import com.brarato.ui.widget.XEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class WidgetHostActivity : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private lateinit var host: WidgetHostActivity

    @Before
    fun start() {
        Host.start()
        host = Robolectric.buildActivity(WidgetHostActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The defaults -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the index bar test passes fixed
     * pixel sizes so touch positions map to known letters.
     */
    private fun show(view: View, width: Int = -1, height: Int = -2) {
        host.setContentView(FrameLayout(host).apply { addView(view, FrameLayout.LayoutParams(width, height)) })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @Test
    fun payKeyboardCompletesOnTheSixthDigitAndDeletes() {
        val pad = PayKeyboardView(host)
        show(pad)
        val completed = mutableListOf<String>()
        var cancelled = false
        pad.setOnKeyboardListener(object : PayKeyboardView.OnKeyboardListener {
            override fun onComplete(password: String) {
                completed += password
            }

            override fun onForgetPsw() {}

            override fun onCancel() {
                cancelled = true
            }
        })
        // Finds a key in the keyboard grid by its label and clicks it.
        fun key(k: String) = pad.findViewById<GridLayout>(R.id.keyboard).children.first { (it as TextView).text == k }.performClick()
        // The delete removes the 9, so the entry is 1,2,3,4,5: five filled boxes, one empty, and
        // no completion yet.
        listOf("1", "2", "9", "删除", "3", "4", "5").forEach { key(it) }
        assertTrue(completed.isEmpty())
        val boxes = pad.findViewById<LinearLayout>(R.id.passwordBox).children.map { (it as TextView).text.toString() }.toList()
        assertEquals(listOf("●", "●", "●", "●", "●", ""), boxes)
        key("6")
        // The sixth digit completes with 123456 and the 7 after it is not added, so exactly one
        // password is reported.
        key("7")
        assertEquals(listOf("123456"), completed)
        pad.findViewById<View>(R.id.cancelBtn).performClick()
        assertTrue(cancelled)
    }

    @Test
    fun xEditTextTellsAPasteAfterTheTextIsIn() {
        val edit = XEditText(host)
        show(edit)
        (host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("phone", "13800000000"))
        var pasted: String? = null
        // The callback reads the field's text, so the assertion shows it runs after the pasted
        // text is in; selectAll, another menu item, must not call it.
        edit.onPaste { pasted = edit.text.toString() }
        edit.setText("")
        edit.onTextContextMenuItem(android.R.id.paste)
        assertEquals("13800000000", pasted)
        edit.setText("x")
        pasted = null
        edit.onTextContextMenuItem(android.R.id.selectAll)
        assertEquals(null, pasted)
    }

    @Test
    fun verifyButtonCountsDownAMinuteThenOffersAnotherCode() {
        val button = VerifyButton(host)
        show(button, -2)
        assertEquals("获取验证码", button.text)
        button.requestSendVerifyNumber()
        assertFalse(button.isEnabled)
        // Requesting a code disables the button and starts the countdown at 60 seconds.
        assertEquals("60s后重发", button.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s后重发", button.text)
        // One second in it reads 59; after 59 more, 60 in all, the button is enabled again and
        // offers a new code.
        repeat(59) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(button.isEnabled)
        assertEquals("重新获取", button.text)

        button.requestSendVerifyNumber()
        // removeRunable right after a restart stops the countdown, so five seconds later the text
        // still shows 60.
        button.removeRunable()
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals("60s后重发", button.text)
    }

    @Test
    fun indexSideBarReportsTheTouchedLetterAndEachNewOneWhileSliding() {
        val bar = IndexSideBar(host)
        // 300 px of height over three letters makes the expected picks fall in 100 px bands: y 150
        // and 160 both on B, 290 on C.
        show(bar, 40, 300)
        bar.setLetters(arrayOf("A", "B", "C"))
        val picks = mutableListOf<Pair<Int, String>>()
        bar.onIndexChange { i, letter -> picks += i to letter }
        fun touch(action: Int, y: Float) {
            val t = SystemClock.uptimeMillis()
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20f, y, 0))
        }
        touch(MotionEvent.ACTION_DOWN, 150f)
        touch(MotionEvent.ACTION_MOVE, 160f)
        touch(MotionEvent.ACTION_MOVE, 290f)
        // A move far below the bar and the up after it add nothing, and the second move on B is
        // not reported again, so only each change of letter is recorded.
        touch(MotionEvent.ACTION_MOVE, 900f)
        touch(MotionEvent.ACTION_UP, 900f)
        assertEquals(listOf(1 to "B", 2 to "C"), picks)

        bar.setSelected(0)
        // A down at y 10 lands in the top band and is reported as A.
        touch(MotionEvent.ACTION_DOWN, 10f)
        assertEquals(0 to "A", picks.last())
        assertEquals(listOf("A", "B", "C"), bar.letters)
    }

    @Test
    fun radioGroupPicksOneAndASecondTapClearsIt() {
        val group = CustomRadioGroup.createCustomListItem(host, listOf(Radio("整租", false), Radio("合租", false)), 1)
        show(group)
        val picked = mutableListOf<Int>()
        group.setSelectedCallback(RadioSelectCallBack { _, index -> picked += index })
        val list = group.getChildAt(0) as RecyclerView
        // Clicking row 1 gives the callback index 1 and checks only that option.
        list.getChildAt(1).performClick()
        assertEquals(listOf(1), picked)
        assertEquals(listOf(false, true), group.data.map { it.checked })
        list.getChildAt(0).performClick()
        list.getChildAt(0).performClick()
        // Clicking row 0 picks it, and clicking it again clears the choice, reported as index -1
        // with no option left checked.
        assertEquals(listOf(1, 0, -1), picked)
        assertEquals(listOf(false, false), group.data.map { it.isChecked })
    }

    @Test
    fun bottomSheetReportsTheTappedRowAndCloses() {
        var picked: Pair<String, Int>? = null
        // With a null title the title view is expected hidden; the callback gets the tapped bean
        // and its position.
        val dialog = BottomSheetDialog(host, listOf(BottomSheetBean(1, "拍照"), BottomSheetBean(2, "相册")), null) { bean, i ->
            picked = bean.description to i
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tv_title).visibility)
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping the second row reports its description with position 1 and dismisses the sheet.
        rows.getChildAt(1).performClick()
        assertEquals("相册" to 1, picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun monthPickerGivesTheFirstDayOfThePickedMonth() {
        val day = SimpleDateFormat("yyyy-MM-dd")
        var picked: Date? = null
        DatePickerMonthAndYear.build(host, object : DatePickerMonthAndYear.IDatePickerCallback {
            override fun onDateSelected(date: Date) {
                picked = date
            }
        }).setCurrentDate(day.parse("2019-05-20")!!).show()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okBtn)!!.performClick()
        assertEquals("2019-05-01", day.format(picked!!))
    }

    @Test
    fun attributesReadByIndexLandOnTheirViews() {
        // The title and checked attributes reach their views, while the divider, given no
        // attribute here, is expected hidden.
        val switch = CustomItemSwitch(host, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.customItemSwitch_title, "自动续租")
            .addAttribute(R.attr.customItemSwitch_checked, "true")
            .build())
        assertEquals("自动续租", switch.title.text)
        assertTrue(switch.toggleBtn.isChecked)
        assertEquals(View.GONE, switch.findViewById<View>(R.id.divider).visibility)

        // Only a start date is given: it shows as text and parses into startDate, while the end
        // keeps its placeholder text and endDate stays null.
        val range = CustomDateRange(host, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.customDateRange_start, "2020-01-01")
            .build())
        assertEquals("2020-01-01", range.findViewById<TextView>(R.id.txt_start_date).text)
        assertEquals("结束时间", range.findViewById<TextView>(R.id.txt_end_date).text)
        assertEquals("2020-01-01", SimpleDateFormat("yyyy-MM-dd").format(range.startDate!!))
        assertEquals(null, range.endDate)
    }
}
