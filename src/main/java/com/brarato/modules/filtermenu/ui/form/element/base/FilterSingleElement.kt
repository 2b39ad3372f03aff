/*
 * Implements a single-choice filter element. It keeps the chosen option as its value and draws it
 * through a FilterOptionGrid. A tap, setOptions, resetChoice or setChoice changes the value
 * without a value-change notice and then re-marks the grid. Only a tap calls the onItemClick
 * listener. convert binds the grid to the row each time the row is drawn.
 */
package com.brarato.modules.filtermenu.ui.form.element.base

import com.brarato.R
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A titled grid of options of which at most one is chosen; tapping the chosen one again clears it.
 */
class FilterSingleElement<T> private constructor(tag: String) : Element<T>(tag, 1907506977) {

    companion object {
        fun <T> createInstance(tag: String): FilterSingleElement<T> = FilterSingleElement(tag)
    }

    private val grid = FilterOptionGrid<T>()
    /**
     * Receives the new choice after a tap, or null when the tap cleared it.
     */
    private var onItemClick: ((T?) -> Unit)? = null

    init {
        setLayoutId(R.layout.view_filter_options)
        setDecoration(false)
    }

    fun setTitleName(titleName: String): FilterSingleElement<T> = apply { grid.titleName = titleName }

    fun setOptions(options: List<T>): FilterSingleElement<T> = apply {
        grid.options = options
        refresh()
    }

    fun setOptionToString(optionToString: (T) -> String): FilterSingleElement<T> = apply { grid.optionToString = optionToString }

    fun setOnItemClick(onItemClick: (T?) -> Unit): FilterSingleElement<T> = apply { this.onItemClick = onItemClick }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // Tapping the current value clears it, and tapping any other option replaces it. For
        // example, with A chosen, tapping A gives null and tapping B gives B.
        grid.bind(helper) { option ->
            val picked = if (value == option) null else option
            setValueWithOutValueChange(picked)
            refresh()
            onItemClick?.invoke(picked)
        }
        refresh()
    }

    private fun refresh() {
        grid.refresh { it == value }
    }

    fun resetChoice() {
        setValueWithOutValueChange(null)
        refresh()
    }

    /**
     * Picks the option equal to the given value; anything else clears the choice.
     */
    fun setChoice(choice: Any?) {
        // Matches with ==, so the choice has to equal an option. No match, or null, clears the
        // choice.
        setValueWithOutValueChange(grid.options.firstOrNull { it == choice })
        refresh()
    }
}
