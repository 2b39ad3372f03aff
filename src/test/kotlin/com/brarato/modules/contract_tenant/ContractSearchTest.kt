/*
 * Drives AddAccountActivity's form under Robolectric to check the related-contract search for two
 * entry types. search() chains the helpers: it picks the entry type on the billType row, clicks
 * the relateHouse row, types into the latest dialog and reads the result rows after a wait, while
 * row() finds a form row by tag through form(). Because search() always reads
 * ShadowDialog.getLatestDialog(), a test closes one search's dialog before starting the next.
 */
package com.brarato.modules.contract_tenant

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.withText
import com.brarato.ui.activity.account.AddAccountActivity
import com.brarato.ui.form.lastToast
import com.brarato.ui.fragment.BaseFormWithTitleFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The contract search (users/0/auto_contractlist) of the account book's 租客 and 业主 entries. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class ContractSearchTest : AppCase() {

    private fun AddAccountActivity.form() =
        (supportFragmentManager.fragments.last { it.isAdded && !it.isHidden } as BaseFormWithTitleFragment<*, *>)

    private fun AddAccountActivity.row(tag: String): View {
        // findViewHolderForAdapterPosition only finds bound view holders, so the list goes through
        // laidOut first; the `!!` below fails the test when the row still has none.
        val list = form().requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        return list.findViewHolderForAdapterPosition(form().form.elementPosition(tag))!!.itemView
    }

    /** Searches the related contract of the entry type [type] for [key]; gives the result rows' texts. */
    private fun AddAccountActivity.search(type: String, key: String): List<String> {
        (row("billType").withText(type) as RadioButton).performClick()
        row("relateHouse").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.searchEdt).setText(key)
        val results = dialog.findViewById<RecyclerView>(R.id.resultList)
        // Settling for 1500 ms lets the typed key's results reach the list before its rows are
        // read.
        Host.settle(1500)
        // Each row must hold a TextView whose whole text has a middle dot with text on both sides,
        // such as 文三公寓1幢1单元601B·王强·执行中; a row without one makes the cast fail.
        return results.rows().map { (it.withText(Regex(".+·.+")) as TextView).text.toString() }
    }

    /**
     * Searches depth first, the view itself before its children, and gives null when nothing
     * matches the whole text.
     */
    private fun View.withText(text: Regex): View? {
        if (this is TextView && this.text.matches(text)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    @Test
    fun tenantAndOwnerEntriesFindTheirOwnContracts() {
        val book = Person.openMenu<AddAccountActivity>("记账")

        // 业主: only the owner contract (赵敏) of house 2; 租客: the tenants of 文三公寓
        assertEquals(1, book.search("业主", "赵敏").count { it.endsWith("·赵敏·执行中") })
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(listOf("文三公寓1幢1单元601B·王强·执行中"), book.search("租客", "文三"))
    }
}
