/*
 * Fills the tenant registration page (TenantContractActivity) for a vacant room and for a contract
 * reset, then creates the contract through the bill preview and checks it both on the page's
 * contract form and in server.data. Sub-screens (更多, 签约信息, 紧急联系人) are opened with tap, filled with
 * set, saved, and followed by back(), which waits until the page is on top again; the next
 * assertion on the page depends on that wait. submit() is the shared last step: next(), wait for
 * ViewBillActivity, wait for its total, run the caller's check, press create.
 */
package com.brarato.modules.contract_tenant

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract_tenant.Contracts.back
import com.brarato.modules.contract_tenant.Contracts.contract
import com.brarato.modules.contract_tenant.Contracts.form
import com.brarato.modules.contract_tenant.Contracts.register
import com.brarato.modules.contract_tenant.Contracts.row
import com.brarato.modules.contract_tenant.Contracts.save
import com.brarato.modules.contract_tenant.Contracts.set
import com.brarato.modules.contract_tenant.Contracts.tap
import com.brarato.modules.contract_tenant.activity.ContainFeeActivity
import com.brarato.modules.contract_tenant.activity.EmergencyEditActivity
import com.brarato.modules.contract_tenant.activity.MoreActivity
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.contract_tenant.activity.ViewBillActivity
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.until
import com.brarato.ui.form.lastToast
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** A tenant's contract (租客登记) for a vacant room, as the house pages start it (ContractAction.create), and its reset. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class TenantContractTest : AppCase() {

    private fun next(page: TenantContractActivity) {
        // performClick returns false when the button has no click listener, so the assertion also
        // catches a missing handler.
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        Host.settle(300)
    }

    /** Goes on to the bills and creates the contract from them. */
    private fun submit(page: TenantContractActivity, shown: (ViewBillActivity) -> Unit = {}) {
        next(page)
        // The failure message is the latest toast, or empty when lastToast throws, so a refused
        // step shows its reason instead of a bare failure.
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { Host.topActivity() is ViewBillActivity })
        val bills = Host.topActivity() as ViewBillActivity
        // A non-empty total is taken as the sign that the bills have arrived; the caller's check
        // runs only after it.
        until("bills loaded") { bills.findViewById<TextView>(R.id.tx_total_price).text.isNotEmpty() }
        shown(bills)
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        until("bill preview closed") { bills.isFinishing }
    }

    @Test
    fun aTenantWithoutANameIsRefusedWithItsMessage() {
        val page = register()
        assertEquals("租客登记(1/2)", page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        assertEquals("下一步:账单", page.findViewById<TextView>(R.id.nextBtn).text.toString())
        next(page)
        // Without a tenant name next() shows this toast and the page stays on top, which the next
        // line checks.
        assertEquals("承租人姓名有误，请重新输入", lastToast())
        assertTrue(Host.topActivity() is TenantContractActivity)
    }

    @Test
    fun aRegisteredTenantsContractWithItsMoreInfoSignInfoAndContactIsCreatedAndLetsTheRoom() {
        val page = register()
        val start = Calendar.getInstance()
        // The rent ends the day before six months from today: a start of 15 January gives an end
        // of 14 July.
        val end = (start.clone() as Calendar).apply { add(Calendar.MONTH, 6); add(Calendar.DATE, -1) }
        page.set("preing", Pair(3, "纸质合同"))
        page.set("firstName", "钱多多")
        page.set("idNum", "330106199808081239")
        page.set("rentDuration", DoubleDate(start.time, end.time))
        // 付款方式 付1押1: a month's rent as the deposit
        assertTrue(Host.click(Host.find(page, "text:付款方式")!!))
        assertTrue(Host.turnWheel(page, "押1"))
        assertTrue(Host.click(Host.find(page, "text:确定")!!))
        // assertEquals compares boxed values, so the deposit must be held as a Float 1800, not as
        // an Int or a Double.
        assertEquals(1800f, page.form().getElementByTag("depositCon")!!.value)
        // 其他费用: an item picked in the cost-item picker
        page.row("其他费用", R.id.recycleView)!!.findViewById<View>(R.id.addBtn).performClick()
        assertTrue(Host.click(Host.find(page, "okBtn")!!))
        @Suppress("UNCHECKED_CAST")
        assertEquals("押一", (page.form().getElementByTag("feeItems").value as List<CostItem>).last().name)
        // 更多: the fees the rent includes, and a remark
        page.tap("更多", R.id.recycleView)
        val more = Person.top<MoreActivity>()
        more.tap("租金包含费用")
        val fees = Person.top<ContainFeeActivity>()
        assertTrue(Host.click(fees.row("保洁费")!!))
        fees.save()
        back(more, fees)
        assertEquals("1项", more.form().getElementByTag("fees").value)
        more.set("remark", "押一付三，月底前交")
        more.save()
        // Saving finishes MoreActivity; back() then waits for the registration page to be on top
        // again.
        until("more saved") { more.isFinishing }
        back(page, more)
        // 签约信息: today as the signing day unless another is picked, and the contract's type
        page.tap("签约信息", R.id.recycleView)
        val sign = Person.top<SignInfoActivity>()
        sign.set("type", 10)
        sign.save()
        back(page, sign)
        // The type set on SignInfoActivity reaches info.tagId, and rentContainFee holds the single
        // id 22 after the fee pick under 更多.
        assertEquals(10, page.contract()!!.info.tagId)
        assertEquals(listOf(22), page.contract()!!.info.rentContainFee)
        // 紧急联系人: added from the form
        page.tap("紧急联系人", R.id.recycleView)
        val contact = Person.top<EmergencyEditActivity>()
        contact.set("name", "钱父")
        contact.set("phone", "13900000031")
        contact.save()
        back(page, contact)
        assertEquals("钱父-13900000031", page.form().getElementByTag("emergency").value)

        // the deposit is among the bills
        submit(page) { assertTrue(Host.find(it, "text:押金") != null) }
        // the SMS notice of a paper contract keeps its default (ticked) on the sign-code page
        until("the signing page") { Host.topActivity() is BoostFlutterActivity }
        // pageParams carries the SMS flag as the Int 1; a Long or a Boolean would fail this
        // equality.
        assertEquals(1, (Host.topActivity() as BoostFlutterActivity).pageParams["haveSendSms"])
        // Creating adds a contract: the reset test ends with 5 entries, this one with 6.
        assertEquals(6, server.data.getAsJsonArray("contracts").size())
        val held = server.data.getAsJsonArray("contracts").last().asJsonObject
        val day = SimpleDateFormat("yyyy-MM-dd")
        // Dates are formatted in the default time zone; rentStart and rentEnd are cut to their
        // first ten characters (yyyy-MM-dd), while actSginTime must equal today's date exactly and
        // tagId is compared as the string 10.
        assertEquals(listOf("钱多多", "330106199808081239", day.format(start.time), day.format(end.time), day.format(Date()), "押一付三，月底前交", "10"),
            listOf("firstName", "idNum", "rentStart", "rentEnd", "actSginTime", "remark", "tagId").map { held[it].asString.let { v -> if (it.startsWith("rent")) v.take(10) else v } })
        // The third house's first room; its status must read 5 once the contract is created.
        val room = server.data.getAsJsonArray("houses")[2].asJsonObject.getAsJsonArray("rooms")[0].asJsonObject
        assertEquals(5, room["status"].asInt)
    }

    @Test
    fun aContractIsResetFromTheNativePageAFlutterPageOpens() {
        Person.login()
        // 重置合同 of 王强's contract, as the Flutter contract page asks for it
        val page = Person.openNative<TenantContractActivity>("action" to ContractAction.RESET, "bizType" to 2, "houseId" to 3, "roomId" to 32, "contractId" to 9002)
        // The seeded contract's tenant name in firstName shows that the reset form has loaded.
        until("reset form") { page.contract()?.form?.getElementByTag("firstName")?.value == "王强" }
        assertEquals("重置合同(1/2)", page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        // the address of the seeded contract's room heads the form
        assertEquals("文三公寓1幢1单元601B", page.findViewById<RecyclerView>(R.id.recycleView).rows().first().texts().first())
        page.set("preing", Pair(3, "纸质合同"))
        page.set("firstName", "王强强")
        submit(page)
        // first throws if contract 9002 is gone; a reset keeps its id, and the count stays at 5.
        val held = server.data.getAsJsonArray("contracts").map { it.asJsonObject }.first { it["id"].asInt == 9002 }
        assertEquals("王强强", held["firstName"].asString)
        assertEquals(5, server.data.getAsJsonArray("contracts").size())
    }
}
