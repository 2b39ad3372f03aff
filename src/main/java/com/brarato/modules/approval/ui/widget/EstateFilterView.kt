/*
 * A drop-down filter view of estates. build wires a single-choice list onto data, and onOpen
 * refills that same list from the server each time the panel opens. A tap checks only the tapped
 * row. If the value changed, it stores the new value and emits on valueChangeSubject, which
 * reaches listeners such as ApprovalMeterActivity's valueChange, and then hides the panel. build
 * must run before onOpen, because onOpen uses the adapter it creates.
 */
package com.brarato.modules.approval.ui.widget

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.filter.R
import com.brarato.filter.adapter.FilterListAdapter
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.modules.estate.Estate

/**
 * Estate (小区) filter whose options come from the server: "全部小区" first, then the estates;
 * with isApproval only those that have meter readings waiting for approval.
 */
class EstateFilterView private constructor(private val activity: FragmentActivity, filterTag: Int, private val isApproval: Boolean) :
    FilterView<Estate>(activity, resourceLayoutId = R.layout.filter_list_layout, filterTag = filterTag) {
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
     * contents.
     */
    private val data: MutableList<ListEntity<Estate>> = mutableListOf()
    /**
     * Assigned in build; using it before build throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: FilterListAdapter<Estate>

    override fun build() = apply {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = FilterListAdapter(data, object : Convert<Estate, String> {
            override fun apply(t: Estate): String = t.name
        }, false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener { _, _, position ->
            data.forEachIndexed { i, entity -> entity.setChecked(i == position) }
            adapter.notifyDataSetChanged()
            // Choosing the estate that is already selected emits nothing, so listeners do not
            // reload the list.
            if (isValueChange(value, data[position].data)) {
                value = data[position].data
                valueChangeSubject.onNext(this)
            }
            helper?.hide(false)
        }
        recyclerView.adapter = adapter
    }

    /**
     * Loads the estates each time the panel opens, so new readings show up.
     */
    override fun onOpen(): FilterView<Estate> = apply {
        activity.network {
            // The isApproval flag becomes the query value: true sends 1 and false sends 0.
            val estates = Net.jsonRetrofit.create(ApprovalMeterApi::class.java).getEstates(if (isApproval) 1 else 0).data
            data.clear()
            (listOf(Estate(0, "全部小区", null, null, null, null, null, 0)) + estates).forEach {
                // A row is checked if it equals the current value; when nothing has been chosen
                // yet (value null), the id-0 "全部小区" entry is checked.
                data.add(ListEntity(it == value || (value == null && it.id == 0), it))
            }
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun createInstance(context: FragmentActivity, filterTag: Int, isApproval: Boolean) =
            EstateFilterView(context, filterTag, isApproval)
    }
}
