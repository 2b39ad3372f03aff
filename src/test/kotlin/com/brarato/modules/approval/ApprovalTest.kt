/*
 * Drives the contract approval screen and the meter bill approval list under Robolectric, against
 * the backend that BillCase supplies. The first test opens the approval screen from the
 * quick-entry menu and moves its ViewPager through three tabs. For each tab it finds the fragment
 * by index, waits for rows and keeps the first word of each row. The second test reaches the meter
 * list from the check-result screen's 去审批 button, ticks one waiting bill and passes it. It then
 * checks the statuses stored on the server and which rows still show a tick box.
 */
package com.brarato.modules.approval

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity
import com.brarato.modules.approval.ui.activity.ContactApprovalActivity
import com.brarato.modules.approval.ui.fragment.ContractApprovalFragment
import com.brarato.modules.billcenter.BillCase
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Contract approvals from the quick-entry menu, by status tab; meter bills waiting, passed as ticked. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class ApprovalTest : BillCase() {

    /** The texts of each row of the list in [page]. */
    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView).rows().map { it.texts().joinToString(" ") }

    @Test
    fun eachTabOfTheContractApprovalsListsTheReviewsInItsStatus() {
        val approvals = Person.openMenu<ContactApprovalActivity>("合同审批")
        val pager = approvals.findViewById<ViewPager>(R.id.viewPager)
        // Tabs are visited in order 0, 1, 2, so seen holds one list of names per tab in tab order.
        val seen = (0..2).map { tab ->
            pager.currentItem = tab
            // Changing currentItem alone does not draw the new page, so the test settles first to
            // let the pager attach and show that tab's fragment before its view is read.
            Host.settle(300)
            // The tab number is also used as the index into the fragment list, so this relies on
            // the fragment manager holding the ContractApprovalFragment pages in tab order.
            val page = approvals.supportFragmentManager.fragments.filterIsInstance<ContractApprovalFragment>()[tab].requireView()
            Person.until("tab $tab") { rows(page).isNotEmpty() }
            // Row texts are joined by spaces, so the part before the first space is the row's
            // first text: a row starting "王芳 ..." gives "王芳".
            rows(page).map { it.substringBefore(" ") }
        }
        assertEquals(listOf(listOf("王芳"), listOf("赵强"), listOf("姓名未填")), seen)
    }

    @Test
    fun meterBillsWaitingOfferTheirTickBoxAndThoseTickedArePassed() {
        Person.login()
        // where a submitted reading leaves the reader
        MeterCheckResultActivity.actionStart(Host.topActivity()!!, true)
        Person.top<MeterCheckResultActivity>().click("去审批")
        val meters = Person.top<ApprovalMeterActivity>()
        val list = meters.findViewById<RecyclerView>(R.id.recyclerView)
        val boxes = { list.rows().map { it.findViewById<View>(R.id.rl_choice).isShown } }
        // Tick boxes are read only after all four bills are listed, because the list fills in
        // after the screen opens.
        Person.until("meter bills") { list.rows().size == 4 }
        // 501 to 503 wait (2), 504 has passed (1)
        assertEquals(listOf(true, true, true, false), boxes())
        val pass = meters.findViewById<View>(R.id.btnPass)
        assertFalse(pass.isEnabled)
        list.rows()[0].findViewById<View>(R.id.rl_choice).performClick()
        // The pass button's label counts the ticked rows, so one tick reads 审批通过(1).
        assertEquals("审批通过(1)", meters.window.decorView.texts().first { it.startsWith("审批通过") })
        pass.performClick()
        // Reads billStatus from every costApprovals entry in server order, which is also the
        // list's row order.
        val status = { server.data.getAsJsonArray("costApprovals").map { it.asJsonObject["billStatus"].asInt } }
        // Only the ticked first bill moves from 2 to 1, so [2, 2, 2, 1] becomes [1, 2, 2, 1] and
        // the two unticked waiting bills stay as they were.
        Person.until("passed") { status() == listOf(1, 2, 2, 1) }
        Person.until("its box gone") { boxes() == listOf(false, true, true, false) }
        // With the only ticked bill passed, nothing is ticked any more, so the button is disabled
        // again.
        assertFalse(pass.isEnabled)
    }
}
