/*
 * Drives a paged, filterable list screen whose data comes from a subclass-supplied Observable,
 * with requestMap as the one shared set of query parameters that the drop-down menu, the search
 * dialog, pull-to-refresh and scroll-based loading all write into before calling the presenter.
 * onCreate must run the drop-down setup and initRecyclerView before the first fetch, because the
 * first fetch's results go to baseQuickAdapter, which initRecyclerView assigns. Results come back
 * through showContentDataRefresh or showContentDataMore, which update currentPage and dataCount,
 * and onFinishFreshAndLoad ends the refresh spinner and reopens scroll loading. againRequestItem
 * re-queries and patches a single row by comparing the server's count field with the last known
 * count.
 */
package com.brarato.ui.base.list

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.billy.android.swipe.SmartSwipeRefresh
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.ext.dp
import com.brarato.ext.setVisible
import com.brarato.filter.DropDownMenu
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.fragment.SearchDialogFragment
import com.brarato.utils.pull
import io.reactivex.Observable
import kotlinx.android.synthetic.main.base_list_with_filter_activity.*
import org.json.JSONException
import org.json.JSONObject

/**
 * 带筛选功能的RecyclerView
 */

abstract class BaseListWithFilterActivity<T, D> :
    BaseMvpActivity<RefreshLoadMoreView<T>, RefreshLoadMorePresenter<T>>(),
    RefreshLoadMoreView<T>, RefreshLoadingHelper.RefreshLoadingDelegate {

    /**
     * Assigned by recyclerView.pull in initRecyclerView and stays null until then; the ?. in
     * onFinishFreshAndLoad covers a response arriving before that.
     */
    protected var refresh: SmartSwipeRefresh? = null
    private var searchDialogFragment: SearchDialogFragment? = null

    /**
     * Lazily built with this activity as its delegate; item clicks feed it a row position when
     * isNeedRefreshByPosition is true.
     */
    val refreshLoadingHelper by lazy { RefreshLoadingHelper(this) }
    protected var requestMap = mutableMapOf<String, Any>()
    lateinit var baseQuickAdapter: BaseQuickAdapter<D, BaseViewHolder>
        protected set
    /**
     * Last "count" field read from a response; againRequestItem compares new counts against it to
     * choose update, remove or full refresh.
     */
    private var dataCount: Int = 0
    protected var pageCount = 30
    /**
     * Blocks repeated load-more requests while scrolling; set after a load-more request and
     * cleared only in onFinishFreshAndLoad.
     */
    private var isLoadingMore = false

    override fun createPresenter(): RefreshLoadMorePresenter<T> = RefreshLoadMorePresenter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(setTitleName())
        initDropDownMenu()
        recyclerView.let { initRecyclerView(it) }
        getFirstContent()
    }

    open fun getFirstContent() {
        refreshFirstPage()
    }

    abstract fun setTitleName(): String


    private fun initDropDownMenu() {
        // The subclass may put initial filter entries into requestMap here, before the first
        // fetch; the menu is shown only when it returns true.
        dropDownMenu.setVisible(showDropDownMenu(dropDownMenu, requestMap))
    }

    abstract fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean

    open fun initRecyclerView(recyclerView: RecyclerView) {
        refresh = recyclerView.pull {
            refreshFirstPage()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)

        recyclerView.setHasFixedSize(true)
        // Turning off change animations stops a row from cross-fading when setData replaces it in
        // place.
        val itemAnimator: RecyclerView.ItemAnimator? = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        if (addDefaultDecoration()) {
            recyclerView.addItemDecoration(
                CustomDividerDecoration(16F, 0F, 0, true)
            )
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // The trigger fires once the last visible index is within preLoadNumber of the end.
                // For example, with 30 items it fires from index 27 onward while scrolling down.
                if (lastVisibleItemPosition >= (recyclerView.layoutManager as LinearLayoutManager).itemCount - preLoadNumber
                    && dy > 0 && !isLoadingMore
                ) {
                    if (isAllowLoadMore()) {
                        // The next page is derived from the last page that actually returned data,
                        // e.g. currentPage 2 requests pageNum 3 with pageSize 30.
                        requestMap["pageNum"] = currentPage + 1
                        requestMap["pageSize"] = pageCount
                        present.getContent(getContentObservable(requestMap), requestMap, true)
                        isLoadingMore = true
                    }

                }


            }
        })

        // baseQuickAdapter is assigned only at the end of this method, so an override must call
        // super before anything reads it.
        val adapter = getAdapter()
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { _, view, position ->
            if (position != -1) {
                onItemClickListener(adapter, view, position)
                if (isNeedRefreshByPosition()) {
                    refreshLoadingHelper.setPosition(position)
                }
            }
        }
        baseQuickAdapter = adapter
    }


    abstract fun addDefaultDecoration(): Boolean

    abstract fun isNeedRefreshByPosition(): Boolean

    abstract fun getAdapter(): BaseQuickAdapter<D, BaseViewHolder>

    abstract fun onItemClickListener(adapter: BaseQuickAdapter<D, BaseViewHolder>, view: View, position: Int)

    open fun isAllowLoadMore() = true


    // 预警行数
    private val preLoadNumber = 3
    // 当前页
    private var currentPage = 1
    //刷新接口

    open fun refreshFirstPage() {
        // Resets paging to page 1 but keeps every other key, so filter and searchKey values
        // persist across pull-to-refresh.
        requestMap["pageNum"] = 1
        requestMap["pageSize"] = pageCount
        present.getContent(getContentObservable(requestMap), requestMap)
    }

    /**
     * 获取被观察者
     */
    abstract fun getContentObservable(map: Map<String, Any>): Observable<T>?


    override fun againRequestItem(position: Int, pageNum: Int, pageSize: Int) {
        // Writes into the shared requestMap, so a later load-more still reads its pageNum from
        // currentPage rather than from these values.
        requestMap["pageNum"] = pageNum
        requestMap["pageSize"] = pageSize
        val contentObservable = getContentObservable(requestMap)
        contentObservable?.enqueue(this, false) {
            val newDataCount = getCount(it)
            when {
                // Worked case: with dataCount 45, a count of 45 replaces the row at position with
                // the first returned item, 44 removes that row and calls removeItem(43), and 0 or
                // any other value reloads page 1.
                newDataCount == 0 -> refreshFirstPage()
                newDataCount == dataCount -> {
                    //数量不变更新position中的数据
                    val observableResponseList = getObservableResponseList(it)
                    if (!observableResponseList.isNullOrEmpty()) {
                        baseQuickAdapter.setData(position, observableResponseList[0])
                    }
                }
                newDataCount == dataCount - 1 -> {
                    //数量减一删除当前项
                    baseQuickAdapter.remove(position)
                    dataCount = newDataCount
                    removeItem(dataCount - 1)
                }
                else -> refreshFirstPage()
            }
        }
    }

    /**
     * Hook called after a row is removed, receiving the new count minus one; the default does
     * nothing.
     */
    open fun removeItem(count: Int) {
        // 移除部分需要移除额外的数据
    }


    abstract fun getObservableResponseList(t: T): MutableList<D>?

    private fun getCount(t: T): Int {
        return try {
            // Serializes the response with Gson and reads its top-level "count"; if the key is
            // missing or not a number the JSONException yields 0, which in againRequestItem forces
            // a full refresh.
            JSONObject(Gson().toJson(t)).getInt("count")
        } catch (e: JSONException) {
            0
        }
    }

    abstract fun addSearchAction(): Boolean


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (addSearchAction()) {
            menuInflater.inflate(R.menu.menu_search, menu)
        }
        // Always returns true, so the menu is shown even when no search item is inflated.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_search -> showSearchView(item)
        }
        // Returns true for every item, including ones this activity does not handle.
        return true
    }

    open fun setSearchHint(): String? {
        return null
    }

    private fun showSearchView(item: MenuItem) {
        // The dialog is built once and reused, so the hint and callback from the first call remain
        // in effect.
        if (searchDialogFragment == null) {
            searchDialogFragment = SearchDialogFragment.newInstance(
                toolbar,
                item,
                setSearchHint() ?: getString(R.string.search_tip_house)) {
                // Each submitted search stores searchKey and restarts from page 1 with the current
                // filters.
                requestMap["searchKey"] = it
                refreshFirstPage()
            }
        }
        // Checking isAdded prevents showing the same fragment twice while it is already attached.
        if (searchDialogFragment != null && !searchDialogFragment!!.isAdded) {
            searchDialogFragment?.show(supportFragmentManager, null)
        }
    }


    override fun showContentDataRefresh(t: T, pageNum: Int) {
        dataCount = getCount(t)
        // currentPage is set here even for an empty result, so the next load-more asks for pageNum
        // + 1.
        currentPage = pageNum
        val list = getObservableResponseList(t)
        if (list.isNullOrEmpty()) {
            showContentEmptyView()
        } else {
            baseQuickAdapter.run {
                setNewData(list)
            }
            // Bottom padding is added only when rows exist; showContentEmptyView sets it back to
            // zero.
            recyclerView.setPadding(0, 0, 0, 40.dp)
        }
        recyclerView.scrollToPosition(0)

    }

    override fun showContentDataMore(t: T, pageNum: Int) {
        dataCount = getCount(t)
        val list = getObservableResponseList(t)
        if (!list.isNullOrEmpty()) {
            // currentPage advances only when the page returned items, so an empty page is
            // requested again on the next scroll.
            currentPage = pageNum
            baseQuickAdapter.addData(list)
        }
    }

    override fun showContentEmptyView() {
        // Clears the existing rows before attaching the empty view.
        baseQuickAdapter.replaceData(mutableListOf())
        baseQuickAdapter.emptyView = getAdapterEmptyView()
        recyclerView.setPadding(0, 0, 0, 0)
    }

    override fun onFinishFreshAndLoad() {
        refresh?.finished(true)
        // Clearing this lets the scroll listener issue the next load-more request.
        isLoadingMore = false
    }

    open fun getAdapterEmptyView(): View {
        return layoutInflater.inflate(R.layout.empty_view, recyclerView.parent as ViewGroup, false)
    }

    override fun buildView(): Int {
        return R.layout.base_list_with_filter_activity
    }


}
