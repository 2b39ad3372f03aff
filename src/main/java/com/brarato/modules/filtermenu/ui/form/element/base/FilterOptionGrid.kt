package com.brarato.modules.filtermenu.ui.form.element.base

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.filter.models.ListEntity
import com.brarato.modules.filtermenu.ui.adapter.FilterMultiAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The titled grid of options that [FilterSingleElement] and [FilterMultiElement] show: four to a
 * row, the chosen ones marked; a tap hands the option on.
 */
internal class FilterOptionGrid<T> {

    var titleName = ""
    var options: List<T> = emptyList()
    var optionToString: (T) -> String = { it.toString() }
    private var adapter: FilterMultiAdapter<T>? = null
    private val entities = mutableListOf<ListEntity<T>>()

    /** Shows the title and the grid of the row [helper]; [onPick] gets the tapped option. */
    fun bind(helper: BaseViewHolder, onPick: (T) -> Unit) {
        helper.getView<TextView>(com.brarato.jinxiu.R.id.tv_title).apply {
            text = titleName
            paint.isFakeBoldText = true
        }
        val recyclerView = helper.getView<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        adapter = FilterMultiAdapter(entities) { optionToString(it) }.apply {
            setOnItemClickListener { _, _, position -> onPick(options[position]) }
        }
        recyclerView.adapter = adapter
    }

    /** Marks the options for which [chosen] holds. */
    fun refresh(chosen: (T) -> Boolean) {
        entities.clear()
        options.forEach { entities.add(ListEntity(chosen(it), it)) }
        adapter?.notifyDataSetChanged()
    }
}
