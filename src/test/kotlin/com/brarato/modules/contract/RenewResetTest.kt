/*
 * Opens the renewal and reset pages of owner contract 9005 and checks what they write to the test
 * server. Each test waits through contractForm until the loaded price is in, changes fields with
 * Form.set and submits. It then reads the contracts array. A renewal adds a contract that points
 * back at 9005, while a reset changes 9005 in place and leaves the count at five. The opened page
 * is kept so leavePage can unregister it from EventBus.
 */
package com.brarato.modules.contract

import android.app.Activity
import android.view.View
import com.brarato.R
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract.ui.activity.PreViewBillActivity
import com.brarato.modules.contract.ui.activity.RenewalContractActivity
import com.brarato.modules.contract.ui.activity.ResetOwnerActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.until
import com.brarato.ui.form.lastToast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Locale

/** The owner contract 9005 renewed and reset, as the Flutter contract detail opens these pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class RenewResetTest : AppCase() {

    /**
     * Used both to check the form's loaded dates and to parse the new end date set on the form.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * Holds the page under test for leavePage; it is typed Any because the two tests open
     * different Activity types.
     */
    private var opened: Any? = null

    @After
    fun leavePage() {
        leave(opened)
    }

    private fun contracts() = server.data.getAsJsonArray("contracts").map { it.asJsonObject }
    /**
     * Reads the live server data, so it sees what a submit changed; first throws when no contract
     * has the id.
     */
    private fun contract(id: Int): JsonObject = contracts().first { it["id"].asInt == id }

    /** The text the form's row titled [title] shows. */
    private fun Activity.row(title: String) = findViewById<RecyclerView>(R.id.recyclerView).rows().map { it.texts() }.first { it.firstOrNull() == title }[1]

    @Test
    fun anOwnerContractIsRenewedFromTheDayAfterItEnds() {
        Person.login()
        val page = Person.openNative<RenewalContractActivity>("contractId" to 9005).also { opened = it }
        // Ready once price has a value, which means the loaded contract has been put into the
        // form.
        val form = page.contractForm { it.getElementByTag("price")?.value != null }
        val rent = form.getElementByTag("RENT")!!.value as DoubleDate
        assertEquals("2029-01-01", day.format(rent.startDate))
        assertEquals(5200f, form.getElementByTag("price")!!.value)
        // Keeps the loaded start, the day after the old contract ends, and sets an end two years
        // later.
        form.set("RENT", DoubleDate(rent.startDate, day.parse("2030-12-31")))
        form.set("price", 6800f)
        // 预览账单: the bills of the renewal, every 3 months of the two years after the deposit
        page.click("预览账单")
        val preview = Person.top<PreViewBillActivity>()
        val bills = preview.findViewById<RecyclerView>(R.id.recyclerView)
        // Ten rows are expected: the 付款账单 header, the deposit, and eight three-month periods
        // across the two years (1 + 1 + 8).
        until("bills") { bills.rows().size == 10 }
        assertEquals(listOf("付款账单", "押金", "第1期"), bills.rows().take(3).map { it.texts().first() })
        // Finished directly so that the renewal page is on top again for btnNext.
        preview.finish()
        page.findViewById<View>(R.id.btnNext).performClick()
        until("renewed") { contracts().size == 6 }
        val renewed = contracts().last()
        assertEquals(listOf("9005", "2029-01-01", "2030-12-31", "6800.0", "5"),
            listOf("parentId", "rentStart", "rentEnd", "price", "billType").map { renewed[it].asString })
        // The renewal also updates the old contract, whose status is expected to be 2.
        assertEquals(2, contract(9005)["status"].asInt)
        until("done") { dialogTexts().contains("合同续租成功") }
    }

    @Test
    fun anOwnerContractIsResetInPlaceWithTheOwnersPapersAndMoreInfo() {
        Person.login()
        val page = Person.openNative<ResetOwnerActivity>("contractId" to 9005).also { opened = it }
        // Uses the same readiness test as the renewal: a price value means the contract has
        // loaded.
        val form = page.contractForm { it.getElementByTag("price")?.value != null }
        assertEquals(listOf("赵敏", "13900000015"), listOf("firstName", "phone").map { form.getElementByTag(it)!!.value })
        form.set("firstName", "赵敏敏")
        form.set("price", 5500f)
        // 证件信息: the row shows the loaded type and number; a wrong one refused, a right one taken back to the form
        assertEquals("身份证 330106197505055675", page.row("证件信息"))
        page.click("证件信息")
        val papers = page.contractForm { it.getElementByTag("idNum") != null }
        assertEquals("330106197505055675", papers.getElementByTag("idNum")!!.value)
        // A number changed only in its last character; the page refuses it with a toast and stays
        // on the papers form.
        papers.set("idNum", "330106197505055670")
        page.click("完成")
        assertEquals("您输入的身份证号有误，请核对后重新输入", lastToast())
        papers.set("idNum", "330106198001011235")
        // A valid number closes the papers form and returns to the main form, which the next wait
        // checks for.
        page.click("完成")
        // 更多信息: the owner's company
        page.contractForm { it.getElementByTag("price") != null }
        // Tapped only after the main form is back, so the tap reaches the main form's 更多信息 row.
        page.click("更多信息")
        page.contractForm { it.getElementByTag("company") != null }.set("company", "西溪物业")
        page.click("完成")
        // Waiting for price again confirms that the more-info form has closed before its row is
        // read.
        page.contractForm { it.getElementByTag("price") != null }
        assertEquals("中国 西溪物业", page.row("更多信息"))
        page.click("提交")
        // The price reaching 5500 marks the reset as saved; the count staying at five shows that
        // no new contract was made.
        until("reset") { contract(9005)["price"].asDouble == 5500.0 }
        assertEquals(5, contracts().size)
        // its 支付时间 kept: 每月固定日 (type 1), the 15th
        assertEquals(listOf("赵敏敏", "330106198001011235", "西溪物业", "1", "15"), listOf("firstName", "idNum", "company", "advanceType", "advance").map { contract(9005)[it].asString })
        until("done") { dialogTexts().contains("重置成功") }
    }
}
