/*
 * Edits a list of cost items in a form element: each CostItem in value is drawn as a CostItemView
 * in a container, and new items come from a CostItemPicker offered a cycle list. setChannel and
 * setShortTerm record restrictions, rewrite existing cycles through setDefaultPayCycle, then
 * reload. getCycleList narrows the picker's choices by the same flags. Adding, deleting and
 * editing in child views report the list to the callback set through onValueChange.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showError
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.view.CostItemPicker
import com.brarato.modules.contract_tenant.view.CostItemView
import com.brarato.service.entity.response.PreferencesResponse.CycleListBean

class CostElement(tag: String) : Element<ArrayList<CostItem>>(tag) {

    init {
        layoutId = R.layout.element_add_exes
        setDecoration(false)
    }

    /**
     * Kept from the latest bind so clearFocus can reach it; null until convert has run.
     */
    private var group: LinearLayout? = null

    private var hasChannel = false

    private var isShortTerm = false

    /**
     * The flag is stored before setDefaultPayCycle reads it, and reload runs after cycles are
     * rewritten so the views show them.
     */
    fun setChannel(hasChannel: Boolean) = apply {
        this.hasChannel = hasChannel
        //渠道只能选随租金付,保底一次性付清
        setDefaultPayCycle()
        reload()
    }

    fun setShortTerm(isShortTerm: Boolean) = apply {
        this.isShortTerm = isShortTerm
        setDefaultPayCycle()
        reload()
    }

    /**
     * Only items that already have a cycleId are reset to 14. This runs on every setChannel or
     * setShortTerm call, but only changes items while a channel or short-term restriction applies.
     */
    private fun setDefaultPayCycle() {
        if (!hasChannel && !isShortTerm) return
        value?.forEach {
            if (it.cycleId != null) {
                // With hasChannel true an item on cycle 3 also becomes 14, even though 13 is
                // offered to channels as well.
                it.cycleId = 14
                it.cycleName = "一次付清"
            }
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val addBtn = helper.itemView.findViewById<TextView>(R.id.addBtn)
        addBtn.setTextColor(ThemeCache.primary)

        group = helper.itemView.findViewById(R.id.container)
        // Clears views from an earlier bind so items are not drawn twice when the row is rebound.
        group?.removeAllViews()
        value?.forEach {
            addView(group!!, it)
        }
        addBtn.setOnClickListener {
            showPicker(group!!)
        }
    }

    /**
     * 获取费用周期列表,并根据条件获取相应的费用周期
     */
    internal fun getCycleList(): List<CycleListBean> = ArrayList<CycleListBean>().apply {
        // The channel check comes first, so with both flags set the list is 13 and 14 rather than
        // short-term's 14 alone.
        if (hasChannel) {
            //渠道只保留随租金付,一次付清
            add(CycleListBean(13, "随租金付"))
            add(CycleListBean(14, "一次付清"))
            // Because apply is inline, this return leaves getCycleList itself, handing back the
            // list built so far.
            return this
        }
        if (isShortTerm) {
            //短租只保留一次付清
            add(CycleListBean(14, "一次付清"))
            return this
        }
        add(CycleListBean(13, "随租金付"))
        add(CycleListBean(14, "一次付清"))
        add(CycleListBean(1, "付1"))
        add(CycleListBean(2, "付2"))
        add(CycleListBean(3, "付3"))
        add(CycleListBean(4, "付4"))
        add(CycleListBean(5, "付5"))
        add(CycleListBean(6, "付6"))
        add(CycleListBean(12, "付12"))
    }

    /**
     * 选择费用项
     *
     * @param group 容器
     */
    private fun showPicker(group: LinearLayout) {
        val cycleList = getCycleList()
        val builder = CostItemPicker(context, cycleList)
        builder.show {
            // contains relies on CostItem equality; a match shows an error and nothing is added.
            if (value?.contains(it) == true) {
                "该费用项已添加".showError()
            } else {
                // The view is added before the item is stored and the listener is told.
                addView(group, it)
                value?.add(it)
                onValueChange?.invoke(value)
            }
        }
    }

    /**
     * 添加选项的子View
     *
     * @param item 费用
     */
    private fun addView(layout: LinearLayout, item: CostItem) {
        val view = CostItemView(context)
        view.setItem(item)
        // Edits made inside the view report the whole list to the listener.
        view.setOnValueChange { onValueChange?.invoke(value) }
        view.setOnDeleteClickListener {
            layout.removeView(view)
            // Removes the item captured when this view was added.
            value?.remove(item)
            onValueChange?.invoke(value)
        }
        view.setOnNameClickListener {
            val list = getCycleList()
            CostItemPicker(context, list, it)
                .show { nameItem -> view.setItem(nameItem) }
        }
        layout.addView(view)
    }

    /**
     * Holds one listener; a later onValueChange call replaces the earlier one.
     */
    private var onValueChange: ((ArrayList<CostItem>?) -> Unit)? = null

    fun onValueChange(onValueChange: (ArrayList<CostItem>?) -> Unit) = apply {
        this@CostElement.onValueChange = onValueChange
    }

    override fun clearFocus() {
        super.clearFocus()
        // Also clears focus held by the child cost views in the container.
        group?.clearFocus()
    }
}
