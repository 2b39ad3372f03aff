/*
 * Drives the app's screen base classes under Robolectric through small subclasses declared here,
 * each filling only the hooks its base class asks for. CountingPage and its two subclasses feed
 * both the fragment stack of StackActivity and the two tabs of TwoTabActivity, and their shown
 * counter is how the tests see a page come to the top. NameListActivity answers list requests from
 * memory and records every request map, so a test can check what the list shows and which paging
 * and search values the base class sent.
 */
package com.brarato.ui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.ext.checkPrivacy
import com.brarato.filter.DropDownMenu
import com.brarato.form.model.TextElement
import com.brarato.tools.Host
import com.brarato.ui.activity.WebActivity
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.brarato.ui.base.viewpager.BaseViewpagerActivity
import com.brarato.ui.widget.BottomButton
import com.brarato.ui.fragment.SearchDialogFragment
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A page of a fragment stack that counts how often it came to the top. */
open class CountingPage : BaseMyFragment<Any, BasePresenter<Any>>() {
    /**
     * Goes up by one on each onSupportVisible call: once when the page first comes to the top, and
     * again each time a page above it is popped.
     */
    var shown = 0

    override fun createPresenter(): BasePresenter<Any>? = null

    /**
     * The content is a single TextView showing the class name, so no layout resource is inflated.
     */
    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = javaClass.simpleName }

    override fun onSupportVisible() {
        shown++
    }
}

class FirstPage : CountingPage()
class SecondPage : CountingPage()

class StackActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root page is loaded only when none is found, so an activity whose fragments were
        // restored from saved state does not get a second FirstPage over the restored one.
        if (findFragment(FirstPage::class.java) == null) loadRootFragment(R.id.frameLayout, FirstPage())
    }
}

class RoomFormActivity : BaseForm2Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("房间信息")
        // The form holds exactly one element, a disabled text row, which the form test counts as
        // the list's only item.
        form.replaceElements(listOf(TextElement.disable("房号", "A-101")))
    }
}

class TwoTabActivity : BaseViewpagerActivity() {
    /**
     * A var so a test can put in a title array of another length before setup, which is how the
     * mismatch case is built.
     */
    var titles = arrayOf("进行中", "已完成")
    override fun setTitleText() = "工单"
    override fun setViewpagerTitleDataList() = titles
    override fun createFragments(): List<Fragment> = listOf(FirstPage(), SecondPage())
}

class NamePage(val count: Int, val list: MutableList<String>)

/** A list screen of names, searchable, served from memory. */
class NameListActivity : BaseListWithFilterActivity<NamePage, String>() {
    val names = mutableListOf("张三", "李四", "王五")
    /**
     * Each map passed to getContentObservable, in call order; index 0 is the first page load.
     */
    val requests = mutableListOf<Map<String, Any>>()

