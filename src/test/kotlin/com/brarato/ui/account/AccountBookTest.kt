/*
 * Walks the account book screen as a user would: it is opened from the main screen's menu through
 * Person, its pages are filled in, and the records the loopback server stores are checked.
 * AddAccountActivity holds a stack of form fragments; the extension helpers always act on the page
 * on top and reach each form row through its tag's position in that page's list. Every click that
 * changes pages or posts is followed by Host.settle so transactions and requests finish, and until
 * polls for results the server receives later.
 */
package com.brarato.ui.account

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.ui.activity.account.AddAccountActivity
import com.brarato.ui.form.lastToast
import com.brarato.ui.fragment.BaseFormWithTitleFragment
import com.brarato.ui.fragment.account.AccountFragment
import com.brarato.ui.fragment.account.AccountsFragment
import com.brarato.ui.fragment.account.AddAccountFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.aigestudio.wheelpicker.WheelPicker
import java.text.SimpleDateFormat
import java.util.Date

/** The account book (记账) as a person reaches it: logged in, from the main screen's quick-entry menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class AccountBookTest : AppCase() {

    /**
     * The page on top: later fragments are added after earlier ones, and covered ones are hidden.
     */
    private fun AddAccountActivity.top(): Fragment = supportFragmentManager.fragments.last { it.isAdded && !it.isHidden }

    private fun AddAccountActivity.form() = (top() as BaseFormWithTitleFragment<*, *>).form

    /** The bottom button of the top page. */
    private fun AddAccountActivity.next() {
        // performClick returns true only when a click listener handled the click, so the test
        // fails if the page's next button does nothing.
        assertTrue(top().requireView().findViewById<View>(R.id.btn_next).performClick())
        Host.settle(200)
    }

    /** The list of the top page, laid out whole. */
    private fun AddAccountActivity.list(): RecyclerView = top().requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()

    /** The row of the form element [tag] on the top page. */
    private fun AddAccountActivity.row(tag: String): View {
        val list = list()
        // The list is laid out first so a view holder exists at the element's position.
        return list.findViewHolderForAdapterPosition(form().elementPosition(tag))!!.itemView
    }

    /** Logs in as 张伟 and opens 记账 from the main screen's quick-entry menu, as a person does. */
    private fun openBook(): AddAccountActivity {
        // The quick-entry item opens the book with AccountFragment as its first page.
        val book = Person.openMenu<AddAccountActivity>("记账")
        assertTrue(book.top() is AccountFragment)
        return book
    }

    /** Turns the wheel of the open single picker to [position] and confirms. */
    private fun pick(position: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // The wheel position is set directly, then ok confirms it as a person's pick would.
        dialog.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(position)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        Host.settle(100)
    }

    /** Types [text] as the amount of the fee item on the top page. */
    private fun AddAccountActivity.amount(text: String) {
        val amount = row("amount").findViewById<EditText>(R.id.elementValue)
        // Focus is given before typing and cleared on the element after, the same sequence a
        // person makes, so the element takes the typed amount.
        amount.requestFocus()
        amount.setText(text)
        form().getElementByTag("amount")!!.clearFocus()
    }

    @Test
    fun anIncomeRecordedFromTheQuickEntryMenuIsHeldByTheServer() {
        val book = openBook()

        // 其他 (no related house, owner or tenant), income, paid now
        (book.row("billType").withText("其他") as RadioButton).performClick()
        // Choosing 其他 hides the related-house row; 收入 is already the checked direction.
        assertEquals(View.GONE, book.row("relateHouse").visibility)
        assertTrue((book.row("hasPay").withText("收入") as RadioButton).isChecked)
        // Without any fee item the entry is refused with a toast and nothing reaches the server.
        book.next()
        assertEquals("请添加费用项", lastToast())
        assertTrue(server.data.getAsJsonArray("accounts") == null)

        // 费用项 -> 添加费用项: a 维修费 of 120.5, then back with it
        book.row("prList").performClick()
        Host.settle(200)
        assertTrue(book.top() is AccountsFragment)
        book.next()
        assertTrue(book.top() is AddAccountFragment)
        assertEquals("维修费", book.row("typeId").findViewById<TextView>(R.id.elementValue).text.toString())
        book.amount("120.5")
        // 完成 adds the item and goes back to the list; 保存 there returns to the first page, whose
        // fee row then counts 1 项.
        book.top().requireView().click("完成")
        Host.settle(200)
        assertTrue(book.top() is AccountsFragment)
        book.top().requireView().click("保存")
        Host.settle(200)
        assertTrue(book.top() is AccountFragment)
        assertEquals("1 项", book.row("prList").findViewById<TextView>(R.id.elementValue).text.toString())

        book.next()
        // The post completes in the background, so the test polls until the server holds one
        // account.
        until("account posted") { server.data.getAsJsonArray("accounts")?.size() == 1 }
        val held = server.data.getAsJsonArray("accounts")[0].asJsonObject
        // billType 99 is expected for 其他, and 1 for each of the other four fields.
        assertEquals(listOf(99, 1, 1, 1, 1), listOf("billType", "hasPay", "ifNowPay", "receType", "applyUserId").map { held[it].asInt })
        val item = held.getAsJsonArray("prList").single().asJsonObject
        assertEquals(listOf(1, 1), listOf(item["typeId"].asInt, item["hasPay"].asInt))
        assertEquals(120.5, item["amount"].asDouble, 0.0)
        // rentStart is expected to default to today; only its first ten characters, the yyyy-MM-dd
        // part, are compared.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), item["rentStart"].asString.take(10))
        until("account book closed") { book.isFinishing }
    }

    @Test
    fun feeItemsAreEditedAndDeletedBeforeTheEntryIsSaved() {
        val book = openBook()
        book.row("prList").performClick()
        Host.settle(200)
        book.next()
        // 维修费 100, saved to go on; then 保洁费 50 with 完成
        book.amount("100")
        // On the add page the bottom button saves and stays, clearing the amount for the next
        // item, whereas 完成 saves and goes back.
        book.next()
        assertEquals("保存成功,请继续添加", lastToast())
        assertEquals("", book.row("amount").findViewById<EditText>(R.id.elementValue).text.toString())
        book.row("typeId").performClick()
        // Wheel position 1 of the fee types is 保洁费.
        pick(1)
        book.amount("50")
        book.top().requireView().click("完成")
        Host.settle(200)

        // Reads the rows currently attached to the laid-out list, in screen order.
        fun rows() = book.list().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        fun shown() = rows().map { it.findViewById<TextView>(R.id.typeTxt).text.toString() to it.findViewById<TextView>(R.id.amountTxt).text.toString() }
        assertEquals(listOf("维修费" to "100 元", "保洁费" to "50 元"), shown())

        // the first is opened and changed, the second deleted
        rows()[0].performClick()
        Host.settle(200)
        assertEquals("100", book.row("amount").findViewById<EditText>(R.id.elementValue).text.toString())
        book.amount("80")
        book.next()
        assertTrue(book.top() is AccountsFragment)
        assertEquals(listOf("维修费" to "80 元", "保洁费" to "50 元"), shown())
        // Each row has its own delete button; deleting the second leaves only the first.
        rows()[1].findViewById<View>(R.id.deleteBtn).performClick()
        Host.settle(200)
        assertEquals(listOf("维修费" to "80 元"), shown())

        book.top().requireView().click("保存")
        Host.settle(200)
        assertEquals("1 项", book.row("prList").findViewById<TextView>(R.id.elementValue).text.toString())
    }

    @Test
    fun aHouseEntryPostsTheRoomPickedFromTheServersSearch() {
        val book = openBook()
        (book.row("billType").withText("房源") as RadioButton).performClick()
        // A 房源 entry without a related house is refused with its own toast.
        book.next()
        assertEquals("请选择相关房源", lastToast())

        // 相关房源: "文三" finds the rooms of 文三公寓; B is picked
        book.row("relateHouse").performClick()
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<EditText>(R.id.searchEdt).setText("文三")
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        // Results arrive in the background, so the test waits for the four expected for this key.
        until("search results") { results.adapter!!.itemCount == 4 }
        results.laidOut().click("文三公寓1幢1单元601-B")
        Host.settle(200)
        // The row shows the estate's name, not the full room label.
        assertEquals("文三公寓", book.row("relateHouse").findViewById<TextView>(R.id.elementValue).text.toString())

        book.row("prList").performClick()
        Host.settle(200)
        book.next()
        book.amount("60")
        book.top().requireView().click("完成")
        Host.settle(200)
        book.top().requireView().click("保存")
        Host.settle(200)
        book.next()
        until("account posted") { server.data.getAsJsonArray("accounts")?.size() == 1 }
        val held = server.data.getAsJsonArray("accounts")[0].asJsonObject
        // The picked room is posted as billType 10 with houseId 3, roomId 32 and contractId 0.
        assertEquals(listOf(10, 3, 32, 0), listOf("billType", "houseId", "roomId", "contractId").map { held[it].asInt })
    }
}
