package com.brarato.modules.contract_tenant

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ff.FaradayPlatform
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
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
import com.brarato.service.image.ServerImage
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The actions of TenantContractActivity that the Flutter contract and booking pages start: renew, sign a booking, modify, sign from YFX. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class ContractActionsTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what + ": " + runCatching { lastToast() }.getOrNull(), Host.settleUntil(done = done))

    private fun held(name: String, id: Int): JsonObject = server.data.getAsJsonArray(name).map { it.asJsonObject }.first { it["id"].asInt == id }

    private fun TenantContractActivity.contract() = TenantContractActivity::class.java.getDeclaredField("form").apply { isAccessible = true }.get(this) as BaseContractForm?

    private fun TenantContractActivity.form(): Form? = contract()?.form

    @Suppress("UNCHECKED_CAST")
    private fun Form.set(tag: String, value: Any?) = (getElementByTag(tag) as Element<Any?>).setValue(value)

    /** Logs in, opens the contract page with [params] as a Flutter page would, waits for [name]'s data, and submits it through its bills. */
    private fun submit(params: Map<String, Any>, title: String, name: String, edit: Form.() -> Unit = {}, ready: BaseContractForm.() -> Unit = {}) {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
        val main = Host.topActivity()!!
        main.startActivity(FaradayPlatform.intentFor(main, "native://com.brarato.modules.contract_tenant.activity.TenantContractActivity", params)!!)
        settleUntil("$name's form") { (Host.topActivity() as? TenantContractActivity)?.let { it.form() != null && it.contract()!!.mate.firstName == name } == true }
        val page = Host.topActivity() as TenantContractActivity
        assertEquals(title, page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        if (page.form()!!.getElementByTag("preing") != null) page.form()!!.set("preing", Pair(3, "纸质合同"))
        page.form()!!.edit()
        page.contract()!!.ready()
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { Host.topActivity() is ViewBillActivity })
        val bills = Host.topActivity() as ViewBillActivity
        settleUntil("bills loaded") { bills.findViewById<TextView>(R.id.tx_total_price).text.isNotEmpty() }
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { bills.isFinishing || Host.find(bills, "text:修改成功！") != null })
    }

    @Test
    fun aContractIsRenewedAsANewContractAfterTheOldOne() {
        submit(mapOf("action" to ContractAction.RENEW, "bizType" to 2, "houseId" to 3, "roomId" to 32, "contractId" to 9002, "binding" to 0), "续租合同(1/2)", "王强")
        val renewal = server.data.getAsJsonArray("contracts").last().asJsonObject
        assertEquals(listOf(9002, 5), listOf(renewal["parentId"].asInt, renewal["tagId"].asInt))
        assertEquals(2, held("contracts", 9002)["status"].asInt)
    }

    @Test
    fun aBookingIsSignedIntoAContract() {
        submit(mapOf("action" to ContractAction.RESERVE, "bizType" to 2, "houseId" to 3, "roomId" to 31, "contractId" to 8001), "租客登记(1/2)", "孙悦")
        assertEquals(4, held("bookings", 8001)["status"].asInt)
        assertEquals("孙悦", server.data.getAsJsonArray("contracts").last().asJsonObject["firstName"].asString)
    }

    @Test
    fun aContractIsModified() {
        submit(mapOf("action" to ContractAction.MODIFY, "bizType" to 2, "houseId" to 4, "roomId" to 41, "contractId" to 9003, "modifyFlag" to 1), "修改合同(1/2)", "刘洋", edit = { set("firstName", "刘洋洋") })
        assertEquals("刘洋洋", held("contracts", 9003)["firstName"].asString)
    }

    @Test
    fun aYFXBookingIsSignedIntoAContract() {
        submit(mapOf("action" to ContractAction.YFX, "bizType" to 2, "houseId" to 4, "roomId" to 42, "bookingId" to 8002), "租客登记(1/2)", "周航", ready = {
            // an online contract wants the tenant's ID photo first; then it is there, as 更多信息 hands it back
            assertTrue((Host.topActivity() as TenantContractActivity).findViewById<View>(R.id.nextBtn).performClick())
            assertEquals("请上传证件照片", lastToast())
            mate.certifsImages = mutableListOf(ServerImage("jpg", "id_front", "身份证正面"))
        })
        assertEquals(4, held("bookings", 8002)["status"].asInt)
        assertEquals("周航", server.data.getAsJsonArray("contracts").last().asJsonObject["firstName"].asString)
    }
}
