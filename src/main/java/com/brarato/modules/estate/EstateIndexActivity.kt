/*
 * Shows a list of estates grouped by first letter, with a side index bar, and either returns the
 * chosen estate to the caller or opens its meter check list. The launch extra "type" decides what
 * is loaded and what a click does: 0 loads every estate, 1 the bill estates, 2 the meter estates.
 * getData fetches the list, keeps it in data and hands it to setData, which builds header and item
 * rows for the adapter and the letters for the index bar. A scroll listener and the index bar
 * follow each other through getGroupChar, which reads the first letter of a row's estate.
 */
package com.brarato.modules.estate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.dp
import com.brarato.cache.GuideCache
import com.brarato.ext.firstLetter
import com.brarato.ext.getInt
import com.brarato.ext.setVisible
import com.brarato.modules.house.detail.helper.TopScroller
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import com.brarato.ui.widget.IndexSideBar
import com.brarato.utils.GuideHelper
import kotlinx.android.synthetic.main.activity_estate_index.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.intentFor

class EstateIndexActivity : BaseActivity() {
    private val adapter = EstateAdapter()
    /**
     * Defaults to 2 when the intent carries no "type"; it picks the source in getData, the click
     * action, the tip's visibility and the search menu.
     */
    private var type = 2
    /**
     * Holds the last fetched list unchanged, so search gets it without headers or the extra
     * leading entry.
     */
    private val data = mutableListOf<Estate>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showGuide()
        setToolbar("选择小区")
        type = intent.getInt("type", 2)
        val showMore = type == 2
        val tipTxt = findViewById<TextView>(R.id.tipTxt)
        tipTxt.setVisible(showMore)
        adapter.setOnItemClick(::onItemClick)
        recyclerView.adapter = adapter
        // The decoration gets section titles from getGroupChar, and uses that character's code as
        // the group id.
        recyclerView.addItemDecoration(EstateDecoration(showMore, object : EstateDecorationCallback {
            override fun getGroupFirstLine(position: Int): String? {
                return getGroupChar(position)?.toString()
            }

            override fun getGroupId(position: Int): Int? {
                return getGroupChar(position)?.toInt()
            }

        }))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                    val first = it.findFirstVisibleItemPosition()
                    // Lights the index bar letter for the section of the topmost visible row; a
                    // row without a letter leaves the selection as it is.
                    getGroupChar(first)?.toString()?.let { char ->
                        val position =
                            if (!showMore && first == 0 && char == "Q") 0 else indexBar.letters.indexOf(
                                char
                            )
                        indexBar.setSelected(position)

                    }
                }
            }
        })
        val scroller = TopScroller(context)
        // A letter tap scrolls smoothly to that letter's header row; a letter with no header row
        // does nothing.
        indexBar.onIndexChange { _, letter ->
            val pos = adapter.data.indexOfFirst {
                it.isHeader && it.header == letter
            }
            if (pos != -1) {
                scroller.targetPosition = pos
                recyclerView.layoutManager?.startSmoothScroll(scroller)
            }
        }
        getData()
    }

    private fun showGuide() {
        if (GuideCache.isEstateFirst) {
            GuideHelper().showSingle(this, R.drawable.guide_estate, null, 44.dp)
            GuideCache.isEstateFirst = false
        }
    }

    private fun getGroupChar(position: Int): Char? {
        if (position >= adapter.data.size) return null
        // A row with no t, such as a header, takes its letter from the row just below it.
        val index = if (adapter.data[position].t == null) position + 1 else position
        return adapter.data[index].t.name.firstLetter()
    }

    //拉取data数据
    private fun getData() = loading {
        // Any type other than 0, 1 or 2 gives null, so the list stays empty.
        val list = when (type) {
            0 -> allEstate()
            1 -> Net.jsonRetrofit.create(EstateApi::class.java).getBillEstates().data
            2 -> Net.jsonRetrofit.create(EstateApi::class.java).getMeterEstates().data
            else -> null
        }
        if (list != null) {
            data.clear()
            data.addAll(list)
            setData(data)
        }
    }

    /**
     * Builds the list on the IO dispatcher by flattening cities, their areas and their sub-areas;
     * a null area list is skipped, and a null name falls back to ename.
     */
    private suspend fun allEstate() = withContext(Dispatchers.IO) {
        val allData = mutableListOf<Estate>()
        Net.jsonRetrofit.create(EstateApi::class.java).getAllEstates().forEach { city ->
            city.areaList?.forEach { area ->
                area.areaList?.forEach {
                    allData.add(
                        Estate(
                            it.id,
                            it.name ?: it.ename,
                            it.ename,
                            null, null, null, null, 0
                        )
                    )
                }
            }
        }
        allData

    }

    //给recyclerview设置页面数据
    fun setData(list: List<Estate>) {
        val newList = mutableListOf<IndexSection>()
        val groupList = linkedMapOf<String, MutableList<Estate>>()
        // Groups estates by the first letter of ename; the linked map keeps insertion order, but
        // the keys are sorted next anyway.
        list.forEach {
            val char = it.ename.firstLetter().toString()
            if (groupList.containsKey(char)) {
                groupList[char]?.add(it)
            } else {
                groupList[char] = mutableListOf(it)
            }
        }
        val keys = groupList.keys.sorted()
        indexBar.setLetters(keys.toTypedArray())
        // If three estates start with B, A and B, the rows become header A, its estate, header B,
        // then its two estates sorted by ename.
        keys.forEach { key ->
            newList.add(IndexSection(true, key))
            groupList[key]?.sortedBy { it.ename }?.forEach {
                newList.add(IndexSection(it))
            }
        }
        // Types 0 and 1 get an extra entry with id 0 on top, before any header.
        if (type != 2) {
            newList.add(
                0, IndexSection(
                    Estate(0, "全部小区", null, "", null, null, null, 0)
                )
            )
        }
        adapter.setNewData(newList)
    }

    private fun onItemClick(item: Estate) {
        val intent = Intent()
        when (type) {
            // Types 0 and 1 send the whole Estate back as the activity result and close; type 2
            // stays here and opens the meter check list.
            0, 1 -> {
                intent.putExtra("estate", item)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            2 -> {
                intent.putExtra("id", item.id)
                intent.putExtra("name", item.name)
                intent.putExtra("estateStatus", item.estateStatus)
                intent.setClass(this, MeterCheckListActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only type 2 adds the search menu.
        if (type == 2) {
            menuInflater.inflate(R.menu.menu_search, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item opens the search screen with the fetched list.
        startActivity(intentFor<EstateSearchActivity>("data" to data))
        return true
    }

    override fun buildView(): Int {
        return R.layout.activity_estate_index
    }
}
