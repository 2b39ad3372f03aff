/*
 * Drives TenantContractActivity in its renew, reserve, modify and YFX modes, plus
 * ReserveCreateActivity opened from the house search, and checks what the test server holds
 * afterwards. open starts the page through Person.openNative with the action and ids, then waits
 * for the contract's form and tenant to load. submit presses next, waits for ViewBillActivity and
 * presses create. When settleUntil fails, the assertion reports the last toast. The company's
 * e-signing count is changed in place in server.data to steer the plan-limit path.
 */
package com.brarato.modules.contract_tenant

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract.ui.activity.HistoryContractActivity
import com.brarato.modules.contract_tenant.Contracts.back
import com.brarato.modules.contract_tenant.Contracts.contract
import com.brarato.modules.contract_tenant.Contracts.form
import com.brarato.modules.contract_tenant.Contracts.photo
import com.brarato.modules.contract_tenant.Contracts.row
import com.brarato.modules.contract_tenant.Contracts.save
import com.brarato.modules.contract_tenant.Contracts.set
import com.brarato.modules.contract_tenant.Contracts.tap
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.contract_tenant.activity.ViewBillActivity
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.delivery.MeterInfoActivity
import com.brarato.modules.house.ui.activity.SearchHouseActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.until
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import com.brarato.ui.form.lastToast
import com.google.gson.JsonObject
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/** What the Flutter contract and booking pages start: renew, sign a booking, modify, sign from YFX; a booking made from the house search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class ContractActionsTest : AppCase() {

    /**
     * Finds a record by id in one named array of the server's live data; first throws if no record
     * has that id.
     */
    private fun held(name: String, id: Int): JsonObject = server.data.getAsJsonArray(name).map { it.asJsonObject }.first { it["id"].asInt == id }

    /** Opens the contract page with [params] as a Flutter page would, once [name]'s data is in. */
    private fun open(title: String, name: String, vararg params: Pair<String, Any>): TenantContractActivity {
        val page = Person.openNative<TenantContractActivity>(*params)
        // Needs both the form and the tenant's first name; the name check ties the wait to this
        // contract's data rather than to an empty form.
        until("$name's form") { page.contract()?.form != null && page.contract()!!.mate.firstName == name }
        // The toolbar title shows the mode and the step, for example 续租合同(1/2) for a renewal.
        assertEquals(title, page.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        return page
    }

    /** Submits the page (a paper contract) through its bills; the bills page. */
    private fun submit(page: TenantContractActivity): ViewBillActivity {
        // Only forms that have a preing element get the paper-contract choice (type 3); other
        // forms submit as they are.
        if (page.form().getElementByTag("preing") != null) page.set("preing", Pair(3, "纸质合同"))
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        // If the bills page never comes up, the assertion's message is the last toast, or empty
        // when no toast showed.
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { Host.topActivity() is ViewBillActivity })
        val bills = Host.topActivity() as ViewBillActivity
        // The bills count as loaded once the total price text is filled.
        until("bills loaded") { bills.findViewById<TextView>(R.id.tx_total_price).text.isNotEmpty() }
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        // Either outcome counts as done: the bills page finishing, or a 修改成功！ text appearing on
        // it.
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { bills.isFinishing || Host.find(bills, "text:修改成功！") != null })
        return bills
    }

    @Test
    fun aRenewalFollowsTheOldContractAndShowsItsMeterReadings() {
        Person.login()
        submit(open("续租合同(1/2)", "王强", "action" to ContractAction.RENEW, "bizType" to 2, "houseId" to 3, "roomId" to 32, "contractId" to 9002, "binding" to 0))
        // The newest contract is taken as the renewal and is checked for its link back to 9002
        // through parentId.
        val renewal = server.data.getAsJsonArray("contracts").last().asJsonObject
        assertEquals(listOf(9002, 5), listOf(renewal["parentId"].asInt, renewal["tagId"].asInt))
        // its default 12 months from the day after the old end: the day before the same date a year on
        assertEquals(listOf("2027-06-01", "2028-05-31"), listOf("rentStart", "rentEnd").map { renewal[it].asString.take(10) })
        // The renewal also updates the old contract, whose status is expected to be 2.
        assertEquals(2, held("contracts", 9002)["status"].asInt)
        until("the signing page") { Host.topActivity() is BoostFlutterActivity }
        // the SMS notice keeps its default (ticked)
        assertEquals(1, (Host.topActivity() as BoostFlutterActivity).pageParams["haveSendSms"])
        // the renewal's handover (from its reset) shows the readings it took over, read only
        val page = open("重置合同(1/2)", "王强", "action" to ContractAction.RESET, "bizType" to 2, "houseId" to 3, "roomId" to 32, "contractId" to renewal["id"].asInt)
        // The handover row sits on the page's recycleView list, so that list's id is passed to
        // tap.
        page.tap("物业交割", R.id.recycleView)
        val handover = Person.top<DeliveryCreateActivity>()
        handover.tap("水电煤读数")
        val meters = Person.top<MeterInfoActivity>()
        // The old reading is checked on the hint of the 电表 row's action text, not on its text.
        assertEquals("520.50", meters.row("电表")!!.findViewById<TextView>(R.id.actionTxt).hint.toString())
        // Empty texts are dropped, so only the labels and values that show are compared, in order.
        assertEquals(listOf("交割时间", "2026-06-01", "房间", "底数", "电表"), meters.findViewById<View>(R.id.recyclerView).texts().filter { it.isNotEmpty() })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aBookingIsSignedIntoAContractWithAnotherTerm() {
        Person.login()
        val page = open("租客登记(1/2)", "孙悦", "action" to ContractAction.RESERVE, "bizType" to 2, "houseId" to 3, "roomId" to 31, "contractId" to 8001)
        // the redrawn rows keep to their own fields: the name stays the tenant's
        assertTrue(Host.click(Host.reveal(page, "text:半年")!!))
        // Lets the rows redraw after the term changes and before the page is submitted.
        Host.settle(300)
        submit(page)
        // Signing moves the booking to status 4, the same value the YFX test expects; the newest
        // contract holds the tenant's name and ID and the half-year term's end.
        assertEquals(4, held("bookings", 8001)["status"].asInt)
        val contract = server.data.getAsJsonArray("contracts").last().asJsonObject
        assertEquals(listOf("孙悦", "330106199606066786", "2027-06-30"), listOf(contract["firstName"].asString, contract["idNum"].asString, contract["rentEnd"].asString.take(10)))
    }

    /** A booking signed into a paper contract goes on with the SMS notice its ticked box shows. */
    @Test
    fun aSignedBookingKeepsTheTickedSmsNotice() {
        Person.login()
        val page = open("租客登记(1/2)", "孙悦", "action" to ContractAction.RESERVE, "bizType" to 2, "houseId" to 3, "roomId" to 31, "contractId" to 8001)
        // The paper choice is set before sendMsg is read, and the test expects sendMsg to be
        // ticked (true).
        page.set("preing", Pair(3, "纸质合同"))
        assertEquals(true, page.form().getElementByTag("sendMsg")!!.value)
        submit(page)
        until("the signing page") { Host.topActivity() is BoostFlutterActivity }
        // The ticked box reaches the signing page as haveSendSms equal to 1.
        assertEquals(1, (Host.topActivity() as BoostFlutterActivity).pageParams["haveSendSms"])
    }

    /** A renewal opened by an employee with neither paper nor electronic contract rights shows the form and says so. */
    @Test
    fun aRenewalByAnEmployeeWithoutContractRightsSaysSo() {
        // Logs in with a second account, the one the test expects to lack both contract rights.
        Person.login("13800000004", "654321")
        open("续租合同(1/2)", "王强", "action" to ContractAction.RENEW, "bizType" to 2, "houseId" to 3, "roomId" to 32, "contractId" to 9002, "binding" to 0)
        // The form still loads, since open waited for it; the refusal appears only as this toast.
        assertEquals("您暂无纸质合同权限", lastToast())
    }

    @Test
    fun aContractIsModified() {
        Person.login()
        val page = open("修改合同(1/2)", "刘洋", "action" to ContractAction.MODIFY, "bizType" to 2, "houseId" to 4, "roomId" to 41, "contractId" to 9003, "modifyFlag" to 1)
        page.set("firstName", "刘洋洋")
        val bills = submit(page)
        // The bills page shows the approval notice, while the server data already holds the
        // changed name.
        assertTrue(Host.find(bills, "text:请等待管理员审批") != null)
        assertEquals("刘洋洋", held("contracts", 9003)["firstName"].asString)
    }

    @Test
    fun aYFXBookingIsSignedOnceTheTenantsIdPhotoIsIn() {
        Person.login()
        val page = open("租客登记(1/2)", "周航", "action" to ContractAction.YFX, "bizType" to 2, "houseId" to 4, "roomId" to 42, "bookingId" to 8002)
        // an online contract wants the tenant's ID photo first (更多信息; the OCR finds nothing here, the rest is typed)
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        // The first press of next is refused until an ID photo is attached.
        assertEquals("请上传证件照片", lastToast())
        page.tap("更多信息", R.id.recycleView)
        val more = Person.top<MorePersonInfoActivity>()
        // Saving the more-info page without a photo is refused as well, with its own toast.
        more.save()
        assertEquals("请上传证件照", lastToast())
        // the ID photo picked from the album through the image picker
        assertTrue(Host.click(Host.find(more, "icon:form_add")!!))
        val picker = Person.top<ImagePreviewActivity>()
        assertTrue(Host.click(Host.find(picker, "icon:addimg_1x")!!))
        assertTrue(Host.click(Host.find(picker, "text:从相册选择")!!))
        // Lets the album request go out before its result is handed back.
        Host.settle(200)
        // Answers the last intent that Host recorded as handed out, giving the test photo's uri as
        // the picked image.
        shadowOf(picker).receiveResult(Host.handedOut.last(), Activity.RESULT_OK, Intent().setData(photo("id.png").uri))
        Host.settle(200)
        assertTrue(picker.findViewById<View>(R.id.confirmBtn).performClick())
        back(more, picker)
        more.set("company", "杭州某科技公司")
        more.save()
        // A successful save closes the more-info page.
        until("more saved") { more.isFinishing }
        back(page, more)
        // The page's tenant data now holds one ID photo and the company typed in.
        assertEquals(listOf(1, "杭州某科技公司"), page.contract()!!.mate.let { listOf(it.certifsImages!!.size, it.company) })
        // with the company's e-signings used up, the plan's limit offers to buy more
        val company = server.data.getAsJsonObject("company").apply { addProperty("bestSignSurplusCount", 0) }
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        val bills = Person.top<ViewBillActivity>()
        until("bills loaded") { bills.findViewById<TextView>(R.id.tx_total_price).text.isNotEmpty() }
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        // The plan-limit message appears on the bills page, and 取消 dismisses it without signing.
        until("plan limit") { Host.find(bills, "text:电子合同签约份数已用完，请购买后再签约") != null }
        assertTrue(Host.click(Host.find(bills, "text:取消")!!))
        // With three e-signings restored, pressing create again signs the booking.
        company.addProperty("bestSignSurplusCount", 3)
        assertTrue(bills.findViewById<View>(R.id.btn_create).performClick())
        until("signed") { bills.isFinishing }
        // Signing uses one e-signing, so the count goes from 3 to 2, and the booking's status
        // becomes 4.
        assertEquals(listOf(4, 2), listOf(held("bookings", 8002)["status"].asInt, company["bestSignSurplusCount"].asInt))
        assertEquals("周航", server.data.getAsJsonArray("contracts").last().asJsonObject["firstName"].asString)
    }

    @Test
    fun aRoomFoundBySearchIsBooked() {
        Person.login()
        // With searchType 5 the search lists rooms, and tapping a row opens ReserveCreateActivity
        // for that room.
        val search = Person.openNative<SearchHouseActivity>("searchType" to 5)
        search.findViewById<SearchView>(R.id.searchView).setQuery("文三", false)
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        until("found rooms") { list.childCount > 0 }
        // Rows are matched on their joined texts, so the row mentioning 601-A is picked wherever
        // that text sits in it.
        assertTrue(Host.click(Person.run { list.rows() }.first { "601-A" in it.texts().joinToString() }))
        val page = Person.top<ReserveCreateActivity>()
        // form() may throw until the form exists; runCatching turns that into null, so the wait
        // keeps going.
        until("booking form") { runCatching { page.form().getElementByTag("firstName") }.getOrNull() != null }
        val start = Calendar.getInstance()
        val end = (start.clone() as Calendar).apply { add(Calendar.YEAR, 1); add(Calendar.DATE, -1) }
        // the room's rent is filled in
        assertEquals(1800f, page.form().getElementByTag("price")!!.value)
        page.set("contractType", Pair(3, "线下支付定金"))
        // The phone goes through PhoneElement's own setter, which also checks the number's
        // binding, rather than through Form.set.
        PhoneElement[page.form()]!!.setValueAndCheckBinding("13900000041")
        page.set("firstName", "吴磊")
        page.set("idNum", "330106199909099999")
        page.set("rentDuration", DoubleDate(start.time, end.time))
        // A deposit of 500, matching the 线下支付定金 contract type chosen above.
        page.set("paid", 500f)
        assertTrue(page.findViewById<View>(R.id.nextBtn).performClick())
        // The page finishing marks the booking as made; a refused form leaves its toast as the
        // failure message.
        assertTrue(runCatching { lastToast() }.getOrNull() ?: "", Host.settleUntil { page.isFinishing })
        assertEquals("预定成功", lastToast())
        val booking = server.data.getAsJsonArray("bookings").last().asJsonObject
        // The stored booking holds the typed fields, the room id 31 the search picked, the room's
        // rent of 1800 and the 500 deposit, each read as a string.
        assertEquals(listOf("吴磊", "13900000041", "330106199909099999", "31", "1800.0", "500.0"),
            listOf("firstName", "mobilePhone", "idNum", "roomId", "price", "paid").map { booking[it].asString })
        // it shows in the room's lease history
        val history = Person.openNative<HistoryContractActivity>("houseId" to 3, "roomId" to 31, "bizType" to 2)
        // The new booking shows in that room's history as a row with the tenant's name and phone.
        until("lease history") { Host.find(history, "text:吴磊 13900000041") != null }
    }
}
