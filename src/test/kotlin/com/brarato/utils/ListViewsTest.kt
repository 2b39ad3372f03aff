/*
 * Robolectric tests for two list helpers: pulling a RecyclerView to refresh or to load more, and
 * tab titles bound to a ViewPager. Each test builds a bare activity and adds its views by hand. It
 * then drives touches or clicks and checks the callbacks, the header's visibility and text, the
 * pager's page and the title colours. Host.start() runs before every test, and the main looper is
 * idled by hand so that layout and delayed hiding happen only when the test asks.
 */
package com.brarato.utils

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.bindMagicIndicator
import com.brarato.tools.Host
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ListHostActivity : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class ListViewsTest {

    @Before
    fun start() = Host.start()

    /**
     * Sends one vertical gesture straight into the view through dispatchTouchEvent, at the view's
     * horizontal centre. The gesture is a down at fromY, five moves at even steps 10 ms apart, and
     * an up at toY 60 ms after the down. For example, fromY 10 and toY 90 put the moves at 26, 42,
     * 58, 74 and 90.
     */
    private fun drag(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0))
        for (i in 1..5) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0))
    }

    @Test
    fun pullingTheListDownRefreshesItAndTheHeaderGoesWhenDone() {
        val activity = Robolectric.buildActivity(ListHostActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(FrameLayout(activity).apply { addView(list, ViewGroup.LayoutParams(-1, -1)) })
        var refreshed = 0
        var loaded = 0
        val refresh = list.pull({ refreshed++ }, { loaded++ })
        val layout = list.parent as ViewGroup
        // Runs the pending layout pass so the layout has a real height; otherwise h below would be
        // 0.
        shadowOf(Looper.getMainLooper()).idle()
        val h = layout.height.toFloat()
        val header = layout.getChildAt(1) as RefreshView

        // A pull of an eighth of the height is too short: no callback runs and the header ends
        // hidden.
        drag(layout, 10f, 10f + h / 8)
        assertEquals(0, refreshed)
        assertEquals(View.GONE, header.visibility)

        // Dragging from the top nearly to the bottom goes well past the refresh distance. The
        // refresh callback runs once and load-more not at all, and the header stays shown with its
        // loading text.
        drag(layout, 10f, h - 10f)
        assertEquals(1 to 0, refreshed to loaded)
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals("正在刷新...", (header.getChildAt(1) as TextView).text.toString())

        // The done text shows at once, but the header hides only after a delay, so the looper is
        // moved 600 ms ahead before checking.
        refresh.finished(true)
        assertEquals("刷新完成", (header.getChildAt(1) as TextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, header.visibility)

        // The same distance dragged upward, once the refresh has finished, runs load-more once.
        drag(layout, h - 10f, 10f)
        assertEquals(1 to 1, refreshed to loaded)
    }

    @Test
    fun tabsFollowThePagerAndATapTurnsThePage() {
        // Set before binding, since the selected title is expected to show this colour.
        ThemeCache.primary = 0xFF224466.toInt()
        val activity = Robolectric.buildActivity(ListHostActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply {
            id = View.generateViewId()
            // A two-page adapter whose pages are bare TextViews; each page view is its own key,
            // matched by identity.
            adapter = object : PagerAdapter() {
                override fun getCount() = 2
                override fun isViewFromObject(view: View, obj: Any) = view === obj
                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    TextView(activity).also { container.addView(it) }
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
            }
        }
        val indicator = MagicIndicator(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(indicator); addView(pager) })
        val titles = ArrayList<ColorTransitionPagerTitleView>()

        pager.bindMagicIndicator(activity, indicator, arrayListOf("未完成", "已完成"), titles)

        assertEquals(listOf("未完成", "已完成"), titles.map { it.text.toString() })
        assertEquals(0xFF224466.toInt(), titles[0].currentTextColor)
        // Tapping the second title turns the pager to page 1 and gives that title the selected
        // colour. The first title goes back to its normal colour.
        titles[1].performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(0xFF224466.toInt(), titles[1].currentTextColor)
        assertEquals(titles[0].normalColor, titles[0].currentTextColor)
        // The navigator holds one entry per label.
        assertEquals(2, (indicator.navigator as CommonNavigator).adapter.count)
    }
}
