/*
 * Tests houses created and changed through the app's screens: a building in three steps, shared
 * and entire houses, a house's status set from its detail, and found houses carrying a given
 * tenant into a contract or a booking. Creation steps are filled by setting element values
 * directly on the step's Form, reached by reflection, and advanced with btn_next and a settle. The
 * step shown is taken as the last fragment that is added and not hidden. Each creation is
 * confirmed when server.data's houses array grows from five entries to six, after which the sixth
 * house's stored fields are checked.
 */
package com.brarato.modules.house

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import com.brarato.R
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.house.ui.activity.SearchHouseActivity
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.ui.form.lastToast
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.modules.house.ui.activity.CreateBuildingActivity
import com.brarato.modules.house.ui.activity.CreateEntireHouseActivity
import com.brarato.modules.house.ui.fragment.RoomDetailFragment
import com.brarato.service.entity.litepal.OrientationData
import com.brarato.modules.house.ui.activity.CreateSharedHouseActivity
import com.brarato.modules.house.ui.activity.HousePublishActivity
import com.brarato.ui.form.model.Apartment
import org.litepal.LitePal
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.modules.house.ui.fragment.building.BuildingDetailFragment
import com.brarato.modules.house.ui.fragment.building.RentRangeFragment
import com.brarato.ui.form.model.BuildingStyle
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Houses as a person reaches them: logged in, from the House tab's list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class HouseTest : AppCase() {

    /**
     * Read afresh from server.data on each call; first throws if no house has the id.
     */
    private fun house(id: Int): JsonObject =
        server.data.getAsJsonArray("houses").map { it.asJsonObject }.first { it.get("houseId").asInt == id }

    /** The step shown and its form. */
    private fun CreateBuildingActivity.step(): BaseCreateHouseFragment =
        supportFragmentManager.fragments.last { it.isAdded && !it.isHidden } as BaseCreateHouseFragment

    /**
     * getDeclaredMethod looks only on BaseCreateHouseFragment itself, and isAccessible lifts the
     * access check. Renaming that method breaks every step helper here.
     */
    private fun BaseCreateHouseFragment.form(): Form =
        BaseCreateHouseFragment::class.java.getDeclaredMethod("getForm").apply { isAccessible = true }.invoke(this) as Form

    private fun BaseCreateHouseFragment.next() {
        requireView().findViewById<View>(R.id.btn_next).performClick()
        Host.settle(300)
    }

    /** In the address step (the user's city given), searches 西溪 for the 小区 and picks 西溪花园. */
    private fun BaseCreateHouseFragment.pickEstate() {
        // The list must be laid out for the holder at the estate element's position to exist.
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        list.findViewHolderForAdapterPosition(form().elementPosition("estate"))!!.itemView.performClick()
        Host.settle(100)
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<EditText>(R.id.searchEdt).setText("西溪")
        val found = search.findViewById<RecyclerView>(R.id.resultList)
        until("西溪花园 found") { found.adapter!!.itemCount == 1 }
        // The single result row is tapped by its text.
        found.laidOut().getChildAt(0).click("西溪花园")
    }

    /**
     * The cast is unchecked, so a value of the wrong type is not caught here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Form.set(tag: String, value: T) {
        (getElementByTag(tag) as Element<T>).value = value
    }

    @Test
    fun aBuildingIsCreatedInThreeStepsAndAnEmptyNameIsRefused() {
        val create = Person.openMenu<CreateBuildingActivity>("独栋公寓")
        val address = create.step()
        // the city gives the area; the name is still empty
        val list = address.requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        // The city row opens a wheel picker; the first position is chosen and accepted with okBtn.
        list.findViewHolderForAdapterPosition(address.form().elementPosition("cityId"))!!.itemView.performClick()
        Host.settle(100)
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<WheelPicker>(R.id.wheelView).setSelectedItemPosition(0)
        picker.findViewById<View>(R.id.okBtn).performClick()
        Host.settle(100)
        address.form().set("address", "运河路99号")
        address.next()
        // With the name empty, next is refused with a toast.
        assertEquals("请填写公寓名", lastToast())
        // The identity check shows that the same address step is still shown.
        assertTrue(create.step() === address)

        address.form().set("flatname", "锦绣二号楼")
        address.next()
        val range = create.step()
        assertTrue(range is RentRangeFragment)
        // Two floors of three houses each give rooms 101–103 and 201–203.
        range.form().set("totalFloor", 2)
        range.form().set("houseNum", "3")
        range.next()
        val detail = create.step()
        assertTrue(detail is BuildingDetailFragment)
        detail.form().set("style_0", BuildingStyle("标准间", 25f, null))
        detail.next()
        // Five houses exist beforehand, so the building is house 6.
        until("created") { server.data.getAsJsonArray("houses").size() == 6 }
        val building = house(6)
        assertEquals("锦绣二号楼", building.get("estateName").asString)
        assertEquals(listOf("101", "102", "103", "201", "202", "203"),
            building.getAsJsonArray("rooms").map { it.asJsonObject.get("room").asString })
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.withText("房源创建成功") != null)
    }

    /** Logs in as 张伟, opens the House tab and taps the list's row [position] (整租: 1 is 西溪花园 5幢). */
    private fun openDetail(position: Int): HouseDetailActivity {
        val main = Person.login()
        main.findViewById<View>(R.id.tabHouse).performClick()
        // Waits for more rows than the position, because the list fills asynchronously and a
        // missing holder would fail the !! below.
        until("house list") { (main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > position }
        main.findViewById<RecyclerView>(R.id.recyclerView).laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val detail = Person.top<HouseDetailActivity>()
        // The status text stays empty until the detail has loaded.
        until("status shown") { detail.text(R.id.tv_status).isNotEmpty() }
        return detail
    }

    private fun HouseDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aVacantHouseFromTheHouseTabIsSetNotRentable() {
        val detail = openDetail(1)
        assertEquals("西溪花园5幢2单元1101", detail.text(R.id.tv_address))
        assertEquals("空房可租", detail.text(R.id.tv_status))
        detail.findViewById<View>(R.id.tv_unrentable).performClick()
        // The view and server.data are both checked, the server storing status 2.
        until("status changed") { detail.text(R.id.tv_status) == "空房不可租" }
        assertEquals(2, house(2).get("status").asInt)
    }

    @Test
    fun aLetHouseKeepsItsStatusAndTheServersWordIsShown() {
        val detail = openDetail(0)
        assertEquals("在租中", detail.text(R.id.tv_status))
        detail.findViewById<View>(R.id.tv_rentable).performClick()
        // No view change is awaited, so a fixed settle gives the refusal time to arrive.
        Host.settle(1000)
        assertEquals("非空置房源不可修改状态", lastToast())
        assertEquals("在租中", detail.text(R.id.tv_status))
        // The let house keeps status 5 on the server.
        assertEquals(5, house(1).get("status").asInt)
    }

    @Test
    fun aSharedHouseIsCreatedAndItsRoomsAreOpenedFromThePublishList() {
        val create = Person.openMenu<CreateSharedHouseActivity>("合租房源")
        val address = create.supportFragmentManager.fragments.last { it.isAdded && !it.isHidden } as BaseCreateHouseFragment
        address.pickEstate()
        // Floor 12 of 18.
        address.form().set("ELEMENT_FLOOR", DoubleValue(12, 18))
        address.form().set("room", "1203")
        address.next()
        val detail = create.supportFragmentManager.fragments.last { it.isAdded && !it.isHidden } as BaseCreateHouseFragment
        // The step after next must be a different fragment, or the address step was refused.
        assertTrue(detail !== address)
        // Three bedrooms give rooms A, B and C.
        detail.form().set("apartment", Apartment(3, 1, 1))
        detail.form().set("space", 96f)
        detail.next()
        until("created") { server.data.getAsJsonArray("houses").size() == 6 }
        assertEquals(listOf("A", "B", "C"), house(6).getAsJsonArray("rooms").map { it.asJsonObject.get("room").asString })
        until("tip") { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("完善单间信息") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.click("完善单间信息")
        val list = Person.top<HousePublishActivity>().findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        var row = list.withText("B房")!!
        // Climbs from the B房 text through its parents to the first view that also holds 待完善, so
        // the mark clicked is room B's and not another room's.
        while (row.withText("待完善") == null) row = row.parent as View
        row.click("待完善")
        val room = Person.top<HouseDetailActivity>()
        until("room shown") { room.text(R.id.tv_address) == "西溪花园1203-B" }
    }

    @Test
    fun aFoundHouseGetsATenantContractOrABookingWithTheTenantGiven() {
        Person.login()
        // The tenant is passed as the json extra.
        val tenant = """{"fullName":"孙丽","mobilePhone":"13900000021"}"""
        /** Searches 1101 (西溪花园 5幢) as the Flutter pages open the search for [searchType], and taps it. */
        fun pick(searchType: Int) {
            val search = Person.openNative<SearchHouseActivity>("searchType" to searchType, "json" to tenant)
            search.findViewById<SearchView>(R.id.searchView).setQuery("1101", false)
            val list = search.findViewById<RecyclerView>(R.id.recyclerView)
            // childCount counts laid-out rows, so one row means exactly one house is shown.
            until("found house") { list.childCount == 1 }
            list.getChildAt(0).performClick()
        }
        // searchType 4 leads to a tenant contract that carries the tenant's name and phone.
        pick(4)
        val contract = Person.top<TenantContractActivity>().intent.extras!!
        assertEquals(listOf(2, "孙丽", "13900000021"), listOf(contract.getInt("houseId"), contract.getString("fullName"), contract.getString("mobilePhone")))
        // searchType 5 leads to a booking whose data extra is a JSON string holding the house and
        // the tenant.
        pick(5)
        val booking = Person.top<ReserveCreateActivity>().intent.getStringExtra("data")!!
        // The booking string is the failure message, so a mismatch shows what was actually sent.
        assertTrue(booking, booking.contains("\"houseId\":2") && booking.contains("\"fullName\":\"孙丽\""))
    }

    @Test
    fun anEntireHouseIsCreatedInThreeStepsWithItsRentAndFacing() {
        val create = Person.openMenu<CreateEntireHouseActivity>("整租房源")
        fun step() = create.supportFragmentManager.fragments.last { it.isAdded && !it.isHidden } as BaseCreateHouseFragment
        val address = step()
        address.pickEstate()
        address.form().set("ELEMENT_FLOOR", DoubleValue(8, 18))
        address.form().set("room", "802")
        address.next()
        val detail = step()
        detail.form().set("apartment", Apartment(2, 1, 1))
        detail.form().set("space", 75f)
        // The last orientation stored in LitePal is used, and its id is what the server must
        // store.
        val facing = LitePal.findAll(OrientationData::class.java).last()
        detail.form().set("orientation", facing)
        detail.next()
        val rent = step()
        assertTrue(rent is RoomDetailFragment)
        rent.form().set("price", 5200f)
        rent.next()
        until("created") { server.data.getAsJsonArray("houses").size() == 6 }
        val house = house(6)
        // Values are compared as stored: bizType 1, two bedrooms, the chosen orientation, status 1
        // and estateId 11.
        assertEquals(listOf(1, 2, facing.orientationId.toInt(), 1, 11), listOf("bizType", "bedRooms", "orientation", "status", "estateId").map { house.get(it).asInt })
        // The price is compared as a double with zero tolerance.
        assertEquals(5200.0, house.get("price").asDouble, 0.0)
        until("done") { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("房源创建成功") != null }
        // the screen is never destroyed here: off the bus, it would also take the next test's new house
        org.greenrobot.eventbus.EventBus.getDefault().unregister(create)
    }

}
