/*
 * Drives a paged list screen with an optional filter drop-down. The first resume that finds the
 * fragment user-visible requests page 1, and scrolling near the end requests the next page. The
 * presenter then calls back into the show methods to replace or append rows. Subclasses supply the
 * request observable, the adapter, row extraction and filter setup. requestMap is shared by
 * refresh, load-more and the single-row re-fetch, and each path overwrites pageNum and pageSize
 * before asking for data. When a clicked row is recorded, the helper's resume callback re-fetches
 * that row and compares the new count with dataCount to update, remove or fully reload.
 */
package com.brarato.ui.base.list

import android.os.Bundle
import android.view.LayoutInflater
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
import com.brarato.base.ui.BaseMvpFragment
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setVisible
import com.brarato.filter.DropDownMenu
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.utils.pull
import io.reactivex.Observable
import kotlinx.android.synthetic.main.base_list_with_filter_fragment.*
import org.json.JSONException
import org.json.JSONObject

abstract class BaseListWithFilterFragment<T, D> :
    BaseMvpFragment<RefreshLoadMoreView<T>, RefreshLoadMorePresenter<T>>(),
    RefreshLoadMoreView<T>,
    RefreshLoadingHelper.RefreshLoadingDelegate {

    /**
     * Returns whether the filter menu is shown; it receives requestMap, the same map that every
     * later request sends.
     */
    abstract fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean

    abstract fun getContentAdapter(): BaseQuickAdapter<D, BaseViewHolder>

    /**
     * A null result makes the presenter show the empty view instead of sending a request; in
     * againRequestItem a null result does nothing.
     */
    abstract fun getContentObservable(map: Map<String, Any>): Observable<T>?

    abstract fun isNeedRefreshByPosition(): Boolean

    abstract fun onItemClickListener(adapter: BaseQuickAdapter<D, BaseViewHolder>, view: View, position: Int)

    /**
     * Extracts the rows from one response; a null or empty result on a refresh shows the empty
     * view.
     */
    abstract fun getObservableResponseList(t: T): MutableList<D>?

    abstract fun addDefaultDecoration(): Boolean

    /**
     * Total reported in the response's count field; againRequestItem compares against it to decide
     * whether the re-fetched row changed, vanished or the list shifted.
     */
    private var dataCount: Int = 0
    val refreshLoadingHelper by lazy { RefreshLoadingHelper(this) }
    /**
     * Cleared on the first load, so startLoadData calls lazyLoad at most once per fragment
     * instance.
     */
    private var isInit = true

    private val preLoadNumber = 3 //预加载条数
    private var isLoadingMore = false //是否正在加载更多
    lateinit var baseQuickAdapter: BaseQuickAdapter<D, BaseViewHolder>
        protected set
    var requestMap: HashMap<String, Any> =
        hashMapOf()
        protected set
    /**
     * Advances only when a response arrives, so a failed load-more asks for the same page again.
     */
    protected var currentPage: Int = 1
    private var pageCount: Int = 30

    protected var refresh: SmartSwipeRefresh? = null
    override fun createPresenter() = RefreshLoadMorePresenter(this, this)

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.base_list_with_filter_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initDropDownMenu()
        initRecyclerView()
    }

    private fun initDropDownMenu() {
        dropDownMenu.setVisible(showDropDownMenu(dropDownMenu, requestMap))
    }

    override fun onResume() {
        super.onResume()

        // Loads once, on the first resume or visibility change that finds the fragment
        // user-visible. Later resumes rely on pull-to-refresh or the per-row re-fetch.
        startLoadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isResumed check stops a load before onResume; if the hint is set earlier, onResume
        // performs the load instead.
        if (isVisibleToUser && isResumed) {
            startLoadData()
        }
    }

    private fun startLoadData() {
        if (isInit) {
            if (userVisibleHint) {
                isInit = false
                lazyLoad()
            }
        }
    }

    private fun lazyLoad() {
        getFirstContent()
    }

    protected open fun getFirstContent() {
        onRefresh()
    }

    /**
     * Re-fetches one row by asking for page position + 1 with size 1, so position 4 requests
     * pageNum 5, pageSize 1. A count of 0 or an unexplained change reloads everything, an
     * unchanged count replaces the row, and one fewer removes it. The altered pageNum and pageSize
     * stay in requestMap, but refresh and load-more overwrite both before use.
     */
    override fun againRequestItem(position: Int, pageNum: Int, pageSize: Int) {
        requestMap["pageNum"] = pageNum
        requestMap["pageSize"] = pageSize
        getContentObservable(requestMap)?.enqueue(this, false, {
            val count: Int = getCount(it)
            if (count == 0) {
                onRefresh()
            } else if (count == dataCount) {
                getObservableResponseList(it)?.let { list ->

                    if (list.isNotEmpty()) {
                        setNewItem(position, list)
                    }
                }
            } else if (count == dataCount - 1) {

                // A total one lower is taken to mean the clicked row is gone. dataCount follows
                // the new total and removeItem receives count - 1, so 31 becoming 30 passes 29.
                baseQuickAdapter.remove(position)
                dataCount = count
                removeItem(dataCount - 1)

            } else {
                onRefresh()
            }

        })
    }

    /**
     * Hook with no default behavior, called only after a row removal in againRequestItem.
     */
    open fun removeItem(count: Int) {

    }

    /**
     * Serializes the response back to JSON with Gson and reads a top-level count key. A missing or
     * non-numeric key throws JSONException and yields 0, which makes againRequestItem reload the
     * list.
     */
    private fun getCount(t: T): Int {

        var count = 0
        try {
            val jsonObject = JSONObject(Gson().toJson(t))
            count = jsonObject.getInt("count")
        } catch (e: JSONException) {
        }

        return count
    }

    protected open fun initRecyclerView() {
        // Pull-to-refresh reloads page 1; the returned handle lets onFinishFreshAndLoad stop the
        // indicator.
        refresh = recyclerView.pull {
            onRefresh()
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        if (addDefaultDecoration()) {
            recyclerView.addItemDecoration(CustomDividerDecoration(16f, isShowLastLine = true))
        }

        //监听滚动事件
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires when the last visible index reaches itemCount - 3 or beyond while scrolling
                // down. For example, with 30 rows it fires from index 27. isLoadingMore blocks
                // repeats until onFinishFreshAndLoad.
                if (lastVisibleItemPosition >= (recyclerView.layoutManager as LinearLayoutManager).itemCount - preLoadNumber && dy > 0 && !isLoadingMore) {
                    // Only the request asks for the next page here; currentPage moves later, in
                    // showContentDataMore.
                    requestMap["pageNum"] = currentPage + 1
                    requestMap["pageSize"] = pageCount
                    present.getContent(getContentObservable(requestMap), requestMap, true)
                    isLoadingMore = true
                }
            }
        })

        getContentAdapter().also { adapter ->
            adapter.bindToRecyclerView(recyclerView)

            adapter.setOnItemClickListener { _, view, position ->
                if (position != -1) {
                    if (isNeedRefreshByPosition()) {
                        // Recorded before the subclass handler runs, so the next resume re-fetches
                        // this row through RefreshLoadingHelper.
                        refreshLoadingHelper.setPosition(position)
                    }

                    onItemClickListener(adapter, view, position)
                }
            }
        }.apply {
            // Must be assigned before any show callback, since those use this lateinit adapter.
            baseQuickAdapter = this
        }
    }

    open fun onRefresh() {
        refreshFirstPage()
    }

    open fun setNewItem(position: Int, observableResponseList: List<D>) {
        // Only the first element of the single-row response replaces the row at position.
        baseQuickAdapter.setData(position, observableResponseList[0])
    }

    fun refreshFirstPage() {
        requestMap["pageNum"] = 1
        requestMap["pageSize"] = pageCount
        present.getContent(getContentObservable(requestMap), requestMap)
    }

    /**
     * Page-1 result: resets dataCount and currentPage and replaces all rows. The 40dp bottom
     * padding is set only when rows exist, and showContentEmptyView clears it.
     */
    override fun showContentDataRefresh(t: T, pageNum: Int) {
        dataCount = getCount(t)
        currentPage = pageNum
        val list = getObservableResponseList(t)
        if (list.isNullOrEmpty()) {
            showContentEmptyView()
        } else {
            baseQuickAdapter.setNewData(list)
            recyclerView.setPadding(0, 0, 0, getDp(40))
        }
        recyclerView.scrollToPosition(0)
    }

    /**
     * currentPage moves only when rows came back, so an empty page makes the next scroll request
     * the same page again.
     */
    override fun showContentDataMore(t: T, pageNum: Int) {
        dataCount = getCount(t)
        getObservableResponseList(t)?.let {
            if (it.isNotEmpty()) {
                currentPage = pageNum
                baseQuickAdapter.addData(it)
            }
        }
    }

    override fun showContentEmptyView() {
        baseQuickAdapter.replaceData(arrayListOf())
        baseQuickAdapter.emptyView = getAdapterEmptyView()
        recyclerView.setPadding(0, 0, 0, 0)

    }

    /**
     * Reached on success, failure and null-observable paths, which re-arms load-more and stops the
     * pull indicator.
     */
    override fun onFinishFreshAndLoad() {
        isLoadingMore = false
        refresh?.finished(true)
    }

    /**
     * Inflated with recyclerView's parent for layout params but not attached; the adapter hosts
     * it.
     */
    open fun getAdapterEmptyView(): View {
        val inflater = LayoutInflater.from(context)
        val viewGroup = recyclerView.parent as ViewGroup
        return inflater.inflate(R.layout.empty_view, viewGroup, false)
    }
}
