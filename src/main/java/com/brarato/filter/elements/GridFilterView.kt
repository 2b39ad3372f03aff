/*
 * Single-choice grid filter that shows its options in a four-column grid and marks the one equal
 * to the current value. On a tap it sets the new value, emits it to subscribers and closes the
 * menu through the helper. setOptions must be called before build, and build before onOpen, since
 * options and adapter are lateinit.
 */
package com.brarato.filter.elements

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.filter.GridVerticalItemDecoration
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterGridListAdapter
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import org.jetbrains.anko.dip

class GridFilterView<T> private constructor(context: Context, filterTag: Int) :
        FilterView<T>(context, R.layout.filter_list_layout, filterTag) {

    private lateinit var options: List<T>

    private var optionToString: Convert<T, String>? = null

    private lateinit var adapter: FilterGridListAdapter<T>

    fun setOptions(data: List<T>) : GridFilterView<T> {
        options = data
        return this
    }

    fun setOptionToString(optionToString: Convert<T, String>): GridFilterView<T> {
        this.optionToString = optionToString
        return this
    }

    infix fun setOptionToString(action: (T) -> String): GridFilterView<T> {
        return setOptionToString(object : Convert<T, String> {
            override fun apply(t: T): String = action(t)
        })
    }

    override fun build(): GridFilterView<T> {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        val data = arrayListOf<ListEntity<T>>()
        // Options are compared by equals; with a null value, none is checked.
        options.forEach {
            if (value != null && value == it) {
                data.add(ListEntity(true, it))
            } else {
                data.add(ListEntity(it))
            }
        }

        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)
        recyclerView.addItemDecoration(GridVerticalItemDecoration(recyclerView.context.dip(10), 4))

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The margins are 15, 16, 15 and 20 dp for
        // left, top, right and bottom.
        val layoutParams = LinearLayout.LayoutParams(-1, -2)
        layoutParams.setMargins(recyclerView.context.dip(15), recyclerView.context.dip(16),
                recyclerView.context.dip(15), recyclerView.context.dip(20))
        recyclerView.layoutParams = layoutParams

        adapter = FilterGridListAdapter<T>(data, optionToString)
        adapter.bindToRecyclerView(recyclerView)
        // check the clicked option, publish the new value and close the menu
        adapter.setOnItemClickListener { _, _, position ->
            val newValue = data[position].data
            // data is the adapter's own list, so changing isChecked here changes what is drawn.
            data.forEachIndexed { index, entity -> entity.isChecked = index == position }
            adapter.notifyDataSetChanged()
            if (isValueChange(value, newValue)) {
                // The cast is unchecked, so a null entry would be stored as a null value.
                @Suppress("UNCHECKED_CAST")
                setValue(newValue as T)
                valueChangeSubject.onNext(this)
            }
            // The menu closes on every tap, even when the same option is tapped again, and whether
            // the value is null is passed on as needClearPosition.
            helper?.hide(value == null)
        }

        return this
    }

    override fun onOpen() : FilterView<T>  {
        // Resyncs the checks with value, which setValue can change without a tap.
        adapter.data.forEach {
            it.isChecked = this.value == it.data
        }
        adapter.notifyDataSetChanged()
        return this
    }

    companion object {
        fun <S> createInstance(context: Context, filterTag: Int): GridFilterView<S> {
            return GridFilterView(context, filterTag)
        }
    }
}
