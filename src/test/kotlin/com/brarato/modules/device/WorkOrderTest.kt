/*
 * Robolectric tests drive the work-order screens the way a user would, starting from
 * Person.openMenu, and check both the views and server.data, the JSON whose workOrders array the
 * screens write to. Every action is followed by an until wait, because lists, details and writes
 * arrive asynchronously and an assertion made earlier would read stale adapters or data. The
 * repair test fills the add form and checks the fields stored on the new fifth order. The handling
 * test claims, re-states, comments on and finishes order 1, confirming each write before touching
 * the next control. The last test checks the first row of the cleaning and viewing lists.
 */
package com.brarato.modules.device

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import com.brarato.modules.device.ui.activity.CleanActivity
import com.brarato.modules.device.ui.activity.RepairActivity
import com.brarato.modules.device.ui.activity.ViewOrderActivity
import com.brarato.modules.device.ui.activity.WorkOrderAddActivity
import com.brarato.modules.device.ui.activity.WorkOrderDetailActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.top
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.tools.Host
import com.brarato.ui.form.lastToast
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Work orders (报修, 保洁, 预约带看 from the quick-entry menu): lists, a new order, an order's handling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class WorkOrderTest : AppCase() {

    /**
     * Reads the order afresh from server.data on each call, so it reflects the latest writes;
     * first throws NoSuchElementException when no order has the id, which is why order(5) is
     * called only after the array has grown to five.
     */
    private fun order(id: Int): JsonObject = server.data.getAsJsonArray("workOrders").map { it.asJsonObject }.first { it["id"].asInt == id }

    /** The list of the shown tab. */
    private fun android.app.Activity.list(): RecyclerView {
        // Each of these activities shows its tabs in a ViewPager; getItem(currentItem) gives the
        // fragment of the shown tab, and requireView throws if that fragment has no view yet.
        val pager = findViewById<ViewPager>(R.id.viewPager)
        val page = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem)
        return page.requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun aRepairOrderIsAddedAndShowsInItsList() {
        val repairs = Person.openMenu<RepairActivity>("报修")
        // The repair list starts with a single order, so a count of two later proves the new one
        // was listed.
        until("open repairs") { repairs.list().adapter!!.itemCount == 1 }
        repairs.onOptionsItemSelected(RoboMenuItem(R.id.item_add))
        val add = top<WorkOrderAddActivity>()
        val form = add.findViewById<RecyclerView>(R.id.recyclerView)
        // The form fills its rows after the repair mapping loads; pressing next before there are
        // more than five rows would test an incomplete form.
        until("repair mapping") { form.adapter?.itemCount ?: 0 > 5 }
        // With no room chosen, next is refused with a toast and nothing is sent.
        add.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("请选择报修房间", lastToast())

        // Matches the first laid-out form row that contains a view with the title; first throws if
        // the row is not on screen.
        fun row(title: String) = form.rows().first { it.withText(title) != null }
        // Focus is given before the text and taken away after it, in the same order a person
        // typing into the field would cause.
        fun type(title: String, text: String) = row(title).findViewById<EditText>(R.id.elementValue).run {
            requestFocus()
            setText(text)
            clearFocus()
        }
        // 报修房间: "文三" finds the rooms of 文三公寓; B is picked
        row("报修房间").performClick()
        // The room row opens a search dialog, and typing 文三 yields four results, one for each room
        // matching that estate.
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<EditText>(R.id.searchEdt).setText("文三")
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        until("search results") { results.adapter!!.itemCount == 4 }
        // withText is used twice: first to choose the result row, then to click the matching view
        // inside that row.
        results.rows().first { it.withText("文三公寓1幢1单元601-B") != null }.withText("文三公寓1幢1单元601-B")!!.performClick()
        Host.settle(200)
        type("报修人", "李小红")
        type("手机号", "13900000012")
        type("详情描述", "热水器不出热水")
        row("期望上门时间").performClick()
        // okBtn accepts the picker's preset time without moving it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okBtn).performClick()
        Host.settle(200)
        add.findViewById<View>(R.id.btn_next).performClick()
        // Four orders exist beforehand, so the new order is the fifth and gets id 5.
        until("order held") { server.data.getAsJsonArray("workOrders").size() == 5 }
        val held = order(5)
        // The stored address has no hyphen, unlike the 601-B shown in the search result. The area,
        // type and item are never set by the test, so their values come from the form's own
        // defaults.
        assertEquals(listOf("文三公寓1幢1单元601B", "李小红", "13900000012", "热水器不出热水", "卧室", "家电", "空调不制冷"),
            listOf("addressFull", "applyName", "userPhone", "remark", "repairAreaName", "repairTypeName", "repairItemName").map { held[it].asString })
        until("listed") { repairs.list().adapter!!.itemCount == 2 }
    }

    @Test
    fun anOrderIsClaimedHandledAndFinished() {
        val repairs = Person.openMenu<RepairActivity>("报修")
        until("open repairs") { repairs.list().adapter!!.itemCount == 1 }
        // The first row is order 1; the address wait below confirms that the detail loaded it.
        repairs.list().rows()[0].performClick()
        val detail = top<WorkOrderDetailActivity>()
        until("order shown") { detail.findViewById<TextView>(R.id.tv_address).text.toString() == "西溪花园3幢1单元302" }
        // 待认领 is shown while the order has no tracker.
        assertEquals("待认领", detail.findViewById<TextView>(R.id.tv_track_user).text.toString())

        detail.findViewById<View>(R.id.btn_assign).performClick()
        // Before the claim, trackUserName may be JSON null, and asString would throw on it, so
        // null is skipped until the name arrives.
        until("claimed") { order(1)["trackUserName"]?.takeUnless { it.isJsonNull }?.asString == "张伟" }
        until("shown") { detail.findViewById<TextView>(R.id.tv_track_user).text.toString() == "张伟" }

        detail.findViewById<View>(R.id.btn_state).performClick()
        // The state button opens an AlertDialog list. performItemClick at position 1 picks its
        // second entry, which the server stores as repairState 5.
        val states = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        states.listView.performItemClick(states.listView, 1, 1)
        until("in hand") { order(1)["repairState"].asInt == 5 }

        detail.findViewById<EditText>(R.id.et_comment).setText("已联系租客")
        detail.findViewById<View>(R.id.btn_comment).performClick()
        // Creation, assignment and the state change have already added three actions, so the
        // comment makes four.
        until("commented") { order(1).getAsJsonArray("actions").size() == 4 }
        // as a person would, finish once the comment shows (each action reloads the time line)
        until("comment shown") { detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 4 }
        detail.findViewById<View>(R.id.btn_status).performClick()
        // Finishing stores status 2, and the detail then shows 已完成.
        until("finished") { order(1)["status"].asInt == 2 }
        until("shown finished") { detail.findViewById<TextView>(R.id.tv_status).text.toString() == "已完成" }
        val comments = order(1).getAsJsonArray("actions").map { it.asJsonObject["comment"].asString }
        // Actions are kept in the order they happened, starting with the creation entry.
        assertEquals(listOf("新建了工单", "指派给张伟", "将状态改为处理中", "已联系租客", "完成了工单"), comments)
        until("time line") { detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 5 }
    }

    @Test
    fun cleaningAndViewingOrdersAreListedByState() {
        val cleans = Person.openMenu<CleanActivity>("保洁")
        until("open cleaning") { cleans.list().adapter!!.itemCount == 1 }
        assertEquals(true, cleans.list().rows()[0].withText("运河人家2幢1单元402A > 退租保洁") != null)
        // The cleaning screen is closed before the viewing list is opened from the menu.
        cleans.finish()
        val views = Person.openMenu<ViewOrderActivity>("预约带看")
        until("open viewings") { views.list().adapter!!.itemCount == 1 }
        assertEquals(true, views.list().rows()[0].withText("西溪花园5幢2单元1101") != null)
    }
}
