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
 * A titled grid of options of which any number are chosen; the value lists them in option order,
 * or is null when none is chosen.
 */
class FilterMultiElement<T> private constructor(tag: String) : Element<List<T>>(tag, 1907506978) {

    companion object {
        fun <T> createInstance(tag: String): FilterMultiElement<T> = FilterMultiElement(tag)
    }

    private var titleName = ""
    private var options: List<T> = emptyList()
    private var optionToString: (T) -> String = { it.toString() }
    private var adapter: FilterMultiAdapter<T>? = null
    private val entities = mutableListOf<ListEntity<T>>()

    init {
        setLayoutId(R.layout.view_filter_options)
        setDecoration(false)
    }

    fun setTitleName(titleName: String): FilterMultiElement<T> = apply { this.titleName = titleName }

    fun setOptions(options: List<T>): FilterMultiElement<T> = apply {
        this.options = options
        refresh()
    }

    fun setOptionToString(optionToString: (T) -> String): FilterMultiElement<T> = apply { this.optionToString = optionToString }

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
                val chosen = value.orEmpty().toMutableSet()
                if (!chosen.remove(option)) chosen.add(option)
                setValueWithOutValueChange(options.filter { it in chosen }.ifEmpty { null })
                refresh()
            }
        }
        recyclerView.adapter = adapter
        refresh()
    }

    private fun refresh() {
        entities.clear()
        options.forEach { entities.add(ListEntity(value?.contains(it) == true, it)) }
        adapter?.notifyDataSetChanged()
    }

    fun resetChoice() {
        setValueWithOutValueChange(null)
        refresh()
    }

    /**
     * Chooses the options found in the given list; anything else clears the choice.
     */
    fun setChoice(choice: Any?) {
        val list = choice as? List<*>
        setValueWithOutValueChange(options.filter { list?.contains(it) == true }.ifEmpty { null })
        refresh()
    }
}
