/*
 * Shows four chips in a horizontal list that behave as two independent radio pairs. Items 0 and 1
 * drive existCurrentMonth, and items 2 and 3 drive deliveryStatus. Tapping a chip that is already
 * selected clears its pair back to 0. After each tap, the checked flags are rebuilt from the two
 * ints, the list redraws, and the optional callback receives both values.
 */
package com.brarato.modules.meter.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.ui.adapter.CustomRadioAdapter
import com.brarato.ui.widget.Radio

import org.jetbrains.anko.dip

class MeterRadioGroupHorList(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Order matters: indexes 0 to 3 match the click positions below and the checked flags rebuilt
     * after each tap.
     */
    private val data = listOf(
            Radio("本月未抄", false),
            Radio("本月已抄", false),
            Radio("已交割", false),
            Radio("待交割", false)
    )

    //存在当月 0不存在 1未抄 2已抄
    private var existCurrentMonth = 0

    //  交割判断
    private var deliveryStatus = 0 // 0无  1已交割 2待交割
    /**
     * Assigned once in init, so setMoRecordSum can refresh a single row through it.
     */
    private val adapter: CustomRadioAdapter

    init {
        val customListView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // dip turns 10dp into pixels for the gap between chips.
            addItemDecoration(HorListSpaceItemDecoration(dip(10)))
            overScrollMode = View.OVER_SCROLL_NEVER
            (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        }

        adapter = CustomRadioAdapter(data).apply {
            type = 2
            bindToRecyclerView(customListView)
            setOnItemClickListener { _, _, position ->
                when (position) {
                    0 -> {  //本月未抄检测
                        // Tapping item 0 while the state is 1 clears it to 0. Otherwise the state
                        // becomes 1, which replaces 2, so items 0 and 1 never both stay checked.
                        existCurrentMonth = if (existCurrentMonth == 1) {
                            0
                        } else {
                            1
                        }
                    }
                    1 -> { // 已抄
                        existCurrentMonth = if (existCurrentMonth == 2) {
                            0
                        } else {
                            2
                        }

                    }
                    2 -> { // 已交割
                        // Same toggle for the delivery pair. For example, with the state at 2,
                        // tapping item 2 sets it to 1, and item 3 is unchecked below.
                        deliveryStatus = if (deliveryStatus == 1) {
                            0
                        } else {
                            1
                        }
                    }
                    3 -> { // 待交割
                        deliveryStatus = if (deliveryStatus == 2) {
                            0
                        } else {
                            2
                        }
                    }
                }

                // Flags come from the ints rather than being flipped per item, so a pair's partner
                // is unchecked in the same pass.
                data[0].checked = existCurrentMonth == 1
                data[1].checked = existCurrentMonth == 2
                data[2].checked = deliveryStatus == 1
                data[3].checked = deliveryStatus == 2
                // Redraws every row, since up to two rows change per tap.
                notifyDataSetChanged()

                // Sends values in the range 0 to 2 for each pair. If no callback was set, the
                // state still changes but nothing is reported.
                onSelectedCallback?.onSelected(existCurrentMonth, deliveryStatus)

            }

        }

        addView(customListView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private var onSelectedCallback: MeterSelectCallBack? = null

    fun setSelectedCallback(selectCallBack: MeterSelectCallBack) {
        onSelectedCallback = selectCallBack
    }

    /**
     * Changes only the label text; checked flags are kept, and only row 0 is rebound.
     */
    fun setMoRecordSum(noRecordSum: Int) {
        data[0].name = "本月未抄($noRecordSum)"
        adapter.notifyItemChanged(0)
    }

    companion object {
        /**
         * Passes null attrs for creation from code rather than from XML.
         */
        fun createCustomListItem(context: Context) = MeterRadioGroupHorList(context, null)
    }

}
