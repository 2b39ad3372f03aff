package com.brarato.modules.filtermenu.ui.form.element.base

import com.brarato.R
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A titled grid of options of which any number are chosen; the value lists them in option order,
 * or is null when none is chosen.
 */
class FilterMultiElement<T> private constructor(tag: String) : Element<List<T>>(tag, 1907506978) {

    companion object {
        fun <T> createInstance(tag: String): FilterMultiElement<T> = FilterMultiElement(tag)
    }

    private val grid = FilterOptionGrid<T>()

    init {
        setLayoutId(R.layout.view_filter_options)
        setDecoration(false)
    }

    fun setTitleName(titleName: String): FilterMultiElement<T> = apply { grid.titleName = titleName }

    fun setOptions(options: List<T>): FilterMultiElement<T> = apply {
        grid.options = options
        refresh()
    }

    fun setOptionToString(optionToString: (T) -> String): FilterMultiElement<T> = apply { grid.optionToString = optionToString }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        grid.bind(helper) { option ->
            val chosen = value.orEmpty().toMutableSet()
            if (!chosen.remove(option)) chosen.add(option)
            setValueWithOutValueChange(grid.options.filter { it in chosen }.ifEmpty { null })
            refresh()
        }
        refresh()
    }

    private fun refresh() {
        grid.refresh { value?.contains(it) == true }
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
        setValueWithOutValueChange(grid.options.filter { list?.contains(it) == true }.ifEmpty { null })
        refresh()
    }
}
