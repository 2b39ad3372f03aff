package com.brarato.modules.contract_tenant

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ff.FaradayPlatform
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.activity.ContainFeeActivity
import com.brarato.modules.contract_tenant.activity.EmergencyActivity
import com.brarato.modules.contract_tenant.activity.EmergencyEditActivity
import com.brarato.modules.contract_tenant.activity.EmployeesActivity
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.activity.MatesEditActivity
import com.brarato.modules.contract_tenant.activity.MoreActivity
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.activity.XianyuRuleActivity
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
import com.idlefish.flutterboost.FlutterBoost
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
import org.robolectric.fakes.RoboMenuItem

/** The people of a tenant's contract: co-tenants, the employee picker; the Xianyu label. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class TenantDetailsTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what + ": " + runCatching { lastToast() }.getOrNull(), Host.settleUntil(done = done))

    private fun login(): Activity {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") {
            Host.topActivity() is MainActivity && UserManager.getInstance().preference != null && UserManager.getInstance().employees.isNotEmpty()
        }
        return Host.topActivity()!!
    }

    /** Hands [child]'s result to [parent], as Android does when it finishes. */
    private fun back(parent: Activity, child: Activity) {
        runCatching { shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent) }
        Host.settle(200)
    }

    private lateinit var tenant: Activity

    /** The registration of room A of 文三公寓 (house 3, room 31). */
    private fun register(): BaseContractForm {
        ContractAction.create(login(), 2, 3, 31, address = "文三公寓601-A")
        settleUntil("registration form") { (Host.topActivity() as? TenantContractActivity)?.let { contract(it) }?.form != null }
        tenant = Host.topActivity()!!
        return contract(Host.topActivity() as TenantContractActivity)!!
    }

    private fun contract(page: TenantContractActivity) =
        TenantContractActivity::class.java.getDeclaredField("form").apply { isAccessible = true }.get(page) as BaseContractForm?

    /** Taps an action row of the registration (its action runs on a tap of its value). */
    @Suppress("UNCHECKED_CAST")
    private fun open(form: BaseContractForm, tag: String): ActionElement = open(form.form.getElementByTag(tag) as ActionElement)

    @Suppress("UNCHECKED_CAST")
    private fun open(element: ActionElement): ActionElement {
        (ActionElement::class.java.getDeclaredField("action").apply { isAccessible = true }.get(element) as (ActionElement) -> Unit)(element)
        Host.settle(300)
        return element
    }

    /** The form of a plain form screen. */
    private fun Activity.form(): Form = javaClass.declaredFields.first { it.name == "form" || it.name == "form\$delegate" }
        .apply { isAccessible = true }.get(this).let { if (it is Lazy<*>) it.value else it } as Form

    @Suppress("UNCHECKED_CAST")
    private fun Activity.set(tag: String, value: Any?) = (form().getElementByTag(tag) as Element<Any?>).setValue(value)

    private fun save(page: Activity) {
        assertTrue(page.findViewById<View>(R.id.saveBtn).performClick())
        Host.settle(300)
    }

    private fun rows(page: Activity): List<View> {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun aCoTenantIsAddedToTheRegistrationAndANamelessOneRefused() {
        val contract = register()
        val element = open(contract, "mates")
        settleUntil("co-tenants") { Host.topActivity() is MatesActivity }
        val mates = Host.topActivity() as MatesActivity
        mates.onOptionsItemSelected(RoboMenuItem())
        settleUntil("add co-tenant") { Host.topActivity() is MatesEditActivity }
        val edit = Host.topActivity() as MatesEditActivity
        assertEquals("添加入住人", edit.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        save(edit)
        assertEquals("请输入姓名", lastToast())
        edit.set("name", "钱小多")
        save(edit)
        settleUntil("co-tenant saved") { edit.isFinishing }
        back(mates, edit)
        settleUntil("co-tenant added") { rows(mates).isNotEmpty() }
        assertEquals(listOf("钱小多 (男)"), rows(mates).map { it.findViewById<TextView>(R.id.nameTxt).text.toString() })
        save(mates)
        settleUntil("co-tenants saved") { mates.isFinishing }
        back(tenant, mates)
        assertEquals("2人", element.value)
        assertEquals(listOf("钱小多"), contract.mate.fmSignList!!.map { it.firstName })
    }

    @Test
    fun theEmployeePickerHandsItsPickToTheFlutterPage() {
        val main = login()
        main.startActivity(FaradayPlatform.intentFor(main, "native://com.brarato.modules.contract_tenant.activity.EmployeesActivity", mapOf("name" to "签约人"))!!)
        settleUntil("employees") { Host.topActivity() is EmployeesActivity }
        val page = Host.topActivity() as EmployeesActivity
        assertEquals("签约人", page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        val employee = UserManager.getInstance().employees.first()
        rows(page).map { it.findViewById<TextView>(R.id.estateTxt) }.first { it?.text?.toString() == employee.userName }.performClick()
        assertTrue(page.isFinishing)
        val result = shadowOf(page).resultIntent.getSerializableExtra(FlutterBoost.RESULT_KEY) as Map<*, *>
        assertEquals("{\"id\":${employee.employeeId},\"name\":\"${employee.userName}\"}", result["json"])
    }

    @Test
    fun theXianyuLabelIsAppliedForOnceUntilReviewed() {
        val main = login()
        fun apply(): XianyuRuleActivity {
            main.startActivity(FaradayPlatform.intentFor(main, "native://com.brarato.modules.contract_tenant.activity.XianyuRuleActivity",
                mapOf("checkStatus" to 0, "effectiveDays" to 0))!!)
            settleUntil("rule") { Host.topActivity() is XianyuRuleActivity }
            val rule = Host.topActivity() as XianyuRuleActivity
            assertTrue(rule.findViewById<View>(R.id.tvApply).performClick())
            Host.settle(200)
            assertTrue(Host.click(Host.find(rule, "text:申请")!!))
            Host.settle(500)
            return rule
        }
        val first = apply()
        settleUntil("applied") { Host.find(first, "text:申请成功") != null }
        assertEquals(1, server.data.getAsJsonObject("onlineSign")["checkStatus"].asInt)
        val again = apply()
        settleUntil("refused") { Host.find(again, "text:申请失败") != null && Host.find(again, "text:已提交申请，请等待审核") != null }
    }
}
