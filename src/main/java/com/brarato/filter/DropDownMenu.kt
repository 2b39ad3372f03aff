package com.brarato.filter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.base.cache.ThemeCache

/**
 * A row of tabs over a panel. A tap on a tab opens its popup view in the panel (over a dimmed
 * mask, in a window of its own under the tabs) and tells the OnPopupMenuListener; a second tap, a tap on the mask or closeMenu closes it.
 * A tab shows its filter's value, in the theme colour once it holds one.
 */
class DropDownMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnPopupMenuListener {
        fun showAtPosition(position: Int)
    }

    private val tabBar = LinearLayout(context)
    private val panel = FrameLayout(context)
    private val mask = View(context)
    private val popupContainer = FrameLayout(context)
    private val tabs = arrayListOf<TextView>()
    private val tabHasValue = arrayListOf<Boolean>()
    private val popupViews = arrayListOf<View>()
    private var sorts: List<Boolean> = emptyList()
    private var listener: OnPopupMenuListener? = null

    /** Index of the open tab, -1 while closed. */
    var currentTab = -1
        private set

    val isShowing: Boolean
        get() = currentTab != -1

    init {
        orientation = VERTICAL
        tabBar.orientation = HORIZONTAL
        tabBar.setBackgroundColor(Color.WHITE)
        addView(tabBar, LayoutParams(LayoutParams.MATCH_PARENT, (44 * resources.displayMetrics.density).toInt()))
        mask.setBackgroundColor(0x88000000.toInt())
        mask.setOnClickListener { closeMenu(currentValueNull()) }
        panel.addView(mask, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        popupContainer.setBackgroundColor(Color.WHITE)
        panel.addView(popupContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * The panel drops down over what lies below the tabs, in its own window, so the popup views
     * stay out of the screen's view tree (their ids can't shadow the screen's own).
     */
    private val window = PopupWindow(panel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false)

    /**
     * One tab per text, each opening the popup view at the same index. A tab whose sort flag is
     * set is marked as a sort order rather than a filter.
     */
    fun setDropDownMenu(tabTexts: List<String>, popupViews: List<View>, sorts: List<Boolean>) {
        require(tabTexts.size == popupViews.size) { "tabs and popup views differ in number" }
        tabBar.removeAllViews()
        popupContainer.removeAllViews()
        tabs.clear()
        tabHasValue.clear()
        this.popupViews.clear()
        this.sorts = sorts
        tabTexts.forEachIndexed { index, text ->
            val tab = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 14f
                setSingleLine()
                setOnClickListener { switchMenu(index) }
            }
            tabs.add(tab)
            tabHasValue.add(false)
            tabBar.addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            showTab(index, text, true)
        }
        popupViews.forEach { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            view.visibility = GONE
            this.popupViews.add(view)
            popupContainer.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /** Shows the text on the open tab; isDefault paints it as a tab without a value. */
    fun setTabText(text: String, isDefault: Boolean) {
        if (currentTab != -1) {
            showTab(currentTab, text, isDefault)
        }
    }

    fun setOnPopupMenuShow(listener: OnPopupMenuListener) {
        this.listener = listener
    }

    /**
     * Closes the open popup; isValueNull paints its tab as one without a value (by default the tab
     * keeps its paint).
     */
    fun closeMenu(isValueNull: Boolean? = null) {
        if (currentTab == -1) return
        paintTab(currentTab, if (isValueNull == null) tabHasValue[currentTab] else !isValueNull)
        popupViews[currentTab].visibility = GONE
        window.dismiss()
        currentTab = -1
    }

    override fun onDetachedFromWindow() {
        closeMenu()
        super.onDetachedFromWindow()
    }

    private fun switchMenu(index: Int) {
        if (currentTab == index) {
            closeMenu(currentValueNull())
            return
        }
        popupViews.forEachIndexed { i, view -> view.visibility = if (i == index) VISIBLE else GONE }
        if (!window.isShowing) window.showAsDropDown(tabBar)
        currentTab = index
        listener?.showAtPosition(index)
    }

    private fun currentValueNull(): Boolean = currentTab == -1 || !tabHasValue[currentTab]

    private fun showTab(index: Int, text: String, isDefault: Boolean) {
        val mark = if (sorts.getOrNull(index) == true) " ⇅" else " ▾"
        tabs[index].text = text + mark
        paintTab(index, !isDefault)
    }

    private fun paintTab(index: Int, hasValue: Boolean) {
        tabHasValue[index] = hasValue
        tabs[index].setTextColor(if (hasValue) ThemeCache.primary else ContextCompat.getColor(context, R.color.fontDark))
    }
}
