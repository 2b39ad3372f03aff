package com.brarato.base

import android.content.res.ColorStateList
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.IdCardUtils
import com.brarato.base.utils.NumberUtils
import com.brarato.base.widget.dialog.DoublePicker
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.base.cache.UserCache
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.net.onError
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.modules.usercenter.service.api.LoginService
import org.robolectric.shadows.ShadowToast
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

/** An activity of the base layer, with two of its views tagged for the theme colour. */
class TaggedActivity : BaseActivity() {
    override fun buildView() = R.layout.dialog_alert

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        findViewById<View>(R.id.titleTxt).tag = "skin:tintBackgroundColor"
        findViewById<View>(R.id.msgTxt).tag = "skin:textColor"
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun start() = Host.start()

    @Test
    fun baseActivityShowsItsLayoutWithTaggedViewsTinted() {
        ThemeCache.primary = 0xFF112233.toInt()
        val activity = Robolectric.buildActivity(TaggedActivity::class.java).setup().get()
        assertEquals(ColorStateList.valueOf(0xFF112233.toInt()), activity.findViewById<View>(R.id.titleTxt).backgroundTintList)
        assertEquals(0xFF112233.toInt(), activity.findViewById<TextView>(R.id.msgTxt).currentTextColor)
        assertNull(activity.findViewById<View>(R.id.positiveBtn).backgroundTintList)
    }

    @Test
    fun singlePickerHandsBackThePickAndRefusesAnEmptyOne() {
        val activity = Robolectric.buildActivity(TaggedActivity::class.java).setup().get()
        var picked: Pair<Int, String>? = null
        SinglePicker(activity, listOf("一", "二", "三")).setSelection(2).show { i, s -> picked = i to s }
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okBtn)!!.performClick()
        assertEquals(2 to "三", picked)

        var called = false
        val empty = SinglePicker<String>(activity, emptyList())
        empty.show { _, _ -> called = true }
        idle()
        empty.findViewById<View>(R.id.okBtn)!!.performClick()
        assertFalse(called)
        assertFalse(empty.isShowing)
    }

    @Test
    fun doublePickerReloadsTheRightWheelFromTheLeftPick() {
        val activity = Robolectric.buildActivity(TaggedActivity::class.java).setup().get()
        var picked: Pair<String, String>? = null
        val picker = DoublePicker<String, String>(activity)
            .setData(listOf("A", "B"), listOf("A1", "A2"))
            .onLeftSelected { p, left -> p.setRightData(listOf("${left}1", "${left}2", "${left}3")) }
            .setSelection(0, 1)
        picker.show { l, r -> picked = l to r }
        idle()
        val wheel1 = picker.findViewById<com.aigestudio.wheelpicker.WheelPicker>(R.id.wheel1)!!
        val wheel2 = picker.findViewById<com.aigestudio.wheelpicker.WheelPicker>(R.id.wheel2)!!
        assertEquals(1, wheel2.currentItemPosition)
        // a scroll of the left wheel: NumberPicker reports it through its value-change listener
        wheel1.value = 1
        val field = NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }
        (field.get(wheel1) as NumberPicker.OnValueChangeListener).onValueChange(wheel1, 0, 1)
        wheel2.setSelectedItemPosition(2)
        picker.findViewById<View>(R.id.okBtn)!!.performClick()
        assertEquals("B" to "B3", picked)
    }

    @Test
    fun tipDialogRunsThePositiveActionAndHidesAnEmptyNegativeButton() {
        val activity = Robolectric.buildActivity(TaggedActivity::class.java).setup().get()
        var confirmed = false
        val dialog = TipDialog(activity).showTip("提示", "内容") { confirmed = true }
        idle()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.negativeBtn)!!.visibility)
        dialog.findViewById<View>(R.id.positiveBtn)!!.performClick()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aFailedRequestGoesToItsErrorHandlerAndA401DropsTheToken() {
        Backend.start()
        try {
            val activity = Robolectric.buildActivity(TaggedActivity::class.java).setup().get()
            UserCache.saveToken("expired")
            var reached = false
            var error: Pair<String, String>? = null
            activity.network {
                Net.jsonRetrofit.create(MessageApi::class.java).msgCount(emptyMap())
                reached = true
            }.onError { code, msg -> error = code to msg }
            Host.settle(800)
            assertFalse(reached)
            assertEquals("401" to "登录已失效", error)
            assertEquals("", UserCache.getToken())

            // without a handler the server's message shows as an error toast
            activity.network { Net.createRx<LoginService>().login(mapOf("mobilePhone" to "1", "password" to "2")).blockingFirst() }
            Host.settle(800)
            val toast = (ShadowToast.getLatestToast().view as android.view.ViewGroup).getChildAt(0) as TextView
            assertEquals("手机号或密码错误", toast.text.toString())
        } finally {
            Backend.stop()
        }
    }

    @Test
    fun idCardAndNumberRules() {
        assertTrue(IdCardUtils.validateCard("11010519491231002X"))
        assertFalse(IdCardUtils.validateCard("110105194912310021"))
        assertFalse(IdCardUtils.validateCard("11010519491331002X"))
        assertEquals("12.5", NumberUtils.formatNum(12.5f))
        assertEquals("3", NumberUtils.formatNum("3.00"))
        assertEquals("0", NumberUtils.formatNum(null))
    }
}
