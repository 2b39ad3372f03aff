/*
 * Shows a single-choice list of options in a filter panel and publishes the chosen option as the
 * filter's value. Callers configure it through chained setters after createInstance, then call
 * build, which turns the options into checked or unchecked entries, binds them to a
 * FilterListAdapter and installs the click handler. The inherited value is read to mark the
 * starting selection and written on a click, after which valueChangeSubject is notified and the
 * helper is hidden.
 */
package com.brarato.filter.elements

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.filter.R
import com.brarato.filter.adapter.FilterListAdapter
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class ListFilterView<T> private constructor(context: Context, filterTag: Int) : FilterView<T>(context, resourceLayoutId = R.layout.filter_list_layout, filterTag = filterTag) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var data: MutableList<ListEntity<T>>
    private lateinit var adapter: FilterListAdapter<T>
    /**
     * Must be set through setOptions before build, because build iterates it and reading an
     * unassigned lateinit throws.
     */
    private lateinit var options: List<T>
    private var optionToString: Convert<T, String>? = null

    private var isNeedAll: Boolean = false

    fun setOptions(data: List<T>): ListFilterView<T> {
        this.options = data
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): ListFilterView<T> {
        this.optionToString = optionToString
        return this
    }

    fun setOptionToString(action: ((T) -> String)): ListFilterView<T> {
        this.optionToString = object : Convert<T, String> {
            override fun apply(t: T): String {
                return action.invoke(t)
            }
        }
        return this
    }

    fun setNeedAll(needAll: Boolean): ListFilterView<T> {
        this.isNeedAll = needAll
        return this
    }

    override fun onOpen(): FilterView<T> {
        return this
    }

    companion object {
        fun <S> createInstance(context: Context, filterTag: Int) = ListFilterView<S>(context, filterTag)
    }

    override
    fun build() = apply {
        recyclerView = findViewById(R.id.recyclerView)
        data = mutableListOf()
        if (isNeedAll) {
            // leading "all" entry, checked while nothing is selected
            data.add(ListEntity(value == null))
        }
        options.forEach {
            // A row starts checked only when it equals the current value, so while value is null
            // every option row starts unchecked.
            if (value == null || value != it) {
                data.add(ListEntity(it))
            } else {
                data.add(ListEntity(true, it))
            }
        }
        adapter = FilterListAdapter(data, optionToString, isNeedAll)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        adapter.setOnItemClickListener { _, _, position ->
            data.forEachIndexed { itemPosition, entity -> entity.setChecked(itemPosition == position) }
            adapter.notifyDataSetChanged()

            if (isValueChange(value, data[position].data)) {
                value = data[position].data
                valueChangeSubject.onNext(this)
            }
            helper?.hide(false)
        }
        recyclerView.adapter = adapter
    }
}
