/*
 * Exercises the promotion screens under Robolectric as a logged-in user reaches them from the
 * quick-entry menu: the channel listing and its three tabs, the agent listing, the special-offer
 * enrolment and the share flows. Each test acts on views or fragments, then polls either the fake
 * server's JSON through unit or the adapters' data until the change lands. tab moves the ViewPager
 * and finds the fragment whose type argument matches that tab. It then waits for the fragment's
 * row count and fails with the request map if the count never matches. Intents meant for another
 * app are caught by Host instead of started, and wechat reads back the last one.
 */
package com.brarato.modules.promotion

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.ext.format
import com.brarato.filter.DropDownMenu
import com.brarato.ff.Page
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import com.brarato.tools.AppCase
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.brarato.modules.promotion.ui.activity.PromotionActivity
import com.brarato.modules.promotion.ui.activity.PromotionHouseActivity
import com.brarato.modules.promotion.ui.activity.PromotionOnlineOfflineActivity
import com.brarato.modules.promotion.ui.fragment.PromotionOnlineOfflineFragment
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.until
import com.brarato.ui.form.lastToast
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.app.DatePickerDialog as PlatformDatePicker

/** Promotion as a person reaches it: logged in, from the main screen's quick-entry menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class PromotionTest : AppCase() {

    /**
     * Polls rather than reading once, because lastToast may throw before the request answers.
     */
    private fun toastShows(text: String) = until("toast $text") { runCatching { lastToast() }.getOrNull() == text }

    /** The house (roomId 0) or room record on the server. */
    private fun unit(houseId: Int, roomId: Int = 0): JsonObject {
        // Finds the house by houseId; roomId 0 returns the house itself and any other value the
        // matching entry of its rooms, with first throwing if either is absent.
        val house = server.data.getAsJsonArray("houses").map { it.asJsonObject }.first { it.get("houseId").asInt == houseId }
        return if (roomId == 0) house else house.getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("roomId").asInt == roomId }
    }

    /** The listing's tab [tab] (0 推广中, 1 待推广, 2 待完善), once it shows [rows] rows. */
    private fun PromotionOnlineOfflineActivity.tab(tab: Int, rows: Int): PromotionOnlineOfflineFragment {
        // Setting currentItem and then settling lets the ViewPager create and attach that page's
        // fragment.
        findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        Host.settle(300)
        // A fragment is matched when its type argument equals the PromotionStatusEnum value at the
        // same index, so tab numbers follow the enum's declaration order.
        val fragment = supportFragmentManager.fragments.filterIsInstance<PromotionOnlineOfflineFragment>()
            .first { it.requireArguments().getSerializable("type") == com.brarato.modules.promotion.data.PromotionStatusEnum.values()[tab] }
        // If settleUntil returns false, the right side throws, naming the row count and
        // requestMap; otherwise assertTrue passes.
        assertTrue("rows of tab $tab", Host.settleUntil { fragment.baseQuickAdapter.data.size == rows } ||
            throw AssertionError("tab $tab: ${fragment.baseQuickAdapter.data.size} rows, ${fragment.requestMap}"))
        return fragment
    }

    /** Taps row [position] of a list (its header comes first). */
    private fun PromotionOnlineOfflineFragment.tapRow(position: Int) {
        // laidOut makes the list lay out, so view holders exist before one is looked up.
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        // Adapter positions count the header, so headerLayoutCount is added: data row 0 behind one
        // header is position 1.
        list.findViewHolderForAdapterPosition(position + baseQuickAdapter.headerLayoutCount)!!.itemView.performClick()
        Host.settle(200)
    }

    /** Opens 渠道推广, which lists the houses of 闲鱼, its first channel, on its tabs. */
    private fun xianyu(): PromotionOnlineOfflineActivity {
        val listing = Person.openMenu<PromotionOnlineOfflineActivity>("渠道推广")
        // The channel name in the toolbar shows that the channel list has answered.
        until("channel") { listing.findViewById<TextView>(R.id.toolbarTxt).text == "闲鱼" }
        return listing
    }

    @Test
    fun aCompleteHouseIsListedOnXianyuButNothingChosenIsRefused() {
        val listing = xianyu()
        assertEquals(1, listing.tab(0, 1).baseQuickAdapter.data.size)
        val toList = listing.tab(1, 1)
        val confirm = toList.requireView().findViewById<View>(R.id.tv_confirm)
        // Confirming with no house chosen is refused with a toast.
        confirm.performClick()
        assertEquals("请选择房源", lastToast())
        toList.tapRow(0)
        confirm.performClick()
        // Choosing the row and confirming lists house 2, whose channels map then holds key 71 set
        // to 1.
        until("listed") { unit(2).getAsJsonObject("channels")?.get("71")?.asInt == 1 }
        toastShows("操作成功，房源正在处理")
    }

    /**
     * 退房时间 自定义 confirmed, then a start date picked and the panel closed unconfirmed: reopened,
     * the panel holds the confirmed dates again, and an end date picked goes with the confirmed start.
     */
    @Test
    fun theCustomDepartureReopenedHoldsItsConfirmedDates() {
        val listed = xianyu().tab(0, 1)
        // The menu's first child holds its header tabs, and the fourth of them opens the 更多 panel.
        val more = (listed.requireView().findViewById<DropDownMenu>(R.id.dropDownMenu).getChildAt(0) as ViewGroup).getChildAt(3)
        // Kept as a lambda so each use reads whichever popup window is latest at that moment.
        val panel = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView }
        // Today moved forward by the given number of calendar days.
        val day = { days: Int -> Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) } }
        // Opens the date dialog from a panel field, runs the pending framework-fragment
        // transaction so the fragment tagged time exists, then sets the date on its platform
        // dialog and confirms it.
        fun pick(id: Int, date: Calendar) {
            panel().findViewById<View>(id).performClick()
            listed.requireActivity().fragmentManager.executePendingTransactions()
            Host.settle(100)
            val dialog = (listed.requireActivity().fragmentManager.findFragmentByTag("time") as DatePickerDialog).dialog as PlatformDatePicker
            dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Host.settle(100)
        }
        // Choosing 自定义 and confirming makes this the confirmed departure.
        more.performClick(); Host.settle(300)
        panel().click("自定义"); panel().click("确定")
        more.performClick(); Host.settle(300)
        // A start three days ahead is picked, but the panel is left unconfirmed.
        pick(R.id.tv_departureStart, day(3))
        // Closing and reopening the panel drops the unconfirmed pick.
        more.performClick(); Host.settle(300)
        more.performClick(); Host.settle(300)
        // The start field shows today again, the confirmed start.
        assertEquals(day(0).time.format(), panel().findViewById<TextView>(R.id.tv_departureStart).text.toString())
        pick(R.id.tv_departureEnd, day(40))
        panel().click("确定")
        // The request carries the leading 5, then the confirmed start, then the newly picked end,
        // separated by commas.
        assertEquals("5,${day(0).time.format()},${day(40).time.format()}", listed.requestMap["departure"])
    }

    /**
     * The channel list can answer before the three pages are made (when the screen is first laid
     * out, which a run reaches either side of the answer): opened so, the pages still list 闲鱼's.
     */
    @Test
    fun thePagesListTheFirstChannelWhenTheChannelListAnswersBeforeThemselves() {
        Person.login()
        // The activity is only created, not started, so nothing is laid out while the looper is
        // idled.
        val opened = Robolectric.buildActivity(PromotionOnlineOfflineActivity::class.java).create()
        val listing = opened.get()
        // A wall-clock bound of 15 seconds ends the loop if the answer never comes.
        val end = System.currentTimeMillis() + 15_000
        // the main looper runs what is due with its clock still, so the answer comes before any layout
        while (listing.findViewById<TextView>(R.id.toolbarTxt).text != "闲鱼" && System.currentTimeMillis() < end) {
            // Idling runs the work already posted without advancing the clock, and the short sleep
            // gives the request time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The activity is started, resumed and shown only now, so the pages are made after the
        // answer.
        opened.start().resume().visible()
        listing.tab(0, 1)
        // Tab 0 and 待完善 fill with 1 and 9 rows, so the pages did take the first channel.
        listing.tab(2, 9)
    }

    @Test
    fun theChannelPickerSwitchesToTheMiniProgramAndAListedRoomIsSharedAsALink() {
        val listing = Person.openMenu<PromotionOnlineOfflineActivity>("渠道推广")
        until("channel") { listing.findViewById<TextView>(R.id.toolbarTxt).text == "闲鱼" }
        // Tapping the toolbar title opens the channel picker.
        listing.findViewById<View>(R.id.toolbarTxt).performClick()
        Host.settle(200)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("小程序")
        Host.settle(300)
        // Every page's request must switch to channelType 70 before tab 0 is read.
        until("channel") { listing.supportFragmentManager.fragments.filterIsInstance<PromotionOnlineOfflineFragment>().all { it.requestMap["channelType"] == 70 } }
        val listed = listing.tab(0, 1)
        // Position 1 is the first data row after the header, and its ll_more opens the row's
        // action sheet.
        listed.requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_more).performClick()
        Host.settle(200)
        // The sheet's entries are found through the newest dialog's decor view.
        ShadowDialog.getLatestDialog().window!!.decorView.click("分享")
        val share = Person.top<ShareHouseActivity>()
        Host.settle(200)
        share.findViewById<View>(R.id.share_wechat).performClick()
        // The caught intent is addressed to the com.tencent.mm package.
        assertEquals("com.tencent.mm", wechat().component!!.packageName)
    }

    @Test
    fun aListedRoomIsDelistedFromXianyu() {
        val listed = xianyu().tab(0, 1)
        listed.tapRow(0)
        listed.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming a chosen row on 推广中 delists it, so room 31 of house 3 ends with channel 71
        // set to 3.
        until("delisted") { unit(3, 31).getAsJsonObject("channels").get("71").asInt == 3 }
        toastShows("操作成功，房源正在处理")
        val row = listed.requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut().findViewHolderForAdapterPosition(1)!!.itemView
        // While the delisting is processed, the row shows 下架中.
        assertEquals("下架中", row.findViewById<TextView>(R.id.tv_loading).text.toString())
    }

    @Test
    fun aListedRoomsPictureEditEntryAndHistoryOpenTheirPages() {
        val listed = xianyu().tab(0, 1)
        fun row() = listed.requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut().findViewHolderForAdapterPosition(1)!!.itemView
        // The round image opens an ImagePagePop, and its single picture shows as 1/1.
        row().findViewById<View>(R.id.roundedIv).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        until("pictures") { app.latestPopupWindow is ImagePagePop }
        assertEquals("1/1", app.latestPopupWindow.contentView.findViewById<TextView>(R.id.indexTxt).text.toString())
        // Dismissed so the popup no longer sits over the row before the sheet is opened.
        app.latestPopupWindow.dismiss()
        fun sheet(entry: String) {
            row().findViewById<View>(R.id.ll_more).performClick()
            Host.settle(200)
            ShadowDialog.getLatestDialog().window!!.decorView.click(entry)
        }
        sheet("编辑房源")
        // The edit entry opens the house detail for room 31; it is finished so the next entry's
        // screen comes out on top.
        assertEquals(31, Person.top<HouseDetailActivity>().apply { finish() }.intent.getIntExtra("roomId", 0))
        sheet("推广记录")
        val history = Person.top<BoostFlutterActivity>()
        // The history entry opens a Flutter container whose URL is the promotion-history page.
        assertEquals(Page.PromotionHistory.url, history.intent.getStringExtra(BoostFlutterActivity.EXTRA_URL))
    }

    /** What went to WeChat, another app, which the host keeps instead of starting. */
    private fun wechat(): android.content.Intent {
        // Waits until Host has caught an intent, then returns the newest one.
        until("handed to WeChat") { Host.handedOut.isNotEmpty() }
        return Host.handedOut.last()
    }

    @Test
    fun theApartmentStoreIsSharedWithItsNameAndPage() {
        val listing = Person.openMenu<PromotionOnlineOfflineActivity>("经纪人推广")
        // The 待推广 tab must show two houses before the menu is used.
        listing.tab(1, 2)
        // The itemDouble2 menu item opens the store sheet.
        shadowOf(listing).clickMenuItem(R.id.itemDouble2)
        Host.settle(200)
        ShadowDialog.getLatestDialog().window!!.decorView.click("分享公寓店铺")
        val text = wechat().getStringExtra(android.content.Intent.EXTRA_TEXT)!!
        // The shared text starts with the store's line and ends with the page path carrying
        // agentType and agentId.
        assertTrue(text, text.startsWith("锦绣公寓的优质好房") && text.endsWith("/pages/apartment/index?agentType=1&agentId=1"))
    }

    @Test
    fun theAgentStoreSetsTheCommissionOfTheChosenHouse() {
        val listing = Person.openMenu<PromotionOnlineOfflineActivity>("经纪人推广")
        val toList = listing.tab(1, 2)
        toList.tapRow(0)
        // With a row chosen, tv_cancel opens the commission wheel directly.
        toList.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        Host.settle(200)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(2)
        picker.findViewById<View>(R.id.okBtn).performClick()
        // Wheel position 2 sets house 2's commission to 10.
        until("commission set") { unit(2).get("commission")?.asFloat == 10f }
        toastShows("操作成功")
    }

    @Test
    fun withNothingChosenTheCommissionIsSetForAllTheHousesToPromote() {
        val toList = Person.openMenu<PromotionOnlineOfflineActivity>("经纪人推广").tab(1, 2)
        toList.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        Host.settle(200)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // With nothing chosen, a sheet comes first, and its all-houses entry is found by prefix
        // because its text continues past it.
        sheet.click(sheet.texts().first { it.startsWith("设佣金 （待推广中全部") })
        Host.settle(200)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(3)
        picker.findViewById<View>(R.id.okBtn).performClick()
        // Wheel position 3 sets 15 on both houses of the tab.
        until("commission of both") { toList.baseQuickAdapter.data.map { it.commissionValue } == listOf(15f, 15f) }
    }

    @Test
    fun aVacantRoomIsEnrolledInTheSpecialOfferWithItsDiscount() {
        val detail = Person.openMenu<PromotionActivity>("闲鱼特惠")
        until("enrol button") { detail.findViewById<TextView>(R.id.btn).text == "立即报名" }
        detail.findViewById<View>(R.id.btn).performClick()
        val houses = Person.top<PromotionHouseActivity>()
        // Five houses are eligible; if the count differs, the failure lists their houseId and
        // roomId pairs.
        assertTrue(Host.settleUntil { houses.baseQuickAdapter.data.size == 5 } ||
            throw AssertionError("${houses.baseQuickAdapter.data.map { it.houseId to it.roomId }}"))
        // Choosing the first house and confirming opens the discount choice.
        houses.baseQuickAdapter.recyclerView.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        houses.findViewById<View>(R.id.tv_confirm).performClick()
        Host.settle(200)
        ShadowDialog.getLatestDialog().window!!.decorView.click("首月租金9折")
        Host.settle(300)
        // House 2 ends with activityType 1.
        until("enrolled") { unit(2).get("activityType")?.asInt == 1 }
        toastShows("活动参加成功")
    }

    @Test
    fun withoutTheXianyuServiceTheSignDialogOffersTheContact() {
        // The flag is set to 0 on the server before the screen loads, so the enrol button leads to
        // the sign dialog.
        server.data.getAsJsonObject("promotion").getAsJsonObject("activity").addProperty("openChannelFlag", 0)
        val detail = Person.openMenu<PromotionActivity>("闲鱼特惠")
        until("enrol button") { detail.findViewById<TextView>(R.id.btn).text == "立即报名" }
        detail.findViewById<View>(R.id.btn).performClick()
        Host.settle(200)
        // txt_copy copies the contact, which the toast confirms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_copy).performClick()
        toastShows("复制成功")
    }
}