    override fun setTitleName() = "名单"
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>) = false
    override fun addDefaultDecoration() = true
    override fun isNeedRefreshByPosition() = false
    override fun addSearchAction() = true
    override fun onItemClickListener(adapter: BaseQuickAdapter<String, BaseViewHolder>, view: View, position: Int) {}
    override fun getObservableResponseList(t: NamePage) = t.list

    override fun getAdapter(): BaseQuickAdapter<String, BaseViewHolder> =
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_sheet, null) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.textView, item)
            }
        }

    override fun getContentObservable(map: Map<String, Any>): Observable<NamePage> {
        // HashMap copies the map, so a later change to the map passed in leaves the recorded entry
        // as it was at this call.
        requests += HashMap(map)
        // With no searchKey, key is null and every name passes the filter; a key that no name
        // contains gives an empty page.
        val key = map["searchKey"] as String?
        val rows = names.filter { key == null || it.contains(key) }
        return Observable.just(NamePage(rows.size, rows.toMutableList()))
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun start() = Host.start()

    /**
     * Runs every task queued on the main looper, so fragment transactions and posted UI work
     * finish before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun webActivityShowsTheHtmlItIsGivenUnderItsTitle() {
        val html = "<h1>房屋租赁合同</h1>"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("title", "合同预览").putExtra("web", html)
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The html extra is expected to reach the WebView through loadDataWithBaseURL as
        // text/html, and the title extra to land in the toolbar text.
        assertEquals(html, web.lastLoadDataWithBaseURL.data)
        assertEquals("text/html", web.lastLoadDataWithBaseURL.mimeType)
        assertEquals("合同预览", activity.findViewById<TextView>(R.id.toolbarTxt).text)
    }

    @Test
    fun aSchemeLinkOpensItsPageInWebActivity() {
        val host = Robolectric.buildActivity(StackActivity::class.java).setup().get()
        // checkPrivacy is expected to start WebActivity; the recorded intent is then used to build
        // that activity.
        checkPrivacy(host, "锦绣")
        val started = shadowOf(host).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The app name passed in is expected in both the appName and the title query parameters of
        // the loaded page.
        assertEquals("https://www.app.example/wap/about/about-privacy?appName=锦绣&title=锦绣", url)
    }

    @Test
    fun fragmentStackStartsPagesAndBackReturnsThroughThem() {
        val activity = Robolectric.buildActivity(StackActivity::class.java).setup().get()
        val first = activity.findFragment(FirstPage::class.java)!!
        assertEquals(1, first.shown)

        val second = SecondPage()
        // Starting a page on top of the first hides the first rather than removing it, and the new
        // page counts one showing.
        first.start(second)
        idle()
        assertTrue(first.isHidden)
        assertEquals(1, second.shown)

        // The first back pops the second page and shows the first again, raising its count to 2,
        // while the activity stays open.
        activity.onBackPressed()
        idle()
        assertFalse(second.isAdded)
        assertFalse(first.isHidden)
        assertEquals(2, first.shown)
        assertFalse(activity.isFinishing)

        // With only the root page left, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun listScreenShowsTheFirstPageAndSearchesIt() {
        val activity = Robolectric.buildActivity(NameListActivity::class.java).setup().get()
        Host.settle(300)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads one data entry per adapter item; getOrNull keeps the helper from throwing when the
        // adapter counts more items than its data holds.
        fun rows() = (0 until list.adapter!!.itemCount).map { activity.baseQuickAdapter.data.getOrNull(it) }
        assertEquals(listOf("张三", "李四", "王五"), rows())
        // The first request asks for page 1 with 30 rows per page.
        assertEquals(1, activity.requests.first()["pageNum"])
        assertEquals(30, activity.requests.first()["pageSize"])

        // The search action is reached through the toolbar menu and opens a SearchDialogFragment
        // tagged searchDialog.
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item_search)
        activity.onOptionsItemSelected(search)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("searchDialog") as SearchDialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.search).setText("李")
        // The clock is run on so the search request and its result arrive; the newest request
        // carries the typed key and the list keeps only the name containing it.
        Host.settle(800)
        assertEquals("李", activity.requests.last()["searchKey"])
        assertEquals(listOf("李四"), rows())

        dialog.dialog!!.findViewById<EditText>(R.id.search).setText("赵")
        Host.settle(800)
        // A key that matches nothing leaves the data empty and shows the empty view's text.
        assertTrue(activity.baseQuickAdapter.data.isEmpty())
        assertEquals("暂无数据", (activity.baseQuickAdapter.emptyView as TextView).text)
    }

    @Test
    fun formScreenShowsItsFormAboveTheSaveButton() {
        val activity = Robolectric.buildActivity(RoomFormActivity::class.java).setup().get()
        idle()
        assertEquals("A-101", activity.form.elements.single().value)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals("保存", activity.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!.text)
        assertEquals(null, activity.findViewById<BottomButton>(R.id.bottomBtn).subButton)
    }

    @Test
    fun pagerScreenHasAPagePerTitleAndRefusesAMismatch() {
        val activity = Robolectric.buildActivity(TwoTabActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        assertTrue(activity.supportFragmentManager.fragments.first() is FirstPage)
        pager.currentItem = 1
        idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is SecondPage && it.isResumed })

        // Built without setup, so titles can be cut to one entry against the two fragments before
        // onCreate runs.
        val broken = Robolectric.buildActivity(TwoTabActivity::class.java)
        broken.get().titles = arrayOf("进行中")
        // setup throws because the title count differs from the fragment count, and runCatching
        // turns that throw into the error checked below.
        val error = runCatching { broken.setup() }.exceptionOrNull()
        assertEquals("title and fragments Length discrepancy!", error?.message)
    }
}
