/*
 * Extension helpers for Android views: click throttling, an inline clear button and decimal limit
 * for text fields, divider rows, rounded outlines, and listener shortcuts for tabs, pagers and
 * lists. Every view that uses setOnSafeClick shares the top-level lastClick timestamp, so a tap on
 * one view can block a tap on another within the same second. ViewPager2.attach builds on
 * onPageChange and onTabSelected to keep a pager and a TabLayout in step.
 */
package com.brarato.ext

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.modules.house.detail.helper.DragCallback

import java.util.Collections

/**
 * Throttles clicks: the listener runs only when more than 1000 ms have passed since the last
 * recorded tap.
 */
fun View.setOnSafeClick(listener: (View) -> Unit) {
    this.setOnClickListener { view ->
        //避免连点
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClick > (1000 * 1)) {
            listener.invoke(view)
        }
        // Recorded even when the tap was ignored, so tapping every 600 ms blocks all taps after
        // the first.
        lastClick = currentTimeMillis
    }
}

fun View.onClick(listener: View.OnClickListener): View {
    setOnClickListener(listener)
    return this
}

/**
 * Both onClick overloads return the view so calls can be chained.
 */
fun View.onClick(method: () -> Unit): View {
    setOnClickListener { method() }
    return this
}

fun View.setVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

fun EditText.setOnIconClickEmpty() {
    // Returns false in every case, so touches still reach the field's normal handling for focus
    // and cursor placement.
    setOnTouchListener { _, event -> setEditTextEmpty(event) }
}

fun EditText.setEditTextEmpty(motionEvent: MotionEvent): Boolean {
    // Index 2 is the right-hand compound drawable.
    val drawable = compoundDrawables[2]
    //如果右边没有图片，不再处理
    if (drawable != null) {
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            //如果不是抬起事件，不再处理
            if (motionEvent.x > width - paddingRight - drawable.intrinsicWidth) {
                this.setText("")
            }
        } else {
            return false
        }
    }
    return false
}

fun TextView.setTxtColor(color: Int) =
    setTextColor(ContextCompat.getColor(context, color))

fun TextView.setTxtColor(color: String) =
    setTextColor(Color.parseColor(color))

fun EditText.keepDecimal(decimalNumber: Int) {
    // Assigning the array replaces any filters already on the field. Returning an empty string
    // rejects the input, null keeps it, and other text replaces it.
    filters = arrayOf(
        InputFilter { source, _, _, dest, dstart, dend ->
            val value = source.toString()
            val destStr = dest.toString()
            if (TextUtils.isEmpty(value)) {
                return@InputFilter ""
            }
            // A leading dot or zero in an empty field becomes "0.".
            if (value == "." && destStr.isEmpty()) {
                return@InputFilter "0."
            }
            if (value == "0" && destStr.isEmpty()) {
                return@InputFilter "0."
            }
            // Limits digits after the dot: with decimalNumber 2 and the field holding "1.23", dend
            // 4 minus dot index 1 gives 3, which is at least 3, so the input is rejected. Edits
            // before the dot have a smaller dend and pass.
            if (destStr.contains(".") && dend - destStr.indexOf(".") >= decimalNumber + 1) {
                return@InputFilter ""
            }
            return@InputFilter null
        }
    )
}

/**
 * Returns the watcher so the caller can later remove it with removeTextChangedListener.
 */
inline fun EditText.afterTextChanged(crossinline afterTextChanged: (Editable) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            afterTextChanged.invoke(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

/**
 * 底部分割线
 */
fun LinearLayout.addBorderView10(context: Context) {
    // Appends a full-width strip, 10 dp tall, at the end of the layout.
    val borderView = View(context)
    borderView.layoutParams =
        LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getDp(10)
        )
    val back = ColorDrawable()
    back.color = ContextCompat.getColor(context, R.color.background)
    borderView.background = back
    addView(borderView)
}

/**
 * 底部分割线
 */
fun LinearLayout.addBorderView80(context: Context) {
    // Same strip as addBorderView10, but 80 dp tall.
    val borderView = View(context)
    borderView.layoutParams =
        LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getDp(80)
        )
    val back = ColorDrawable()
    back.color = ContextCompat.getColor(context, R.color.background)
    borderView.background = back
    addView(borderView)
}

fun TextView.setBold(bold: Boolean) {
    // Fake bold is drawn by the paint, so the view's typeface stays unchanged.
    val tp = this.paint
    tp.isFakeBoldText = bold
}

fun View.setCorner(corner: Float) {
    // clipToOutline makes children and background clip to the rounded shape.
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Uses the measured size each time the outline is requested; the radius is converted
            // with getDp.
            outline.setRoundRect(0, 0, view.measuredWidth, view.measuredHeight, getDp(corner))
        }
    }
}

fun View.setRound() {
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // An oval the size of the view, which is a circle only when width equals height.
            outline.setOval(0, 0, view.measuredWidth, view.measuredHeight)
        }
    }
}

fun TabLayout.onTabSelected(listener: (TabLayout.Tab) -> Unit) {
    this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Null tabs are dropped, so the listener always receives a tab.
            tab?.let { listener(it) }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
    })
}

fun ViewPager2.onPageChange(listener: (Int) -> Unit) {
    this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}

/**
 * 监听 tab 与 viewPage 做关联效果
 */
fun ViewPager2.attach(tabLayout: TabLayout, onChange: ((position: Int) -> Unit)? = null) {
    // Page changes select the matching tab, and tab selections set the pager's page, so each side
    // follows the other.
    onPageChange {
        tabLayout.selectTab(tabLayout.getTabAt(it))
        onChange?.invoke(it)
    }
    tabLayout.onTabSelected {
        currentItem = it.position
    }
}

fun RecyclerView.attachMoveHelper(
    adapter: RecyclerView.Adapter<*>,
    adapterData: List<Any>
) {
    // Handed to DragCallback as the move action; adapterData must be the list the adapter displays
    // and must support element replacement.
    val moveHelper = { oldIndex: Int, newIndex: Int ->
        // 最后一项不参与移动
        if (oldIndex != adapter.itemCount - 1 && newIndex != adapter.itemCount - 1) {
            Collections.swap(adapterData, oldIndex, newIndex);
            adapter.notifyItemMoved(oldIndex, newIndex)
            // When row 0 is involved, every row is rebound so content that depends on being first
            // is refreshed.
            if (oldIndex == 0 || newIndex == 0) {
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }
    }
    ItemTouchHelper(DragCallback(moveHelper)).attachToRecyclerView(this)
}

/**
 * A snapPreference of -1 equals LinearSmoothScroller.SNAP_TO_START, which aligns the target with
 * the top edge. Nothing happens when no layout manager is set.
 */
fun RecyclerView.smoothScroll(position: Int, snapPreference: Int = -1) {
    layoutManager?.apply {
        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return snapPreference
            }
        }

        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}

inline fun RecyclerView.onScroll(crossinline onScroll: (dx: Int, dy: Int) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            onScroll.invoke(dx, dy)
        }
    })
}

/**
 * Shared by every setOnSafeClick listener in the process; 0 lets the first tap through.
 */
var lastClick: Long = 0
