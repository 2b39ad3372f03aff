/*
 * Tests CustomerActivity, opened from the 客源 menu entry, under Robolectric: taking a public lead,
 * follow-ups and giving up, creating and editing a lead, and the tenant-lead search. leads(type)
 * picks the HouseDevelopFragment whose type argument matches, open() waits for a name in a list
 * and clicks its row, and lead(id) reads the stored lead from the houseDevelops array in
 * server.data. Each action is checked by polling server.data with until rather than right after
 * the click.
 */
package com.brarato.modules.customer

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.modules.customer.ui.activity.CustomerActivity
import com.brarato.modules.customer.ui.activity.HouseDevelopDetailActivity
import com.brarato.modules.customer.ui.activity.HouseDevelopEditActivity
import com.brarato.modules.customer.ui.fragment.CustomerSearchFragment
import com.brarato.modules.customer.ui.fragment.HouseDevelopFragment
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.laidOut
import com.brarato.modules.usercenter.Journey.texts
import com.brarato.tools.Person.until
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.form.lastToast
import com.brarato.ui.widget.BottomButton
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Customers (客源) from the quick-entry menu: house leads, their follow-ups, and the tenant-lead search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class CustomerTest : AppCase() {

    /**
     * first throws NoSuchElementException when no lead has this id.
     */
    private fun lead(id: Int): JsonObject = server.data.getAsJsonArray("houseDevelops").map { it.asJsonObject }.first { it["id"].asInt == id }

    /** The list of the lead page of [type] (1 私盘, 2 公盘). */
    private fun CustomerActivity.leads(type: Int): RecyclerView = supportFragmentManager.fragments.filterIsInstance<HouseDevelopFragment>()
        .first { it.requireArguments().getInt("type") == type }.requireView().findViewById(R.id.recyclerView)

    /** Opens the detail of the row [name] in [list]. */
    private fun open(list: RecyclerView, name: String): HouseDevelopDetailActivity {
        until(name) { name in list.texts(R.id.tv_name) }
        // The name's index in the tv_name texts picks the child view to click.
        list.getChildAt(list.texts(R.id.tv_name).indexOf(name)).performClick()
        // Person.top takes its type from the return type, HouseDevelopDetailActivity.
        return Person.top()
    }

    @Test
    fun aPublicLeadIsTakenIntoThePrivatePool() {
        val host = Person.openMenu<CustomerActivity>("客源")
        // Selecting page 1 shows the 公盘 list that leads(2) reads.
        host.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        until("public leads") { host.leads(2).texts(R.id.tv_name) == listOf("刘女士", "陈先生") }
        val detail = open(host.leads(2), "陈先生")
        assertEquals("两室一厅 | 空置 | 西湖区文二路58号2幢", detail.findViewById<TextView>(R.id.tv_content).text.toString())
        // On a public lead this button reads 转为私盘; the same view reads 放弃跟进 on a private lead.
        detail.findViewById<TextView>(R.id.tv_give_up).let { assertEquals("转为私盘", it.text.toString()); it.performClick() }
        // Taking a lead moves it to sourceType 1 (私盘) under userId 1.
        until("taken") { lead(1)["sourceType"].asInt == 1 && lead(1)["userId"].asInt == 1 }
    }

    @Test
    fun aFollowUpNeedsItsTextThenIsListedAndTheLeadGivenUp() {
        val host = Person.openMenu<CustomerActivity>("客源")
        val detail = open(host.leads(1), "赵先生")
        val follows = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // The lead starts with one follow-up, so the new one can be told apart.
        until("follow-ups") { follows.texts(R.id.comment).size == 1 }

        detail.findViewById<View>(R.id.tv_follow).performClick()
        val edit = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<EditText>(R.id.edit)
        // Pressing done with no text is refused with the toast checked next.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("请填写跟进记录", lastToast())
        edit.setText("约了周六看房")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The new follow-up is listed first, prefixed with its author's name and 跟进：.
        until("follow-up listed") { follows.texts(R.id.comment).firstOrNull() == "张伟 跟进：约了周六看房" }

        detail.findViewById<TextView>(R.id.tv_give_up).let { assertEquals("放弃跟进", it.text.toString()); it.performClick() }
        // Giving up moves lead 3 to sourceType 2 with status 2.
        until("given up") { lead(3)["sourceType"].asInt == 2 && lead(3)["status"].asInt == 2 }
    }

    @Test
    fun aLeadIsCreatedThenEditedFromItsDetail() {
        val host = Person.openMenu<CustomerActivity>("客源")
        // Menu item 2 opens the lead editor; item 1 opens the tenant-lead search dialog.
        shadowOf(host).clickMenuItem(2)
        val create = Person.top<HouseDevelopEditActivity>()
        val button = create.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!
        assertEquals("创建房源", button.text.toString())
        button.performClick()
        // A lead without the landlord's name is refused with this toast.
        assertEquals("请填写房东姓名", lastToast())

        @Suppress("UNCHECKED_CAST")
        fun Activity.set(tag: String, value: Any) = ((this as HouseDevelopEditActivity).form.getElementByTag(tag) as Element<Any>).setValue(value)
        create.set("name", "钱先生")
        create.set("phone", "13900000099")
        create.set("address", "余杭区文一西路1号")
        button.performClick()
        // The seed holds three leads, so a fourth entry marks the creation; lead(4) assumes the
        // new one gets id 4.
        until("created") { server.data.getAsJsonArray("houseDevelops").size() == 4 }
        assertEquals(listOf("钱先生", "1", "1"), listOf(lead(4)["name"].asString, lead(4)["sourceType"].asString, lead(4)["userId"].asString))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        Person.top<MainActivity>()

        val again = Person.openMenu<CustomerActivity>("客源")
        val detail = open(again.leads(1), "钱先生")
        detail.findViewById<View>(R.id.tv_edit).performClick()
        val edit = Person.top<HouseDevelopEditActivity>()
        // In edit mode the bottom button reads 完成 instead of 创建房源.
        assertEquals("完成", edit.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!.text.toString())
        edit.set("address", "余杭区文一西路2号")
        edit.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!.performClick()
        until("edited") { lead(4)["address"].asString == "余杭区文一西路2号" }
    }

    /**
     * Depth-first search for the first EditText under a view, null when there is none.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEdit(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun tenantLeadsAreSearched() {
        val host = Person.openMenu<CustomerActivity>("客源")
        shadowOf(host).clickMenuItem(1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The search key is typed into the first EditText found under the dialog's decor view.
        findEdit(dialog.window!!.decorView)!!.setText("1370000002")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val list = host.supportFragmentManager.fragments.filterIsInstance<CustomerSearchFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        until("tenant leads") { list.texts(R.id.tv_name) == listOf("孙丽", "周强") }
        // The first row's content shows the price range and the road; the prices keep one decimal,
        // as in 2500.0.
        assertEquals("¥底价2500.0-高价3500.0 | 文三路", list.laidOut().getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
