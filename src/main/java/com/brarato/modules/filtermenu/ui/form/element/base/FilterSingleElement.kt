package com.brarato.modules.filtermenu.ui.form.element.base

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.filter.models.ListEntity
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.ui.adapter.FilterMultiAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A titled grid of options of which at most one is chosen; tapping the chosen one again clears it.
 */
class FilterSingleElement<T> private constructor(tag: String) : Element<T>(tag, 1907506977) {

    companion object {
        fun <T> createInstance(tag: String): FilterSingleElement<T> = FilterSingleElement(tag)
    }

    private var titleName = ""
    private var options: List<T> = emptyList()
    private var optionToString: (T) -> String = { it.toString() }
    private var onItemClick: ((T?) -> Unit)? = null
    private var adapter: FilterMultiAdapter<T>? = null
    private val entities = mutableListOf<ListEntity<T>>()

    init {
        setLayoutId(R.layout.view_filter_options)
        setDecoration(false)
    }

    fun setTitleName(titleName: String): FilterSingleElement<T> = apply { this.titleName = titleName }

    fun setOptions(options: List<T>): FilterSingleElement<T> = apply {
        this.options = options
        refresh()
    }

    fun setOptionToString(optionToString: (T) -> String): FilterSingleElement<T> = apply { this.optionToString = optionToString }

    fun setOnItemClick(onItemClick: (T?) -> Unit): FilterSingleElement<T> = apply { this.onItemClick = onItemClick }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(com.brarato.jinxiu.R.id.tv_title).apply {
            text = titleName
            paint.isFakeBoldText = true
        }
        val recyclerView = helper.getView<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        adapter = FilterMultiAdapter(entities) { optionToString(it) }.apply {
            setOnItemClickListener { _, _, position ->
                val option = options[position]
                val picked = if (value == option) null else option
                setValueWithOutValueChange(picked)
                refresh()
                onItemClick?.invoke(picked)
            }
        }
        recyclerView.adapter = adapter
        refresh()
    }

    private fun refresh() {
        entities.clear()
        options.forEach { entities.add(ListEntity(it == value, it)) }
        adapter?.notifyDataSetChanged()
    }

    fun resetChoice() {
        setValueWithOutValueChange(null)
        refresh()
    }

    /**
     * Picks the option equal to the given value; anything else clears the choice.
     */
    fun setChoice(choice: Any?) {
        setValueWithOutValueChange(options.firstOrNull { it == choice })
        refresh()
    }
}
