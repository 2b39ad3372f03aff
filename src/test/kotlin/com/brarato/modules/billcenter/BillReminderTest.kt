package com.brarato.modules.billcenter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.filter.DropDownMenu
import com.brarato.modules.billcenter.ui.activity.BillRemindingActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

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

    /** 待付 (4) narrowed by 时间, 账单类型 and 部门, each picked on its panel of a list opened anew. */
    @Test
    fun eachFilterNarrowsTheBillsToPay() {
        Person.login()
        bill(102).addProperty("deadLine", LocalDate.now().toString())
        bill(103).addProperty("deadLine", LocalDate.now().plusDays(3).toString())
        /** The bills to pay once the filter [tab] (0 部门, 1 时间, 2 账单类型) has [texts] tapped on its panel. */
        fun filtered(tab: Int, vararg texts: String): List<String> {
            val list = Person.openNative<BillRemindingActivity>("type" to 4)
            val names = { list.rows().mapNotNull { row -> row.texts().firstOrNull { it.contains("·") } } }
            Person.until("bills to pay") { names() == listOf("退押金·李娜", "退定金·王强") }
            ((list.findViewById<DropDownMenu>(R.id.dropDownMenu).getChildAt(0) as ViewGroup).getChildAt(tab) as TextView).performClick()
            Host.settle(300)
            texts.forEach { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click(it); Host.settle(100) }
            Host.settle(500)
            return names().also { list.finish(); Host.settle(200) }
        }
        // 李娜's deposit is due today, signed by 张伟 of 总部; 王强's booking in three days, signed by 李娜 of 租赁一部
        assertEquals(listOf("退押金·李娜"), filtered(1, "今天"))
        assertEquals(listOf("退押金·李娜"), filtered(2, "押金"))
        assertEquals(listOf("退定金·王强"), filtered(0, "总部", "租赁一部", "确定"))
    }
}
