package com.brarato.modules.billcenter

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.brarato.R
import com.brarato.modules.billcenter.ui.activity.BillRemindingActivity
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 待收账单 from the quick-entry menu, and the batch rent reminder sent by SMS. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class BillReminderTest : BillCase() {

    @Test
    fun billsToCollectAreListedAndACheckedOneIsReminded() {
        (Host.topActivity() as MainActivity).findViewById<View>(R.id.tabMenu).performClick()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.withText("催租")!!.performClick())
        val list = top<BillRemindingActivity>()
        until("bills to collect") { list.list().childCount > 0 && list.list().getChildAt(0).texts().any { it.startsWith("租金·李雷") } }
        val menu = list.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals("批量催租", menu.getItem(0).title)
        list.onOptionsItemSelected(menu.getItem(0))
        list.list().getChildAt(0).performClick()
        list.onOptionsItemSelected(menu.getItem(0))
        until("prompt") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<View>(R.id.smsBtn) != null }
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.smsBtn).performClick()
        until("reminder sent") { bill(101)["remCount"]?.asInt == 1 }
        assertEquals("批量催租", menu.getItem(0).title)
    }
}
