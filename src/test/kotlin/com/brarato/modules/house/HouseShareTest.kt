package com.brarato.modules.house

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.share.ui.activity.EditImageActivity
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import com.brarato.modules.house.share.ui.widget.PosterImagesView
import com.brarato.modules.house.ui.activity.VacantRoomActivity
import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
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

/** The vacant rooms' action sheet and the poster share, from the quick-entry menu's 空置房源. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class HouseShareTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
    }

    @After
    fun stop() = Backend.stop()

    private fun settleUntil(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    private fun View.layOut(): View = apply {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 400, measuredHeight)
    }

    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Logs in as 张伟, opens 空置房源 and the action sheet of the row of [houseId]/[roomId]. */
    private fun sheetOf(houseId: Int, roomId: Int): View {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        settleUntil("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().employees?.isNotEmpty() == true }
        (Host.topActivity() as MainActivity).findViewById<View>(R.id.tabMenu).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.withText("空置房源")!!.performClick()
        settleUntil("vacant rooms") { Host.topActivity() is VacantRoomActivity }
        val vacant = Host.topActivity() as VacantRoomActivity
        settleUntil("rows") { vacant.baseQuickAdapter.data.any { it.houseId == houseId && it.roomId == roomId } }
        val position = vacant.baseQuickAdapter.data.indexOfFirst { it.houseId == houseId && it.roomId == roomId }
        val list = vacant.baseQuickAdapter.recyclerView.layOut() as RecyclerView
        list.scrollToPosition(position + vacant.baseQuickAdapter.headerLayoutCount)
        list.layOut()
        list.findViewHolderForAdapterPosition(position + vacant.baseQuickAdapter.headerLayoutCount)!!.itemView
            .findViewById<View>(R.id.ll_more).performClick()
        Host.settle(200)
        return ShadowDialog.getLatestDialog().window!!.decorView.layOut()
    }

    @Test
    fun theSheetCallsTheStewardAndAddsAContractForABuildingsRoom() {
        // 文三公寓 A: its steward is 李娜
        sheetOf(3, 31).withText("联系管家-李娜")!!.performClick()
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000004", dial.dataString)
        Host.settle(200)
        // 锦绣大厦 101: the contract takes the building along
        sheetOf(5, 51).withText("添加合同")!!.performClick()
        settleUntil("contract") { Host.topActivity() is TenantContractActivity }
        val extras = Host.topActivity()!!.intent.extras!!
        assertEquals(listOf(3, 5, 51, 201), listOf("bizType", "houseId", "roomId", "buildingId").map { extras.getInt(it) })
    }

    @Test
    fun aRoomsPosterTakesThePicturesPickedInTheEditorInTheirOrder() {
        val room = server.data.getAsJsonArray("houses").map { it.asJsonObject }.first { it.get("houseId").asInt == 3 }
            .getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("roomId").asInt == 31 }
        room.getAsJsonArray("images").apply { add("r31-2.jpg"); add("r31-3.jpg") }
        ShareModel.shareImageUrl = null
        sheetOf(3, 31).withText("分享")!!.performClick()
        settleUntil("share screen") { Host.topActivity() is ShareHouseActivity }
        val share = Host.topActivity() as ShareHouseActivity
        share.findViewById<View>(R.id.rb_poster).performClick()
        Host.settle(300)
        val poster = share.findViewById<View>(R.id.frameLayout).layOut()
        settleUntil("picture") { ShareModel.shareImageUrl?.endsWith("r31-1.jpg") == true }
        poster.findViewById<View>(R.id.tx_edit_house_img).performClick()
        settleUntil("editor") { Host.topActivity() is EditImageActivity }
        val editor = Host.topActivity() as EditImageActivity
        val cells = editor.findViewById<RecyclerView>(R.id.recyclerView)
        // picks 3, 2, 1, then drops 2: 3 and 1 go on the poster, in the order picked
        listOf(2, 1, 0, 1).forEach {
            (cells.layOut() as RecyclerView).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ll_pick).performClick()
        }
        editor.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(editor.isFinishing)
        // Robolectric hands the result back only when asked
        shadowOf(share).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        Host.settle(200)
        assertTrue(ShareModel.shareImageUrl!!.endsWith("r31-3.jpg"))
        assertTrue(poster.findViewById<PosterImagesView>(R.id.image_container).findViewById<View>(R.id.img_house_two) != null)
        assertTrue(poster.findViewById<PosterImagesView>(R.id.image_container).findViewById<View>(R.id.img_house_three) == null)
    }
}
