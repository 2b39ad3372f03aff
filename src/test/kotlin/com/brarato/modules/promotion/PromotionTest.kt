package com.brarato.modules.promotion

import android.app.Dialog
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import com.brarato.modules.promotion.ui.activity.PromotionActivity
import com.brarato.modules.promotion.ui.activity.PromotionHouseActivity
import com.brarato.modules.promotion.ui.activity.PromotionOnlineOfflineActivity
import com.brarato.modules.promotion.ui.fragment.PromotionOnlineOfflineFragment
import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import com.brarato.ui.form.lastToast
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Promotion as a person reaches it: logged in, from the main screen's quick-entry menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class PromotionTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    private fun toastShows(text: String) = settleUntil("toast $text") { runCatching { lastToast() }.getOrNull() == text }

    private fun View.layOut(): View = apply {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 400, measuredHeight)
    }

    private fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    private fun View.click(text: String) = assertTrue(text, layOut().withText(text)!!.performClick())

    private fun Dialog.click(text: String) {
        window!!.decorView.click(text)
        Host.settle(300)
    }

    /** The house (roomId 0) or room record on the server. */
    private fun unit(houseId: Int, roomId: Int = 0): JsonObject {
        val house = server.data.getAsJsonArray("houses").map { it.asJsonObject }.first { it.get("houseId").asInt == houseId }
        return if (roomId == 0) house else house.getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("roomId").asInt == roomId }
    }

    /** Logs in as 张伟 and opens [entry] from the main screen's quick-entry menu. */
    private fun open(entry: String) {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
        (Host.topActivity() as MainActivity).findViewById<View>(R.id.tabMenu).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click(entry)
        Host.settle(300)
    }

    /** The listing's tab [tab] (0 推广中, 1 待推广, 2 待完善), once it shows [rows] rows. */
    private fun PromotionOnlineOfflineActivity.tab(tab: Int, rows: Int): PromotionOnlineOfflineFragment {
        findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        Host.settle(300)
        val fragment = supportFragmentManager.fragments.filterIsInstance<PromotionOnlineOfflineFragment>()
            .first { it.requireArguments().getSerializable("type") == com.brarato.modules.promotion.data.PromotionStatusEnum.values()[tab] }
        assertTrue("rows of tab $tab", Host.settleUntil { fragment.baseQuickAdapter.data.size == rows } ||
            throw AssertionError("tab $tab: ${fragment.baseQuickAdapter.data.size} rows, ${fragment.requestMap}"))
        return fragment
    }

    /** Taps row [position] of a list (its header comes first). */
    private fun PromotionOnlineOfflineFragment.tapRow(position: Int) {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView).layOut() as RecyclerView
        list.findViewHolderForAdapterPosition(position + baseQuickAdapter.headerLayoutCount)!!.itemView.performClick()
        Host.settle(200)
    }

    @Test
    fun aCompleteHouseIsListedOnXianyuButNothingChosenIsRefused() {
        open("渠道推广")
        settleUntil("listing") { Host.topActivity() is PromotionOnlineOfflineActivity }
        val listing = Host.topActivity() as PromotionOnlineOfflineActivity
        settleUntil("channel") { listing.findViewById<TextView>(R.id.toolbarTxt).text == "闲鱼" }
        // the channel picker: 闲鱼 again
        listing.findViewById<View>(R.id.toolbarTxt).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("闲鱼")
        assertEquals(1, listing.tab(0, 1).baseQuickAdapter.data.size)
        val toList = listing.tab(1, 1)
        val confirm = toList.requireView().findViewById<View>(R.id.tv_confirm)
        confirm.performClick()
        assertEquals("请选择房源", lastToast())
        toList.tapRow(0)
        confirm.performClick()
        settleUntil("listed") { unit(2).getAsJsonObject("channels")?.get("71")?.asInt == 1 }
        toastShows("操作成功，房源正在处理")
    }

    @Test
    fun theChannelPickerSwitchesToTheMiniProgramAndAListedRoomIsSharedAsALink() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        open("渠道推广")
        val listing = Host.topActivity() as PromotionOnlineOfflineActivity
        settleUntil("channel") { listing.findViewById<TextView>(R.id.toolbarTxt).text == "闲鱼" }
        listing.findViewById<View>(R.id.toolbarTxt).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("小程序")
        settleUntil("channel") { listing.findViewById<TextView>(R.id.toolbarTxt).text == "小程序" }
        val listed = listing.tab(0, 1)
        listed.requireView().findViewById<RecyclerView>(R.id.recyclerView).layOut()
        (listed.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView)
            .findViewById<View>(R.id.ll_more).performClick()
        Host.settle(200)
        ShadowDialog.getLatestDialog().click("分享")
        settleUntil("share screen") { Host.topActivity() is ShareHouseActivity }
        val share = Host.topActivity() as ShareHouseActivity
        Host.settle(500)
        share.findViewById<View>(R.id.share_wechat).performClick()
        assertEquals("com.tencent.mm", wechat().component!!.packageName)
    }

    /** What goes to WeChat, which is not here to start: the looper runs without Host starting activities. */
    private fun wechat(): android.content.Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 15_000
        while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return app.nextStartedActivity
    }

    @Test
    fun theApartmentStoreIsSharedWithItsNameAndPage() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        open("经纪人推广")
        settleUntil("listing") { Host.topActivity() is PromotionOnlineOfflineActivity }
        val listing = Host.topActivity() as PromotionOnlineOfflineActivity
        listing.tab(1, 2)
        shadowOf(listing).clickMenuItem(R.id.itemDouble2)
        Host.settle(200)
        ShadowDialog.getLatestDialog().window!!.decorView.click("分享公寓店铺")
        val text = wechat().getStringExtra(android.content.Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("锦绣公寓的优质好房") && text.endsWith("/pages/apartment/index?agentType=1&agentId=1"))
    }

    @Test
    fun theAgentStoreSetsTheCommissionOfTheChosenHouse() {
        open("经纪人推广")
        settleUntil("listing") { Host.topActivity() is PromotionOnlineOfflineActivity }
        val listing = Host.topActivity() as PromotionOnlineOfflineActivity
        val toList = listing.tab(1, 2)
        toList.tapRow(0)
        toList.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        Host.settle(200)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(2)
        picker.findViewById<View>(R.id.okBtn).performClick()
        settleUntil("commission set") { unit(2).get("commission")?.asFloat == 10f }
        toastShows("操作成功")
    }

    @Test
    fun aVacantRoomIsEnrolledInTheSpecialOfferWithItsDiscount() {
        open("闲鱼特惠")
        settleUntil("detail") { Host.topActivity() is PromotionActivity }
        val detail = Host.topActivity() as PromotionActivity
        settleUntil("enrol button") { detail.findViewById<TextView>(R.id.btn).text == "立即报名" }
        detail.findViewById<View>(R.id.btn).performClick()
        settleUntil("houses") { Host.topActivity() is PromotionHouseActivity }
        val houses = Host.topActivity() as PromotionHouseActivity
        assertTrue(Host.settleUntil { houses.baseQuickAdapter.data.size == 5 } ||
            throw AssertionError("${houses.baseQuickAdapter.data.map { it.houseId to it.roomId }}"))
        val list = houses.baseQuickAdapter.recyclerView
        list.layOut()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        houses.findViewById<View>(R.id.tv_confirm).performClick()
        Host.settle(200)
        ShadowDialog.getLatestDialog().click("首月租金9折")
        settleUntil("enrolled") { unit(2).get("activityType")?.asInt == 1 }
        toastShows("活动参加成功")
    }

    @Test
    fun withoutTheXianyuServiceTheSignDialogOffersTheContact() {
        server.data.getAsJsonObject("promotion").getAsJsonObject("activity").addProperty("openChannelFlag", 0)
        open("闲鱼特惠")
        val detail = Host.topActivity() as PromotionActivity
        settleUntil("enrol button") { detail.findViewById<TextView>(R.id.btn).text == "立即报名" }
        detail.findViewById<View>(R.id.btn).performClick()
        Host.settle(200)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_copy).performClick()
        toastShows("复制成功")
    }
}
