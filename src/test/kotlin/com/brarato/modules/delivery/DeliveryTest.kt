package com.brarato.modules.delivery

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.lastToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The property handover (物业交割) of a tenant's registration: room items and meter readings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class DeliveryTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    /** Logs in, starts the registration for room A of 文三公寓 (house 3) and opens its handover. */
    private fun handover(): Pair<BaseContractForm, DeliveryCreateActivity> {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
        ContractAction.create(Host.topActivity()!!, 2, 3, 31, address = "文三公寓601-A")
        settleUntil("registration form") { (Host.topActivity() as? TenantContractActivity)?.contract()?.form != null }
        val contract = (Host.topActivity() as TenantContractActivity).contract()!!
        open(contract.form.getElementByTag("property") as ActionElement)
        settleUntil("handover") { Host.topActivity() is DeliveryCreateActivity && row("水电煤读数") != null }
        return contract to Host.topActivity() as DeliveryCreateActivity
    }

    private fun TenantContractActivity.contract() =
        TenantContractActivity::class.java.getDeclaredField("form").apply { isAccessible = true }.get(this) as BaseContractForm?

    /** Taps an action row as a finger would (its action runs on a tap of its value). */
    private fun open(element: ActionElement) {
        (ActionElement::class.java.getDeclaredField("action").apply { isAccessible = true }.get(element) as (ActionElement) -> Unit)(element)
        Host.settle(300)
    }

    /** Lays out the top screen's list and gives the row titled [title]. */
    private fun row(title: String): View? {
        val page = Host.topActivity() ?: return null
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { r -> listOf(R.id.titleTxt, R.id.nameTxt).any { r.findViewById<TextView>(it)?.text?.toString() == title } }
    }

    private fun click(activity: Activity, key: String) {
        assertTrue(key, if (key.startsWith("text:")) Host.click(Host.find(activity, key)!!) else activity.findViewById<View>(R.id.saveBtn).performClick())
        Host.settle(300)
    }

    /** Hands [child]'s result to [parent], as Android does when it finishes. */
    private fun back(parent: Activity, child: Activity) {
        runCatching { shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent) }
        Host.settle(200)
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun theMeterReadingsOfAHandoverAreTheHousesMeters() {
        val (contract, page) = handover()
        // house 3 keeps one meter (the meter module's costMeters): its electricity meter
        assertEquals("1项", row("水电煤读数")!!.findViewById<TextView>(R.id.actionTxt).text.toString())
        row("水电煤读数")!!.findViewById<View>(R.id.actionTxt).performClick()
        settleUntil("meter readings") { Host.topActivity() is MeterEditActivity }
        val meters = Host.topActivity() as MeterEditActivity
        click(meters, "text:立即交割")
        // its detail: reading and remark
        row("电表")!!.findViewById<View>(R.id.actionBtn).performClick()
        settleUntil("meter detail") { Host.topActivity() is MeterDetailActivity }
        val detail = Host.topActivity() as MeterDetailActivity
        val form = MeterDetailActivity::class.java.getDeclaredField("form").apply { isAccessible = true }.get(detail) as Form
        (form.getElementByTag("meter") as Element<Any?>).setValue(612.5f)
        (form.getElementByTag("remark") as Element<Any?>).setValue("表后封条完好")
        click(detail, "saveBtn")
        settleUntil("meter read") { detail.isFinishing && Host.topActivity() === meters }
        back(meters, detail)
        click(meters, "saveBtn")
        settleUntil("readings saved") { meters.isFinishing }
        back(page, meters)
        assertEquals("保存成功", lastToast())
        click(page, "saveBtn")
        settleUntil("handover saved") { page.isFinishing }
        val held = contract.info.livingCost!!.single()
        assertEquals(listOf(2, 612.5f, "表后封条完好"), listOf(held.type, held.feeMeter, held.remark))
        assertTrue(contract.info.deliverNow)
    }

    @Test
    fun theRoomItemsOfAHandoverAreCountedAndEdited() {
        val (contract, page) = handover()
        // the house's template (标准配置) holds a bed and a wardrobe in the room, an air conditioner in the common area
        assertEquals("3项", row("房间物品")!!.findViewById<TextView>(R.id.actionTxt).hint.toString())
        row("房间物品")!!.findViewById<View>(R.id.actionTxt).performClick()
        settleUntil("item list") { Host.topActivity() is ItemListActivity && row("衣柜") != null }
        val items = Host.topActivity() as ItemListActivity
        assertEquals("标准配置", items.findViewById<TextView>(R.id.modelTxt).text.toString())
        row("衣柜")!!.findViewById<View>(R.id.addBtn).performClick()
        row("空调")!!.findViewById<View>(R.id.nameTxt).performClick()
        settleUntil("item edit") { Host.topActivity() is ItemEditActivity }
        val edit = Host.topActivity() as ItemEditActivity
        assertEquals("编辑公区物品", edit.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        click(edit, "saveBtn")
        settleUntil("item edited") { edit.isFinishing && Host.topActivity() === items }
        click(items, "saveBtn")
        settleUntil("items saved") { items.isFinishing }
        assertEquals("3项", row("房间物品")!!.findViewById<TextView>(R.id.actionTxt).hint.toString())
        click(page, "saveBtn")
        settleUntil("handover saved") { page.isFinishing }
        assertEquals(listOf("床" to 1, "衣柜" to 2, "空调" to 1), contract.info.roomItems!!.map { it.iname to it.count })
    }
}
