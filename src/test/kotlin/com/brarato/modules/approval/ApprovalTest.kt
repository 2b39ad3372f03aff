package com.brarato.modules.approval

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity
import com.brarato.modules.approval.ui.activity.ContactApprovalActivity
import com.brarato.modules.approval.ui.fragment.ContractApprovalFragment
import com.brarato.modules.billcenter.BillCase
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Contract approvals from the quick-entry menu, by status tab; meter bills passed together. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class ApprovalTest : BillCase() {

    /** The rows of the list in [page] (the shown one of a pager, or the screen). */
    private fun rows(page: View): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).texts().joinToString(" ") }
    }

    @Test
    fun eachTabOfTheContractApprovalsListsTheReviewsInItsStatus() {
        val main = Host.topActivity() as MainActivity
        main.findViewById<View>(R.id.tabMenu).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertTrue(menu.withText("合同审批")!!.performClick())
        val approvals = top<ContactApprovalActivity>()
        val pager = approvals.findViewById<ViewPager>(R.id.viewPager)
        val seen = (0..2).map { tab ->
            pager.currentItem = tab
            Host.settle(300)
            val page = approvals.supportFragmentManager.fragments.filterIsInstance<ContractApprovalFragment>()[tab].requireView()
            until("tab $tab") { rows(page).isNotEmpty() }
            rows(page).map { it.substringBefore(" ") }
        }
        assertEquals(listOf(listOf("王芳"), listOf("赵强"), listOf("姓名未填")), seen)
    }

    @Test
    fun meterBillsCheckedTogetherArePassed() {
        val meters = openNative<ApprovalMeterActivity>()
        val root = meters.window.decorView
        until("meter bills") { rows(root).size == 4 }
        val pass = meters.findViewById<View>(R.id.btnPass)
        assertFalse(pass.isEnabled)
        meters.findViewById<CheckBox>(R.id.cbAll).performClick()
        assertEquals("审批通过(4)", meters.window.decorView.texts().first { it.startsWith("审批通过") })
        pass.performClick()
        val approved = { server.data.getAsJsonArray("costApprovals").map { it.asJsonObject["billStatus"].asInt } }
        until("passed") { approved() == listOf(2, 2, 2, 2) }
        Host.settle(500)
        assertFalse(pass.isEnabled)
    }
}
