/*
 * Checks that the House tab's search, opened from the title bar's search icon, lists only the
 * houses of the tab's type that match the typed key. The tab's fragment is found by walking every
 * nested fragment manager. Houses are compared as ids read from each list's BaseQuickAdapter. The
 * results come in a child fragment tagged searchHOUSE, which exists only once typing has started.
 */
package com.brarato.modules.house

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.house.ui.fragment.typenew.HouseWithFilterFragment
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.ui.fragment.search.HouseSearchFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The House tab's search: the key typed in the title bar's search lists the matching houses of the type shown. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class HouseSearchTest : AppCase() {

    /**
     * Depth first: each fragment is followed by every fragment under its child manager, so the
     * tab's fragment is found however deeply it is nested.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    @Suppress("UNCHECKED_CAST")
    private fun View.houses(): List<Int> =
        (findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<HouseItemRep, *>).data.map { it.houseId }

    @Test
    fun theSearchListsOnlyTheHousesOfTheShownTypeThatMatchTheKey() {
        val main = Person.login()
        main.findViewById<View>(R.id.tabHouse).performClick()
        Host.settle(300)
        val tab = main.supportFragmentManager.all().filterIsInstance<HouseWithFilterFragment>().single()
        // Before searching, the entire-house tab lists houses 1 and 2.
        Person.until("entire houses") { tab.requireView().findViewById<View>(R.id.houseContainer).houses() == listOf(1, 2) }

        // performClick returns true only when a click listener ran, so the assert proves that the
        // icon Host.find located actually reacts.
        assertTrue(Host.find(main, "icon:icon_navbars_search")!!.performClick())
        Host.settle(300)
        (Host.find(main, "search") as EditText).setText("1101")
        // The search fragment is added after typing, so it is waited for before the cast, which
        // would otherwise fail on null.
        Person.until("search list") { tab.childFragmentManager.findFragmentByTag("searchHOUSE") != null }
        val search = tab.childFragmentManager.findFragmentByTag("searchHOUSE") as HouseSearchFragment
        // Of houses 1 and 2, only house 2 matches 1101.
        Person.until("one house found") { search.requireView().houses() == listOf(2) }
        assertTrue(search.isVisible)
        assertEquals(View.GONE, search.requireView().findViewById<View>(R.id.subMenu).visibility)
    }
}
