/*
 * Tests the vacant-room list opened from 空置房源: a row's picture, the filters by type, bedrooms and
 * vacancy, the action sheet's call and contract entries, and a poster built from pictures chosen
 * in an editor. rowOf finds a row through the screen's BaseQuickAdapter, scrolls to it and returns
 * its item view. sheetOf taps that row's more button and returns the dialog it opens. Results are
 * read from adapter data, started intents, the latest popup or dialog, and
 * ShareModel.shareImageUrl. That value is static state, so the poster test clears it first.
 */
package com.brarato.modules.house

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.DropDownMenu
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.share.ui.activity.EditImageActivity
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import com.brarato.modules.house.share.ui.widget.PosterImagesView
import com.brarato.modules.house.ui.activity.VacantRoomActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The vacant rooms' pictures, action sheet and poster share, from the quick-entry menu's 空置房源. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class HouseShareTest : AppCase() {

    /** Logs in as 张伟 (unless [vacant] is open), opens 空置房源 and its row of [houseId]/[roomId]. */
    private fun rowOf(houseId: Int, roomId: Int, vacant: VacantRoomActivity = Person.openMenu("空置房源")): View {
        // A row is identified by both houseId and roomId; an entire house is asked for with roomId
        // 0.
        until("rows") { vacant.baseQuickAdapter.data.any { it.houseId == houseId && it.roomId == roomId } }
        // Adapter positions count header views first, so the data index is shifted by
        // headerLayoutCount. With one header, for example, data index 2 is adapter position 3.
        val position = vacant.baseQuickAdapter.headerLayoutCount +
            vacant.baseQuickAdapter.data.indexOfFirst { it.houseId == houseId && it.roomId == roomId }
        // The list is laid out before scrolling and again after it. Only the second layout creates
        // the holder at the target position, and the !! fails the test if it still does not exist.
        val list = vacant.baseQuickAdapter.recyclerView.laidOut()
        list.scrollToPosition(position)
        return list.laidOut().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The action sheet of a row. */
    private fun sheetOf(houseId: Int, roomId: Int): View {
        rowOf(houseId, roomId).findViewById<View>(R.id.ll_more).performClick()
        Host.settle(200)
        // The sheet's decor view is returned so callers can click its entries by their text.
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun aHousesPictureOpensItsPicturesAndAnEmptyOneSaysSo() {
        val vacant = Person.openMenu<VacantRoomActivity>("空置房源")
        // 西溪花园 5幢: an entire house with two pictures
        rowOf(2, 0, vacant).findViewById<View>(R.id.img).performClick()
        // Tapping the picture shows an ImagePagePop, which the shadow application reports as its
        // latest popup window.
        until("pictures") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow is ImagePagePop }
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("1/2", pop.contentView.findViewById<TextView>(R.id.indexTxt).text.toString())
        pop.dismiss()
        // 文三公寓 C has none
        rowOf(3, 34, vacant).findViewById<View>(R.id.img).performClick()
        // An exception from lastToast is counted as no toast yet, so the wait keeps polling.
        until("no pictures") { runCatching { com.brarato.ui.form.lastToast() }.getOrNull() == "该房源暂无图片" }
    }

    @Test
    fun theVacantRoomsAreFilteredByTheirTypeAndBedrooms() {
        val vacant = Person.openMenu<VacantRoomActivity>("空置房源")
        // All three bizType values must be listed before filtering, or the narrowed sets below
        // would prove nothing.
        until("rows") { vacant.baseQuickAdapter.data.map { it.bizType }.toSet() == setOf(1, 2, 3) }
        /** Opens the filter [tab] (0 type, 1 order, 2 more) and taps [texts] on its panel. */
        fun filter(tab: Int, vararg texts: String) {
            ((vacant.findViewById<DropDownMenu>(R.id.dropDownMenu).getChildAt(0) as ViewGroup).getChildAt(tab) as TextView).performClick()
            Host.settle(300)
            // Each tap is followed by a settle so the panel reacts before the next text is tapped.
            texts.forEach { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click(it); Host.settle(100) }
        }
        filter(0, "合租")
        // Choosing 合租 leaves only bizType 2.
        until("shared rooms only") { vacant.baseQuickAdapter.data.map { it.bizType }.toSet() == setOf(2) }
        // 运河人家 has two bedrooms, 文三公寓 four
        filter(2, "2居", "确定")
        // Choosing 2居 leaves house 4 alone.
        until("two-bedroom rooms only") { vacant.baseQuickAdapter.data.map { it.houseId }.toSet() == setOf(4) }
        // 空置天数 over 30 days alone: 文三公寓 C; the panel reopened shows it chosen
        filter(2, "2居", "大于30天", "确定")
        // Exactly one row is expected, room 33.
        until("long vacant only") { vacant.baseQuickAdapter.data.map { it.roomId } == listOf(33) }
        // Called with no texts, filter only reopens the panel, so the earlier choice can be
        // checked by its colour.
        filter(2)
        // A chosen option is drawn in ThemeCache.primary.
        assertEquals(ThemeCache.primary, (Host.find(vacant, "text:大于30天") as TextView).currentTextColor)
    }

    @Test
    fun theSheetCallsTheStewardAndAddsAContractForABuildingsRoom() {
        // 文三公寓 A: its steward is 李娜
        sheetOf(3, 31).click("联系管家-李娜")
        // The shadow application records the dial intent instead of opening a dialer.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000004", dial.dataString)
        Host.settle(200)
        // 锦绣大厦 101: the contract takes the building along
        sheetOf(5, 51).click("添加合同")
        val extras = Person.top<TenantContractActivity>().intent.extras!!
        // For a building's room, the contract screen gets the building id and bizType 3 alongside
        // the house and room.
        assertEquals(listOf(3, 5, 51, 201), listOf("bizType", "houseId", "roomId", "buildingId").map { extras.getInt(it) })
    }

    @Test
    fun aRoomsPosterTakesThePicturesPickedInTheEditorInTheirOrder() {
        // Room 31 is edited in server.data before the sheet opens, so the editor finds three
        // pictures.
        val room = server.data.getAsJsonArray("houses").map { it.asJsonObject }.first { it.get("houseId").asInt == 3 }
            .getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("roomId").asInt == 31 }
        room.getAsJsonArray("images").apply { add("r31-2.jpg"); add("r31-3.jpg") }
        // Cleared so that the wait below can only be met by this test's poster.
        ShareModel.shareImageUrl = null
        sheetOf(3, 31).click("分享")
        val share = Person.top<ShareHouseActivity>()
        share.findViewById<View>(R.id.rb_poster).performClick()
        Host.settle(300)
        val poster = share.findViewById<View>(R.id.frameLayout)
        // Before editing, the poster takes the room's first picture.
        until("picture") { ShareModel.shareImageUrl?.endsWith("r31-1.jpg") == true }
        poster.findViewById<View>(R.id.tx_edit_house_img).performClick()
        val editor = Person.top<EditImageActivity>()
        val cells = editor.findViewById<RecyclerView>(R.id.recyclerView)
        // picks 3, 2, 1, then drops 2: 3 and 1 go on the poster, in the order picked
        listOf(2, 1, 0, 1).forEach {
            // Positions are adapter indexes, so the third picture sits at 2; the second tap on 1
            // undoes the first.
            cells.laidOut().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ll_pick).performClick()
        }
        editor.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming finishes the editor.
        assertTrue(editor.isFinishing)
        Host.settle(200)
        // The first picture picked now leads the poster.
        assertTrue(ShareModel.shareImageUrl!!.endsWith("r31-3.jpg"))
        // With two pictures the container has a second image view but no third.
        assertTrue(poster.findViewById<PosterImagesView>(R.id.image_container).findViewById<View>(R.id.img_house_two) != null)
        assertTrue(poster.findViewById<PosterImagesView>(R.id.image_container).findViewById<View>(R.id.img_house_three) == null)
    }
}
