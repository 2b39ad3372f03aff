/*
 * Tests the handover screen (DeliveryCreateActivity) that the registration page opens from its
 * 物业交割 row: meter readings in one test, room items in the other. handover() registers, taps the
 * row and returns the registration page's contract form together with the handover page. The
 * file's row() always looks at the current top activity, so each lookup refers to whichever
 * sub-screen is open at that moment; results are checked on the contract form after the handover
 * page finishes.
 */
package com.brarato.modules.delivery

import android.view.View
import android.widget.TextView
import com.brarato.R
import com.brarato.modules.contract_tenant.Contracts.back
import com.brarato.modules.contract_tenant.Contracts.contract
import com.brarato.modules.contract_tenant.Contracts.register
import com.brarato.modules.contract_tenant.Contracts.row
import com.brarato.modules.contract_tenant.Contracts.save
import com.brarato.modules.contract_tenant.Contracts.set
import com.brarato.modules.contract_tenant.Contracts.tap
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.until
import com.brarato.ui.form.lastToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The property handover (物业交割) of a tenant's registration: room items and meter readings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class DeliveryTest : AppCase() {

    /** Starts the registration for room A of 文三公寓 (house 3) and opens its handover. */
    private fun handover(): Pair<BaseContractForm, DeliveryCreateActivity> {
        val page = register()
        page.tap("物业交割", R.id.recycleView)
        // The wait ends only when the handover screen is on top and its 水电煤读数 row is present.
        until("handover") { Host.topActivity() is DeliveryCreateActivity && row("水电煤读数") != null }
        // The contract form is taken from the registration page now, because the checks read it
        // after the handover has closed.
        return page.contract()!! to Host.topActivity() as DeliveryCreateActivity
    }

    /** The row titled [title] of the top screen's list. */
    private fun row(title: String): View? = Host.topActivity()?.row(title)

    @Test
    fun theMeterReadingsOfAHandoverAreTheHousesMeters() {
        val (contract, page) = handover()
        // house 3 keeps one meter (the meter module's costMeters): its electricity meter
        assertEquals("1项", row("水电煤读数")!!.findViewById<TextView>(R.id.actionTxt).text.toString())
        row("水电煤读数")!!.findViewById<View>(R.id.actionTxt).performClick()
        val meters = Person.top<MeterEditActivity>()
        // The readings screen's 立即交割 is tapped and settled before the 电表 row is looked up.
        assertTrue(Host.click(Host.find(meters, "text:立即交割")!!))
        Host.settle(300)
        // its detail: reading and remark
        row("电表")!!.findViewById<View>(R.id.actionBtn).performClick()
        val detail = Person.top<MeterDetailActivity>()
        detail.set("meter", 612.5f)
        detail.set("remark", "表后封条完好")
        detail.save()
        // Both are awaited: the detail finishing and the readings screen being on top again.
        until("meter read") { detail.isFinishing && Host.topActivity() === meters }
        back(meters, detail)
        meters.save()
        until("readings saved") { meters.isFinishing }
        back(page, meters)
        // Saving the readings shows 保存成功, read once the handover page is back on top.
        assertEquals("保存成功", lastToast())
        page.save()
        until("handover saved") { page.isFinishing }
        // single() requires exactly one reading: type 2, the 612.5 entered, and the remark.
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
        until("item list") { Host.topActivity() is ItemListActivity && row("衣柜") != null }
        val items = Host.topActivity() as ItemListActivity
        assertEquals("标准配置", items.findViewById<TextView>(R.id.modelTxt).text.toString())
        row("衣柜")!!.findViewById<View>(R.id.addBtn).performClick()
        row("空调")!!.findViewById<View>(R.id.nameTxt).performClick()
        val edit = Person.top<ItemEditActivity>()
        assertEquals("编辑公区物品", edit.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        edit.save()
        until("item edited") { edit.isFinishing && Host.topActivity() === items }
        items.save()
        until("items saved") { items.isFinishing }
        // Still 3项 after the wardrobe's count went up, so the row counts entries, not their
        // quantities (1 + 2 + 1 = 4).
        assertEquals("3项", row("房间物品")!!.findViewById<TextView>(R.id.actionTxt).hint.toString())
        page.save()
        until("handover saved") { page.isFinishing }
        // One tap on 衣柜's addBtn leaves it at 2, and the air conditioner stays at 1 after an edit
        // saved unchanged.
        assertEquals(listOf("床" to 1, "衣柜" to 2, "空调" to 1), contract.info.roomItems!!.map { it.iname to it.count })
    }
}
