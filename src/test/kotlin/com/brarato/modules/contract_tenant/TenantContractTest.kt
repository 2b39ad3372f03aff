package com.brarato.modules.contract_tenant

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ff.FaradayPlatform
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.contract_tenant.activity.ViewBillActivity
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import com.brarato.ui.form.lastToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar

/** A tenant's contract (租客登记) for a vacant room, as the house pages start it (ContractAction.create). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class TenantContractTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    /** Logs in and starts the registration for room A of 文三公寓 (house 3, room 31, vacant). */
    private fun register(): TenantContractActivity {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
        ContractAction.create(Host.topActivity()!!, 2, 3, 31, address = "文三公寓601-A")
        settleUntil("registration form") { (Host.topActivity() as? TenantContractActivity)?.form() != null }
        return Host.topActivity() as TenantContractActivity
    }

    /** The screen's contract form. */
    private fun TenantContractActivity.form(): Form? =
        (TenantContractActivity::class.java.getDeclaredField("form").apply { isAccessible = true }.get(this) as BaseContractForm?)?.form

    @Suppress("UNCHECKED_CAST")
    private fun Form.set(tag: String, value: Any?) = (getElementByTag(tag) as Element<Any?>).setValue(value)

    private fun next(page: TenantContractActivity) {
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        Host.settle(300)
    }

    @Test
    fun aTenantWithoutANameIsRefusedWithItsMessage() {
        val page = register()
        assertEquals("租客登记(1/2)", page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        assertEquals("下一步:账单", page.findViewById<TextView>(R.id.nextBtn).text.toString())
        next(page)
        assertEquals("承租人姓名有误，请重新输入", lastToast())
        assertTrue(Host.topActivity() is TenantContractActivity)
    }

    @Test
    fun aRegisteredTenantsContractIsCreatedFromItsBillsAndLetsTheRoom() {
        val page = register()
        val form = page.form()!!
        val start = Calendar.getInstance()
        val end = (start.clone() as Calendar).apply { add(Calendar.MONTH, 6); add(Calendar.DATE, -1) }
        form.set("preing", Pair(3, "纸质合同"))
        form.set("firstName", "钱多多")
        form.set("idNum", "330106199808081239")
        form.set("rentDuration", DoubleDate(start.time, end.time))
        next(page)
        settleUntil("bill preview") { Host.topActivity() is ViewBillActivity }
        val bills = Host.topActivity() as ViewBillActivity
        // six months paid every month at the room's 1800 yuan, after its deposit
        settleUntil("bills loaded") { bills.findViewById<TextView>(R.id.tx_total_price).text.isNotEmpty() }
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        settleUntil("contract created") { server.data.getAsJsonArray("contracts").size() == 6 }
        val held = server.data.getAsJsonArray("contracts").last().asJsonObject
        val day = SimpleDateFormat("yyyy-MM-dd")
        assertEquals(listOf("钱多多", "330106199808081239", day.format(start.time), day.format(end.time)),
            listOf("firstName", "idNum", "rentStart", "rentEnd").map { held[it].asString.let { v -> if (it.startsWith("rent")) v.take(10) else v } })
        val room = server.data.getAsJsonArray("houses")[2].asJsonObject.getAsJsonArray("rooms")[0].asJsonObject
        assertEquals(5, room["status"].asInt)
        settleUntil("bill preview closed") { bills.isFinishing }
    }

    @Test
    fun aContractIsResetFromTheNativePageAFlutterPageOpens() {
        register().finish()
        // 重置合同 of 王强's contract, as the Flutter contract page asks for it
        val main = Host.topActivity()!!
        main.startActivity(FaradayPlatform.intentFor(main, "native://com.brarato.modules.contract_tenant.activity.TenantContractActivity",
            mapOf("action" to ContractAction.RESET, "bizType" to 2, "houseId" to 3, "roomId" to 32, "contractId" to 9002))!!)
        settleUntil("reset form") { (Host.topActivity() as? TenantContractActivity)?.form()?.getElementByTag("firstName")?.value == "王强" }
        val page = Host.topActivity() as TenantContractActivity
        assertEquals("重置合同(1/2)", page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        page.form()!!.set("preing", Pair(3, "纸质合同"))
        page.form()!!.set("firstName", "王强强")
        next(page)
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { Host.topActivity() is ViewBillActivity })
        val bills = Host.topActivity() as ViewBillActivity
        settleUntil("bills loaded") { bills.findViewById<TextView>(R.id.tx_total_price).text.isNotEmpty() }
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        val held = { server.data.getAsJsonArray("contracts").map { it.asJsonObject }.first { it["id"].asInt == 9002 } }
        settleUntil("contract reset") { held()["firstName"].asString == "王强强" }
        assertEquals(5, server.data.getAsJsonArray("contracts").size())
    }
}
