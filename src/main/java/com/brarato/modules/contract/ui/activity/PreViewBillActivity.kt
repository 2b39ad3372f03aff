/*
 * Shows a preview of payment bills, grouped into sections. onCreate sets up the title bar and a
 * vertical list. It then sends the "values" map from the intent to the contract service's
 * paymentGroup call. The groups that come back are flattened into billSections, with one header
 * row per group followed by one row per payment, and the adapter is then told to redraw. The
 * adapter has to be created before the request is sent, because the result callback uses it.
 */
package com.brarato.modules.contract.ui.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarato.ext.stringKeyed
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.TitleBar
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.PaymentGroupResponse
import com.brarato.modules.contract.ui.adapter.PreviewBillAdapter
import com.brarato.service.entity.bean.PreviewBillBean
import com.brarato.service.entity.bean.PreviewBillSection
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import kotlinx.android.synthetic.main.base_title_recycle_layout.*
import java.util.ArrayList
import java.util.HashMap

class PreViewBillActivity : BaseActivity() {

    /**
     * This list is handed to the adapter when the adapter is built, and it is refilled in place
     * rather than replaced, so the adapter keeps working from the same list.
     */
    private val billSections = ArrayList<PreviewBillSection>()
    lateinit var adapter: PreviewBillAdapter

    override fun buildView(): Int = R.layout.base_title_recycle_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTitleBar()

        initRecyclerView()

        getPreview()
    }

    private fun initTitleBar() {
        findViewById<TitleBar>(R.id.titleBar)
                .setTitle(getString(R.string.title_preview_bill))
                .setTitleColor(ContextCompat.getColor(context, R.color.white))
                .setLeftImageResource(R.drawable.back_icon)
                .setLeftClickListener { onBackPressed() }
                .setBackgroundColor(ContextCompat.getColor(context, R.color.actionBarColor))
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(CustomDividerDecoration(16f, isShowLast = true))
        adapter = PreviewBillAdapter(context, R.layout.item_paid_by_bill, R.layout.bill_item_header_layout, billSections, false)
        recyclerView.adapter = adapter
    }

    private fun getPreview() {
        val values = intent.getSerializableExtra("values")
        // The extra is expected to be a map with String keys and non-null values; entries with a
        // non-String key or a null value are skipped.
        val valueMap = (values as? Map<*, *>)?.stringKeyed()
        val hashMap = HashMap<String, Any>()
        // If the extra is absent or is not a map, the request is sent with an empty map.
        valueMap?.let { hashMap.putAll(it) }
        Net.rxRetrofit.create(ContractService::class.java).paymentGroup(hashMap).enqueue(this) {
            doNextStepAfterPreviewSuccess(it)
        }
    }

    private fun doNextStepAfterPreviewSuccess(previewBill: List<PaymentGroupResponse>) {
        // The list is cleared first so that a later result replaces the rows instead of adding to
        // them.
        billSections.clear()
        // For example, a group with two payments followed by a group with one payment gives five
        // rows: header, payment, payment, header, payment.
        previewBill.forEach { bill ->
            billSections.add(PreviewBillSection(true, bill.title))
            bill.payments.run {
                billSections.addAll(map {
                    PreviewBillSection(PreviewBillBean(it, false))
                }.toList())

            }
        }
        // The whole list is redrawn, because rows were both removed and added above.
        adapter.notifyDataSetChanged()
    }
}
