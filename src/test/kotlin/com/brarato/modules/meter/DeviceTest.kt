/*
 * Drives the device screens under Robolectric the way a logged-in user would, by opening them from
 * the quick-entry menu and checking each action both on screen and in the fake server's JSON kept
 * in server.data. openType is the shared entry: it opens the type overview, checks the lock row's
 * counts and taps a type to reach DeviceListActivity. The lock and meter helpers then read the
 * server records that the assertions compare against. Every check after an action goes through
 * until, so it polls until the request and the list refresh have both landed.
 */
package com.brarato.modules.meter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import java.util.Date
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.top
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.modules.meter.ui.activity.DeviceActivity
import com.brarato.modules.meter.ui.activity.DeviceDetailActivity
import com.brarato.modules.meter.ui.activity.DeviceListActivity
import com.brarato.modules.meter.ui.activity.LockAuthorizeEditActivity
import com.brarato.modules.meter.ui.activity.LockAuthorizeListActivity
import com.brarato.modules.meter.ui.activity.RechargeRecordActivity
import com.brarato.tools.Host
import com.brarato.ui.form.lastToast
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config

/** Smart locks and meters (智能设备 from the quick-entry menu): the server keeps their state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class DeviceTest : AppCase() {

    /**
     * Reads the lock record from the server's iotLocks array anew on each call, so a poll sees
     * later changes; first throws if no lock has that id, which fails the test.
     */
    private fun lock(id: Int) = server.data.getAsJsonArray("iotLocks").map { it.asJsonObject }.first { it["id"].asInt == id }

    /**
     * Reads iotMeters the same way; it is called inside each until block so the poll follows the
     * server's latest state.
     */
    private fun meter(id: Int) = server.data.getAsJsonArray("iotMeters").map { it.asJsonObject }.first { it["id"].asInt == id }

    /**
     * Returns a lock's authorisations in server order, so an added one appears after those already
     * there.
     */
    private fun JsonObject.auths() = getAsJsonArray("auths").map { it.asJsonObject }

    /** The device types with their counts; a type opens its devices, estate by estate. */
    private fun openType(name: String): DeviceListActivity {
        // openMenu returns the type overview reached through the 智能设备 entry.
        val types = Person.openMenu<DeviceActivity>("智能设备")
        val list = types.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are read only once four types are bound; read earlier, the adapter could still be
        // empty.
        until("device types") { list.adapter!!.itemCount == 4 }
        // The first row is the lock type: with the "低电量 " label filtered out, its texts must be
        // the name followed by these three counts, in this order.
        assertEquals(listOf("门锁", "2", "1", "1"), list.rows()[0].texts().filter { it != "低电量 " })
        list.rows().first { it.withText(name) != null }.performClick()
        val devices = top<DeviceListActivity>()
        // The safe calls cover the moment before the new screen has inflated its list, when the
        // count is taken as 0; the wait ends at the first bound device row.
        until("devices of $name") { devices.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0 > 0 }
        return devices
    }

    /**
     * Finds a device row by its address text; first throws if no bound row holds it, so callers
     * wait for the list beforehand.
     */
    private fun DeviceListActivity.row(address: String) =
        findViewById<RecyclerView>(R.id.recyclerView).rows().first { it.withText(address) != null }

    @Test
    fun aLockOfAnEstateIsUnlockedFromAfar() {
        val locks = openType("门锁")
        // 合租 first: the locks of 文三公寓, the offline one among them
        val row = locks.row("1幢1单元601-B")
        // Before the unlock, the 601-B row shows 在线 and the low-battery warning in its two status
        // views.
        assertEquals("在线", row.findViewById<TextView>(R.id.tv_item_status_onoffLine).text.toString())
        assertEquals("低电警告", row.findViewById<TextView>(R.id.tv_item_status_tripState).text.toString())
        // On a lock row, right_menu_first sends the unlock request to the server.
        row.findViewById<View>(R.id.right_menu_first).performClick()
        // The test takes lockState 2 on lock 202, the tapped row's lock, as the unlocked state.
        until("unlocked") { lock(202)["lockState"].asInt == 2 }
        // lastToast can throw before any toast has shown, so runCatching turns that into null and
        // the poll carries on.
        until("message") { runCatching { lastToast() }.getOrNull() == "开锁成功" }
        // Lock 203 stays at 1, so only the tapped row's lock changed.
        assertEquals(1, lock(203)["lockState"].asInt)
    }

    @Test
    fun theStateFilterAndTheSearchNarrowTheList() {
        val locks = openType("门锁")
        // Collects every text of the bound rows and keeps the addresses, which are the texts
        // starting with 1幢, in list order.
        fun shown() = locks.findViewById<RecyclerView>(R.id.recyclerView).rows().flatMap { it.texts() }.filter { it.startsWith("1幢") }
        until("合租's locks") { shown() == listOf("1幢1单元601-B", "1幢1单元601") }
        // The more icon opens the filter popup, and Robolectric's latest popup window gives its
        // content.
        Host.find(locks, "icon:ic_navbars_icon_more")!!.performClick()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Finds a filter row by its label and clicks the named option inside it; every call goes
        // through the same popup view.
        fun pick(row: String, state: String) = pop.findViewById<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView).rows()
            .first { it.withText(row) != null }.click(state)
        // Low battery leaves only 601-B. Each filter is set back to 全部 before the next is tried,
        // so only one filter narrows the list at a time.
        pick("电量状态", "低电")
        until("low batteries") { shown() == listOf("1幢1单元601-B") }
        pick("电量状态", "全部")
        until("all again") { shown().size == 2 }
        // Offline leaves only 601, the other lock.
        pick("连接状态", "离线")
        until("offline") { shown() == listOf("1幢1单元601") }
        pick("连接状态", "全部")
        until("all again") { shown().size == 2 }
        // The search icon opens a dialog, and settling lets it show before its field is looked up.
        Host.find(locks, "icon:icon_navbars_search")!!.performClick()
        Host.settle(300)
        // Setting the text filters the list without a submit tap; 601-B matches one address only.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.search).setText("601-B")
        until("found") { shown() == listOf("1幢1单元601-B") }
    }

    @Test
    fun powerIsCutAndRestored() {
        val meters = openType("电表")
        val row = meters.row("1幢1单元601-B")
        // On a meter row, right_menu_first cuts the power, which the test sees as tripState 2 on
        // meter 302.
        row.findViewById<View>(R.id.right_menu_first).performClick()
        until("power cut") { meter(302)["tripState"].asInt == 2 }
        // The row is looked up afresh on each poll instead of reusing row, so the check follows
        // whatever view the list binds after it refreshes.
        until("list shows it") { meters.row("1幢1单元601-B").findViewById<TextView>(R.id.tv_item_status_tripState).text.toString() == "断电" }
        // right_menu_second restores the power, back to tripState 1.
        meters.row("1幢1单元601-B").findViewById<View>(R.id.right_menu_second).performClick()
        until("power back") { meter(302)["tripState"].asInt == 1 }
    }

    @Test
    fun aMeterIsReadAndChargedThenTheTenantRecharges() {
        val meters = openType("电表")
        // 整租 holds 西溪花园's meter: 1200 charged, 1235.5 on the device, 88 元 left at 1 元/度
        meters.findViewById<View>(R.id.title_bar).click("整租")
        until("整租 meters") { meters.findViewById<RecyclerView>(R.id.recyclerView).rows().any { it.withText("3幢1单元302") != null } }
        // A tap on the row's content area opens the meter's detail.
        meters.row("3幢1单元302").findViewById<View>(R.id.content).performClick()
        val detail = top<DeviceDetailActivity>()
        val form = detail.findViewById<RecyclerView>(R.id.recyclerView)
        until("detail") { form.rows().any { it.withText("1200.00度") != null } }
        // actionTxt2 on the 当前度数 row reads the meter and charges it: 1235.5 − 1200 = 35.5 度 at 1
        // 元/度 takes the 88 元 balance to 52.5.
        form.rows().first { it.withText("当前度数") != null }.findViewById<View>(R.id.actionTxt2).performClick()
        until("read and charged") { meter(301)["meterScale"].asDouble == 1235.5 }
        assertEquals(52.5, meter(301)["balance"].asDouble, 0.001)
        until("shown") { form.rows().any { it.withText("52.50元") != null } }

        // click looks for the 充值 text inside the bottom bar, which opens the recharge popup.
        detail.findViewById<View>(R.id.bottomBtn).click("充值")
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        pop.findViewById<EditText>(R.id.et_recharge_amount).setText("50")
        pop.click("确认充值")
        // Recharging 50 on top of 52.5 gives 102.5.
        until("recharged") { meter(301)["balance"].asDouble == 102.5 }
        until("new balance shown") { form.rows().any { it.withText("102.50元") != null } }
        detail.findViewById<View>(R.id.bottomBtn).click("充值记录")
        val records = top<RechargeRecordActivity>()
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The record list opens on the current month, which holds two recharges.
        until("this month's recharges") { list.adapter!!.itemCount == 2 }
        // The recharge just made, 50, is in the top row.
        assertTrue(list.rows()[0].texts().any { it.contains("50") })
        // 11月 on the month picker's wheel
        records.findViewById<View>(R.id.show_pick_date).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The wheel index is zero-based, so position 10 is the eleventh month.
        picker.findViewById<WheelPicker>(R.id.wheel2).setSelectedItemPosition(10)
        picker.findViewById<View>(R.id.okBtn).performClick()
        // The reloaded list must hold exactly one record, and that record shows 30.
        until("November's recharge") { list.adapter!!.itemCount == 1 && list.rows()[0].texts().any { it.contains("30") } }
    }

    @Test
    fun lockAuthorisationsAreAddedEditedFrozenAndDeleted() {
        val locks = openType("门锁")
        locks.findViewById<View>(R.id.title_bar).click("整租")
        until("整租 locks") { locks.findViewById<RecyclerView>(R.id.recyclerView).rows().any { it.withText("3幢1单元302") != null } }
        // On the lock list, a tap on the row's content opens the lock's authorisations.
        locks.row("3幢1单元302").findViewById<View>(R.id.content).performClick()
        val auths = top<LockAuthorizeListActivity>()
        val list = auths.findViewById<RecyclerView>(R.id.recyclerView)
        // One authorisation, authId 1 on lock 201, is listed before anything is added.
        until("王小明's authorisation") { list.adapter!!.itemCount == 1 }

        // 门锁授权: a 蓝牙钥匙 for 周小龙; the phone is checked first
        auths.findViewById<View>(R.id.tv_click).performClick()
        // tv_click opened the edit screen with an empty form.
        val edit = top<LockAuthorizeEditActivity>()
        val form = edit.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the form's rows before any element is looked up by tag.
        until("auth types") { form.adapter?.itemCount ?: 0 > 0 }
        // Saving an empty form is refused, and the first field it reports is the start time.
        edit.findViewById<View>(R.id.bottomBtn).click("保存")
        Host.settle(200)
        assertEquals("请填写开始时间", lastToast())
        (edit.form.getElementByTag("startStr") as Element<Any?>).value = Date(1798761600000)
        (edit.form.getElementByTag("endStr") as Element<Any?>).value = Date(1830297600000)
        (edit.form.getElementByTag("phone") as EditElement<Any?>).value = "13900000099"
        (edit.form.getElementByTag("name") as EditElement<Any?>).value = "周小龙"
        // With start, end, phone and name set directly on the form elements, this save reaches the
        // server.
        edit.findViewById<View>(R.id.bottomBtn).click("保存")
        // The new authorisation is appended to lock 201's list, so it sits at index 1.
        until("added") { lock(201).auths().size == 2 }
        assertEquals(listOf("周小龙", "13900000099"), lock(201).auths()[1].let { listOf(it["name"].asString, it["phone"].asString) })
        // The server stores enabledAuthFlag 2 for the new authorisation.
        assertEquals(2, lock(201).auths()[1]["enabledAuthFlag"].asInt)
        // The edit screen closes itself after a successful save.
        until("授权成功") { edit.isFinishing }
        // Back on the list, it reloads to show both authorisations.
        until("listed on return") { list.adapter!!.itemCount == 2 }

        // 王小明's: renamed, frozen, then deleted
        list.rows()[0].findViewById<View>(R.id.content).performClick()
        // The same edit activity opens on the existing authorisation, row 0.
        val change = top<LockAuthorizeEditActivity>()
        until("its form") { change.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0 > 0 }
        (change.form.getElementByTag("name") as EditElement<Any?>).value = "王大明"
        change.findViewById<View>(R.id.bottomBtn).click("保存")
        // Renaming changes auths()[0] in place rather than adding an entry.
        until("renamed") { lock(201).auths()[0]["name"].asString == "王大明" }
        until("shown renamed") { list.rows()[0].withText("王大明") != null }
        list.rows()[0].findViewById<View>(R.id.right_toggle).performClick()
        // right_toggle freezes the authorisation, stored as status 1.
        until("frozen") { lock(201).auths()[0]["status"].asInt == 1 }
        list.rows()[0].findViewById<View>(R.id.right_delete).performClick()
        // The deletion is checked by authId, so the index of the remaining entry does not matter.
        until("deleted") { lock(201).auths().none { it["authId"].asInt == 1 } }
    }
}
