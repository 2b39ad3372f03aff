package com.brarato.modules.contract

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ff.FaradayPlatform
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract.ui.activity.OwnerActivity
import com.brarato.modules.contract.ui.fragment.create.BaseContractFragment
import com.brarato.modules.house.ui.activity.SearchHouseActivity
import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/** An owner's contract (业主合同): the house is found by the house search, as the Flutter pages open it, and handed on to the create form. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class OwnerContractTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    private fun login(): FragmentActivity {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
        return Host.topActivity() as FragmentActivity
    }

    private fun FragmentActivity.contractForm(): Form? =
        supportFragmentManager.fragments.filterIsInstance<BaseContractFragment>().lastOrNull()?.takeIf { it.view != null }?.form

    @Suppress("UNCHECKED_CAST")
    private fun Form.set(tag: String, value: Any?) = (getElementByTag(tag) as Element<Any?>).setValue(value)

    @Test
    fun aHouseFoundBySearchGetsAnOwnerContract() {
        val main = login()
        main.startActivity(FaradayPlatform.intentFor(main, "native://com.brarato.modules.house.ui.activity.SearchHouseActivity", mapOf("searchType" to 3))!!)
        settleUntil("house search") { Host.topActivity() is SearchHouseActivity }
        val search = Host.topActivity() as SearchHouseActivity
        search.findViewById<SearchView>(R.id.searchView).setQuery("1101", false)
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        settleUntil("found house") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        settleUntil("owner form") { (Host.topActivity() as? OwnerActivity)?.contractForm()?.getElementByTag("firstName") != null }
        val page = Host.topActivity() as OwnerActivity
        val form = page.contractForm()!!
        val start = Calendar.getInstance()
        val end = (start.clone() as Calendar).apply { add(Calendar.YEAR, 2); add(Calendar.DATE, -1) }
        form.set("firstName", "孙丽")
        form.set("phone", "13900000021")
        form.set("RENT", DoubleDate(start.time, end.time))
        form.set("price", 4800f)
        if (form.getElementByTag("paidType") != null) form.set("paidType", 1)
        page.findViewById<View>(R.id.btnNext).performClick()
        settleUntil("contract created") { server.data.getAsJsonArray("contracts").size() == 6 }
        val held = server.data.getAsJsonArray("contracts").last().asJsonObject
        assertEquals(listOf("5", "2", "孙丽", "13900000021", "4800.0"),
            listOf("billType", "houseId", "firstName", "mobilePhone", "price").map { held[it].asString })
    }
}
