/*
 * Shows a searchable list of estates passed in through the "data" intent extra, and opens a meter
 * check list for the estate the user taps. onCreate builds the recycler view and adapter first and
 * the search view second, because the debounced query stream calls searchList, which replaces the
 * adapter's data. The list starts empty and stays empty for blank queries. A tap passes the
 * estate's id, name and estateStatus to MeterCheckListActivity and then finishes this screen.
 */
package com.brarato.modules.estate

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.onClick
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import com.brarato.utils.RxSearch
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_estate_search.*
import java.util.concurrent.TimeUnit

class EstateSearchActivity : BaseActivity() {

    override fun buildView(): Int {
        return R.layout.activity_estate_search
    }

    /**
     * Read once, on first access. It is null if the extra is missing or if any element is not an
     * Estate, and then every search hands null to the adapter.
     */
    private val data by lazy {
        val obj = intent.getSerializableExtra("data")
        return@lazy if (obj == null) null else try {
            (obj as List<*>).map { it as Estate }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Assigned in initRecyclerView, which must run before any query reaches searchList.
     */
    private lateinit var adapter: EstateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerView()
        initSearchView()
        cancelTxt.onClick { finish() }
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            setLayoutManager(layoutManager)
        }
        // The finish() call after startActivity removes this search screen, so going back from the
        // check list skips it.
        adapter = EstateAdapter().apply {
            setOnItemClick { item ->
                val fn = Intent()
                fn.putExtra("id", item.id)
                fn.putExtra("name", item.name)
                fn.putExtra("estateStatus", item.estateStatus)
                val intent = fn.setClass(this@EstateSearchActivity, MeterCheckListActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        adapter.bindToRecyclerView(recyclerView)
    }

    /**
     * Reflection on private SearchView fields restyles the underline plate and the cursor. If
     * either field is missing, the stack trace is printed and the rest of the setup still runs.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private fun initSearchView() {
        try {
            val clz = searchView.javaClass
            val searchPlate = clz.getDeclaredField("mSearchPlate")       // SearchView底部的横线
            val searchTextView = clz.getDeclaredField("mSearchSrcTextView") // 内部文本编辑框

            searchPlate.isAccessible = true
            searchTextView.isAccessible = true

            (searchPlate.get(searchView) as View).setBackgroundResource(R.drawable.bg_activitycolor_fillet)
            (searchTextView.get(searchView) as SearchView.SearchAutoComplete).setCursorThemeColor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        searchView.setIconifiedByDefault(true)
        // Opens the search field at start, not just the icon.
        searchView.onActionViewExpanded()
        searchView.queryHint = "搜索小区"
        setOnQueryText()
    }

    private fun setOnQueryText() {
        // Filters only after 300 ms without typing, measured on the main thread, so fast typing
        // triggers a single rebuild. Errors are ignored.
        RxSearch.fromSearchView(searchView)
            .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .switchMap { Observable.just(it) }
            .subscribe({ newText: String ->
                searchList(newText)
            }, { })
    }

    /**
     * Strips every space, so "A b" becomes "Ab". It then keeps the estates whose name, ename or
     * shortName contains the keyword, case-sensitively.
     */
    private fun searchList(newText: String) {
        // An empty query uses a keyword that matches nothing, so the list stays empty
        val keyword = newText.replace(" ", "").takeUnless { it.isEmpty() } ?: "不需要筛选出数据，不匹配"
        adapter.setNewData(data?.filter {
            it.ename?.contains(keyword) == true
                || it.name.contains(keyword)
                || it.shortName?.contains(keyword) == true
        }?.map { house ->
            IndexSection(house)
        })
    }

}
