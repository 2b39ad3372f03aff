/*
 * One test opens the meter-reading estate index from 抄表 and checks its rows, where letter headers
 * and estate rows alternate. It then searches for 文三 through the index's search action and follows
 * the single result to that estate's meter check list. Every check waits on adapter counts,
 * because the lists fill asynchronously.
 */
package com.brarato.modules.estate

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.top
import com.brarato.tools.Person.until
import com.brarato.modules.meter.Session.startingWith
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** The estate index of meter reading: estates under their letters, and the search among them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class EstateTest : AppCase() {

    @Test
    fun estatesAreIndexedByLetterAndFoundBySearch() {
        val index = Person.openMenu<EstateIndexActivity>("抄表")
        val list = index.findViewById<RecyclerView>(R.id.recyclerView)
        // Four estates under four letters give eight rows. Flattening each row's texts in order
        // puts each letter just before its estate.
        until("estates") { list.adapter!!.itemCount == 8 }
        assertEquals(listOf("J", "锦绣大厦 (2/2)", "W", "文三公寓 (1/1)", "X", "西溪花园 (3/3)", "Y", "运河人家 (1/1)"), list.rows().flatMap { it.texts() })

        index.onOptionsItemSelected(RoboMenuItem(R.id.item_search))
        val search = top<EstateSearchActivity>()
        // The query is set without submitting; the result list is expected to update from the
        // typed text alone.
        search.findViewById<SearchView>(R.id.searchView).setQuery("文三", false)
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        until("found") { found.adapter!!.itemCount == 1 }
        // startingWith finds the view in the row whose text begins with the estate's name; the !!
        // fails the test if the row does not hold it.
        found.rows()[0].startingWith("文三公寓")!!.performClick()
        val meters = top<MeterCheckListActivity>()
        until("meters of 文三公寓") { meters.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
    }
}
