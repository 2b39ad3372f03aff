/*
 * Shows a single-choice group of options as a four-column RecyclerView grid. The options come from
 * the CustomRadioGroup XML text array or from setDate and are kept in data, the list handed to
 * CustomRadioAdapter. selectedIndex tracks the checked entry, with -1 meaning none. A tap checks
 * the tapped item and unchecks the rest, or clears the choice if the tapped item was already
 * selected, then reports data and the new index to the callback. currentIndex, reset and setDate
 * change the choice from code without calling the callback.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.screenWidth
import com.brarato.ui.adapter.CustomRadioAdapter
import org.jetbrains.anko.dip

/**
 * 4个一行，超过分列
 */
class CustomRadioGroup(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private var onSelectedCallback: RadioSelectCallBack? = null

    val data = arrayListOf<Radio>()
    private var selectedIndex: Int = -1
    private val adapter: CustomRadioAdapter

    init {
        val list = RecyclerView(context)
        val layoutManager = GridLayoutManager(context, 4)
        list.layoutManager = layoutManager

        // Width left after two 20dp margins and four 74dp slots, split into 12 parts for
        // SpaceItemDecoration. For example, with screenWidth() 400 and 1px per dp: (400 - 40 -
        // 296) / 12 = 5.
        val space = (screenWidth() - context.dip(20) * 2 - context.dip(74) * 4) / 12
        list.addItemDecoration(SpaceItemDecoration(space, 4))
        list.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioGroup)
        val options = array.getTextArray(R.styleable.CustomRadioGroup_customRadioGroup_options)
        selectedIndex = array.getInt(R.styleable.CustomRadioGroup_customRadioGroup_select_index, -1)

        // Without attrs or the options attribute the array is null, so data stays empty until
        // setDate fills it.
        options?.let {
            it.forEachIndexed { index, charSequence ->
                data.add(Radio(charSequence.toString(), selectedIndex == index))
            }
        }

        adapter = CustomRadioAdapter(data)
        list.adapter = adapter
        array.recycle()

        adapter.setOnItemClickListener { adapter, _, position ->
            data.forEachIndexed { index, _ ->
                if (index != position) {
                    data[index].isChecked = false
                }
            }

            // 再次点击已选中项则取消选择
            data[position].isChecked = position != selectedIndex

            // This compares against the old selectedIndex, the same test the isChecked line above
            // uses, so both must run before the index changes. With 2 selected, tapping 2 gives
            // unchecked and -1, and tapping 1 gives checked and 1.
            selectedIndex = if (selectedIndex == position) -1 else position

            // The callback receives -1 when the tap cleared the choice.
            onSelectedCallback?.onSelected(data, selectedIndex)

            adapter.notifyDataSetChanged()
        }

        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        this.addView(list, layoutParams)
    }

    var currentIndex: Int
        get() = selectedIndex

        set(value) {
            //传递-1是清空选择
            if (value == -1) {
                reset()
                return
            }

            // Any value other than -1 must be a valid index of data.
            data.forEachIndexed { index, _ ->
                if (index != value) {
                    data[index].isChecked = false
                }
            }

            selectedIndex = value
            data[selectedIndex].isChecked = true

            adapter.notifyDataSetChanged()
        }

    fun setSelectedCallback(selectCallBack: RadioSelectCallBack) {
        this.onSelectedCallback = selectCallBack
    }

    fun reset() {
        selectedIndex = -1
        data.forEachIndexed { _, radio ->
            radio.isChecked = false
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Refills the same list the adapter holds, so it sees the new items. selectedIndex follows
     * the first checked item of the new list, or -1 when none is checked.
     */
    fun setDate(options: List<Radio>): CustomRadioGroup {
        data.clear()

        data.addAll(options)
        selectedIndex = data.indexOfFirst { it.isChecked }
        adapter.notifyDataSetChanged()

        return this
    }

    fun setType(type: Int): CustomRadioGroup {
        adapter.setType(type)
        return this
    }

    companion object {
        /**
         * Leaves attrs null, so the group starts empty; the type is set on the adapter before the
         * options are loaded.
         */
        fun createCustomListItem(context: Context, options: List<Radio>, type: Int): CustomRadioGroup {
            val item = CustomRadioGroup(context, null)

            item.run {
                setType(type)
                setDate(options)
            }

            return item
        }
    }

}
