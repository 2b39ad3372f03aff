package com.brarato.modules.approval.ui.widget

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.filter.R
import com.brarato.base.net.Net
import com.brarato.filter.adapter.FilterListAdapter
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import com.brarato.modules.estate.Estate
import com.brarato.modules.estate.EstateApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 小区筛选：从服务端取小区（审批时取有账单的小区，否则取可抄表的小区），首项为“全部小区”（id 0）
 */
class EstateFilterView private constructor(context: FragmentActivity, filterTag: Int, private val isApproval: Boolean) :
        FilterView<Estate>(context, resourceLayoutId = R.layout.filter_list_layout, filterTag = filterTag) {

    private val data = mutableListOf<ListEntity<Estate>>()

    override fun onOpen(): FilterView<Estate> = this

    override fun build() = apply {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = FilterListAdapter(data, object : Convert<Estate, String> {
            override fun apply(t: Estate): String = t.name
        }, false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.setOnItemClickListener { _, _, position ->
            data.forEachIndexed { index, entity -> entity.setChecked(index == position) }
            adapter.notifyDataSetChanged()
            if (isValueChange(value, data[position].data)) {
                value = data[position].data
                valueChangeSubject.onNext(this)
            }
            helper?.hide(false)
        }
        recyclerView.adapter = adapter
        MainScope().launch {
            val api = Net.jsonRetrofit.create(EstateApi::class.java)
            val estates = runCatching { if (isApproval) api.getBillEstates().data else api.getMeterEstates().data }.getOrNull() ?: return@launch
            val all = Estate(0, "全部小区", null, null, null, null, null, 0)
            data.clear()
            (listOf(all) + estates).forEach { data.add(ListEntity(it == (value ?: all), it)) }
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun createInstance(context: FragmentActivity, filterTag: Int, isApproval: Boolean) = EstateFilterView(context, filterTag, isApproval)
    }
}
