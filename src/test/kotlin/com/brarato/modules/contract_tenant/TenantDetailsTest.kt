/*
 * Checks the people screens around a tenant contract under Robolectric, using the Contracts
 * helpers to tap, set, save and wait with back(). Co-tenants and emergency contacts each go list
 * screen, edit screen, list screen, and the list is read only after the edit screen has finished
 * and the list is on top again. Screens a Flutter page opens are started by Person.openNative with
 * extras, and their answer is read from the finished activity's result intent via shadowOf; the
 * Xianyu test reads server.data instead.
 */
package com.brarato.modules.contract_tenant

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.Contracts.back
import com.brarato.modules.contract_tenant.Contracts.contract
import com.brarato.modules.contract_tenant.Contracts.form
import com.brarato.modules.contract_tenant.Contracts.register
import com.brarato.modules.contract_tenant.Contracts.row
import com.brarato.modules.contract_tenant.Contracts.save
import com.brarato.modules.contract_tenant.Contracts.set
import com.brarato.modules.contract_tenant.Contracts.tap
import com.brarato.modules.contract_tenant.activity.EmergencyActivity
import com.brarato.modules.contract_tenant.activity.EmergencyEditActivity
import com.brarato.modules.contract_tenant.activity.EmployeesActivity
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.activity.MatesEditActivity
import com.brarato.modules.contract_tenant.activity.XianyuRuleActivity
import com.brarato.modules.contract_tenant.bean.Emergency
import com.brarato.service.entity.bean.BaseBean
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.until
import com.brarato.ui.form.lastToast
import com.google.gson.Gson
import com.idlefish.flutterboost.FlutterBoost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** The people of a tenant's contract: co-tenants, emergency contacts, the employee picker; the Xianyu label. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class TenantDetailsTest : AppCase() {

    /**
     * Each row needs a nameTxt view; a row without one throws when its text is read.
     */
    private fun RecyclerView.names() = rows().map { it.findViewById<TextView>(R.id.nameTxt).text.toString() }

    @Test
    fun aCoTenantIsAddedToTheRegistrationAndANamelessOneRefused() {
        val tenant = register()
        tenant.tap("入住人", R.id.recycleView)
        val mates = Person.top<MatesActivity>()
        // A bare RoboMenuItem is passed as the toolbar action; here it opens MatesEditActivity.
        mates.onOptionsItemSelected(RoboMenuItem())
        val edit = Person.top<MatesEditActivity>()
        assertEquals("添加入住人", edit.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        edit.save()
        // An empty name is refused with this toast, and the screen stays open for the next try.
        assertEquals("请输入姓名", lastToast())
        edit.set("name", "钱小多")
        edit.save()
        until("co-tenant saved") { edit.isFinishing }
        back(mates, edit)
        val list = mates.findViewById<RecyclerView>(R.id.recyclerView)
        until("co-tenant added") { list.rows().isNotEmpty() }
        // The gender 男 is shown although only the name was set.
        assertEquals(listOf("钱小多 (男)"), list.names())
        mates.save()
        until("co-tenants saved") { mates.isFinishing }
        back(tenant, mates)
        // After one co-tenant the registration row reads 2人, and the names go to mate.fmSignList.
        assertEquals("2人", tenant.form().getElementByTag("mates").value)
        assertEquals(listOf("钱小多"), tenant.contract()!!.mate.fmSignList!!.map { it.firstName })
    }

    @Test
    fun emergencyContactsAreListedEditedAndAddedOnTheNativePageAFlutterPageOpens() {
        Person.login()
        // The data extra is the JSON list of contacts that the Flutter page hands over; here one
        // contact with phone, name and relation 父母.
        val page = Person.openNative<EmergencyActivity>("data" to Gson().toJson(listOf(Emergency("13900000031", "钱父", "父母", 1))))
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("钱父 (父母)"), list.names())
        // a contact's phone opens it
        assertTrue(Host.click(page.row("钱父 (父母)")!!.findViewById(R.id.phoneTxt)))
        val edit = Person.top<EmergencyEditActivity>()
        // set needs the name element to exist, so the test waits for the form to be built first.
        until("relations") { edit.form().getElementByTag("name") != null }
        edit.set("name", "钱母")
        edit.set("relations", BaseBean(2, "配偶"))
        edit.save()
        back(page, edit)
        assertEquals(listOf("钱母 (配偶)"), list.names())
        page.onOptionsItemSelected(RoboMenuItem())
        val add = Person.top<EmergencyEditActivity>()
        until("relations") { add.form().getElementByTag("name") != null }
        add.set("name", "钱兄")
        add.set("phone", "13900000032")
        add.save()
        back(page, add)
        // A contact saved without a relation is listed as 亲属.
        assertEquals(listOf("钱母 (配偶)", "钱兄 (亲属)"), list.names())
        page.save()
        assertTrue(page.isFinishing)
        val held = Gson().fromJson(shadowOf(page).resultIntent.getStringExtra("data"), Array<Emergency>::class.java)
        // The result pairs each phone with its relationship id: the edited relation BaseBean(2,
        // 配偶) gives 2, and the default gives 25.
        assertEquals(listOf("13900000031" to 2, "13900000032" to 25), held.map { it.contactMobile1 to it.contactRelationship1 })
    }

    @Test
    fun theEmployeePickerHandsTheOneSearchedForToTheFlutterPage() {
        Person.login()
        val page = Person.openNative<EmployeesActivity>("name" to "签约人")
        assertEquals("签约人", page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        val employee = UserManager.getInstance().employees.last()
        page.onOptionsItemSelected(RoboMenuItem())
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Searching by the last employee's userName must list exactly that one name after 200 ms.
        pop.findViewById<EditText>(R.id.editText).setText(employee.userName)
        Host.settle(200)
        val found = pop.findViewById<RecyclerView>(R.id.recyclerView).rows()
        assertEquals(listOf(employee.userName), found.map { it.findViewById<TextView>(R.id.textView).text.toString() })
        found[0].performClick()
        assertTrue(page.isFinishing)
        val result = shadowOf(page).resultIntent.getSerializableExtra(FlutterBoost.RESULT_KEY) as Map<*, *>
        // The result map's json holds the id and then the name; the string must match exactly.
        assertEquals("{\"id\":${employee.employeeId},\"name\":\"${employee.userName}\"}", result["json"])
    }

    @Test
    fun theXianyuLabelIsAppliedForOnceUntilReviewed() {
        Person.login()
        // Each apply opens a fresh rule page with checkStatus 0, so the second attempt is judged
        // on what the server already holds.
        fun apply(): XianyuRuleActivity {
            val rule = Person.openNative<XianyuRuleActivity>("checkStatus" to 0, "effectiveDays" to 0)
            assertTrue(rule.findViewById<View>(R.id.tvApply).performClick())
            Host.settle(200)
            assertTrue(Host.click(Host.find(rule, "text:申请")!!))
            Host.settle(500)
            return rule
        }
        val first = apply()
        until("applied") { Host.find(first, "text:申请成功") != null }
        // The first application sets the server's onlineSign checkStatus to 1.
        assertEquals(1, server.data.getAsJsonObject("onlineSign")["checkStatus"].asInt)
        val again = apply()
        until("refused") { Host.find(again, "text:申请失败") != null && Host.find(again, "text:已提交申请，请等待审核") != null }
    }
}
