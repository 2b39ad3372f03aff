/*
 * Form element that lists previewed bills through an inner adapter and exposes the selection as
 * its value: a pair of the selected count and the merge list. setOriginData replaces the bills and
 * reloads. convert attaches the one adapter to the recycler view of the bound row. Merge requests
 * and refresh callbacks from the adapter are turned into ScattCon entries and handed to onRefresh.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.adapter.ViewBillElementAdapter
import com.brarato.modules.contract_tenant.bean.BillViewBean
import com.brarato.modules.contract_tenant.bean.PaymentResponse
import com.brarato.modules.contract_tenant.bean.ScattCon
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 账单明细：预览的每期账单；可勾选时值为（已勾选期数，分期合并项）
 */
class ViewBillElement(
    tag: String,
    private val isRenew: Boolean,
    private val isMonthPay: Boolean,
    private val onRefresh: (ScattCon) -> Unit
) : Element<Pair<Int, ArrayList<ScattCon>>>(tag, 1101) {

    /**
     * Bills are kept in display order, and the merge handler picks its target from the first or
     * last entry.
     */
    private val beans = mutableListOf<BillViewBean>()
    private var editable = true

    private val adapter = ViewBillElementAdapter(beans, isRenew, isMonthPay) { onRefresh(it) }.apply {
        // Every selection change reported by the adapter becomes the element's value.
        setOnValueChnage { selectedCount, scattConList -> value = selectedCount to scattConList }
        setOnMergeOperation { type, mergeStatus ->
            // The bill next to the first (type 1) or the last one (type 2) is merged into it, or
            // split off again; the preview is then asked for anew.
            val bean = if (type == 1) beans.firstOrNull { !it.hasDeposit || beans.indexOf(it) > 0 } else beans.lastOrNull()
            // With no bill to pick, the request is dropped.
            val payment = bean?.payment ?: return@setOnMergeOperation
            // A mergeStatus of 1 maps to 1 and any other value to 0, and the id is left null.
            onRefresh(ScattCon(null, if (mergeStatus == 1) 1 else 0, type, payment.rentStart, payment.rentEnd, payment.amount))
        }
    }

    init {
        setLayoutId(R.layout.element_view_bill)
        setDecoration(false)
    }

    /** 可否勾选已收款账单 */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        // Existing beans are changed in place, and the list shows the change on its next bind.
        beans.forEach { it.isEditable = editable }
    }

    /** 预览得到的账单；hasDeposit 为第一条是押金 */
    fun setOriginData(list: List<PaymentResponse>, hasDeposit: Boolean, editable: Boolean) {
        this.editable = editable
        // Old bills are discarded first, so the list holds only the latest preview.
        beans.clear()
        list.forEach { payment ->
            beans.add(BillViewBean(payment, hasDeposit).also { it.isEditable = editable })
        }
        reload()
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows can be bound again. The layout manager is set only once, and the adapter only when
        // it differs, so the list is not reset on each bind.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
        if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
