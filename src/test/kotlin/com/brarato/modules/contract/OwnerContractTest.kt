/*
 * Creates an owner contract from start to finish. A house is found through SearchHouseActivity,
 * and the OwnerActivity form is filled through contractForm and Form.set. The bills step ticks a
 * paid period and attaches its proof, and the saved contract is then checked in server.data. The
 * page is kept in the page field so leavePage can unregister it from EventBus after the test. The
 * top helper tells the fragment steps apart.
 */
package com.brarato.modules.contract

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract.ui.activity.OwnerActivity
import com.brarato.modules.contract.ui.fragment.create.AddBillProofFragment
import com.brarato.modules.contract.ui.fragment.create.PaidByBillFragment
import com.brarato.modules.house.ui.activity.SearchHouseActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** An owner's contract (业主合同) for a house found by the house search (searchType 3, as the Flutter pages open it). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class OwnerContractTest : AppCase() {

    /**
     * Set once the owner page is on top; it stays null if a test fails before that, and leave
     * skips nulls.
     */
    private var page: Activity? = null

    @After
    fun leavePage() {
        leave(page)
    }

    /** Logs in, searches house 1101 for [searchType] and picks it. */
    private fun pick(searchType: Int) {
        Person.login()
        val search = Person.openNative<SearchHouseActivity>("searchType" to searchType)
        search.findViewById<SearchView>(R.id.searchView).setQuery("1101", false)
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        // The query is expected to match exactly one row, so the first child is the house searched
        // for.
        until("found house") { list.childCount == 1 }
        list.getChildAt(0).performClick()
    }

    @Test
    fun anOwnerContractIsCreatedWithTheBillsPaidAndTheirProof() {
        pick(3)
        val owner = Person.top<OwnerActivity>().also { page = it }
        // Waits for the firstName element because the form's elements are built after the page
        // opens.
        val form = owner.contractForm { it.getElementByTag("firstName") != null }
        Host.settle(500)
        // the house's handover defaults are answered: no error shows
        assertEquals(0, ShadowToast.shownToastCount())
        val start = Calendar.getInstance()
        // A one-year term ending on the day before the same date a year on; a term starting on the
        // 10th of a month ends on the 9th of that month the next year.
        val end = (start.clone() as Calendar).apply { add(Calendar.YEAR, 1); add(Calendar.DATE, -1) }
        form.set("firstName", "孙丽")
        form.set("phone", "13900000021")
        form.set("RENT", DoubleDate(start.time, end.time))
        form.set("price", 4800f)
        owner.findViewById<View>(R.id.btnNext).performClick()
        // 已付款，无需记录 (the default): the bills the contract makes, to tick those already paid
        until("bills") { owner.top() is PaidByBillFragment && owner.top()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).rows().size > 2 }
        val bills = owner.top()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Taps the row titled 第2期 to tick it as paid; rows with no titleTxt never match because of
        // the safe call.
        bills.rows().first { it.findViewById<TextView>(R.id.titleTxt)?.text == "第2期" }.performClick()
        owner.click("添加凭证")
        until("proof") { owner.top() is AddBillProofFragment }
        Host.settle(300)
        owner.top()!!.requireView().findViewById<View>(R.id.btn_next).performClick()
        until("back to the bills") { owner.top() is PaidByBillFragment }
        owner.click("确定并创建")
        // The count reaching 6 is what marks the new contract as saved.
        until("contract created") { server.data.getAsJsonArray("contracts").size() == 6 }
        val held = server.data.getAsJsonArray("contracts").last().asJsonObject
        // the deposit is row 1, so the second period paid is paid = 3
        assertEquals(listOf("5", "2", "孙丽", "13900000021", "4800.0", "3", "3.0"),
            listOf("billType", "houseId", "firstName", "mobilePhone", "price", "paidType", "paid").map { held[it].asString })
        until("created") { dialogTexts().contains("合同创建成功") }
    }

    /**
     * Returns the visible top fragment of the owner page, which tells the bills step from the
     * proof step; the cast throws for any other Activity.
     */
    private fun Activity.top() = (this as OwnerActivity).supportFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }
}
