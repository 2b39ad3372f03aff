package com.brarato.service

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarato.R
import com.brarato.filter.DropDownMenu
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The settings lists that UserManager fetches after a login (through the settings and areas
 * converters) land in their LitePal tables, and the house list's area filter reads them back.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsListTest : AppCase() {

    @Test
    fun settingsListsLandInTheirTablesAndTheAreaFilterReadsThem() {
        val main = Person.login()
        Host.settleUntil(8000) { LitePal.findAll(CityAreaRoadData::class.java).size >= 3 }

        val city = LitePal.where("cityId = ?", "330100").findFirst(CityData::class.java)!!
        assertEquals("杭州" to "杭州市", city.chName to city.name)
        assertEquals(listOf("拱墅区", "西湖区"), LitePal.where("cityId = ?", city.id.toString()).find(CityAreaData::class.java).map { it.name }.sorted())
        assertEquals(3, LitePal.findAll(CityAreaRoadData::class.java).size)

        // the main screen learnt its city (杭州) from the location service; its house tab's area filter offers the city's areas
        main.findViewById<View>(R.id.tabHouse).performClick()
        Host.settle(800)
        val menu = main.findViewById<DropDownMenu>(R.id.dropDownMenu)
        ((menu.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).performClick()
        Host.settle(300)
        val panel = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val areas = panel.texts()
        assertTrue(areas.toString(), areas.containsAll(listOf("不限", "西湖区", "拱墅区")))
    }
}
