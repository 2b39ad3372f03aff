package com.brarato.modules.billcenter

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.billcenter.ui.activity.BillRemindingActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 待收账单 from the quick-entry menu with the batch rent reminder, and the other lists by type. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class BillReminderTest : BillCase() {

    private fun BillRemindingActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView).rows()

    @Test
    fun billsToCollectAreListedAndACheckedOneIsReminded() {
        val list = Person.openMenu<BillRemindingActivity>("催租")
        Person.until("bills to collect") { list.rows().firstOrNull()?.texts()?.contains("租金·李娜") == true }
        val menu = list.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals("批量催租", menu.getItem(0).title)
        list.onOptionsItemSelected(menu.getItem(0))
        list.rows()[0].performClick()
        list.onOptionsItemSelected(menu.getItem(0))
        val popup = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<View>(R.id.smsBtn) }
        Person.until("prompt") { popup() != null }
        popup()!!.performClick()
        Person.until("reminder sent") { bill(101)["remCount"]?.asInt == 1 }
        assertEquals("批量催租", menu.getItem(0).title)
    }

    /** 即将搬入 (1), 即将退租 (3) and 预定 (5), as the Flutter home page opens them by type. */
    @Test
    fun eachListShowsTheBillsOfItsType() {
        Person.login()
        val shown = listOf(1, 3, 5).map { type ->
            val list = Person.openNative<BillRemindingActivity>("type" to type)
            Person.until("list $type") { list.rows().isNotEmpty() }
            val rows = list.rows().map { it.texts() }
            list.finish()
            Host.settle(200)
            rows.map { row -> row.first { it.contains("·") } to row.first { it.startsWith("¥") } }
        }
        assertEquals(listOf(listOf("已收·陈静" to "¥6600"), listOf("已收押金·刘洋" to "¥1500"), listOf("定金·王强" to "¥1000")), shown)
    }
}
