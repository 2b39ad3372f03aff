/*
 * Shows a bill preview whose payment rows the user can select, and returns the result to whoever
 * listens on EventBus. The bundle's "values" become the request body for paymentGroup, and the
 * first group of type 0 fills the adapter's list. The shared values map collects fields merged in
 * from AddBillProofFragment's event, and the button later adds "paid" and a default "receType".
 * The button then posts the map as EVENTBUS_PAID_BY_BILL_FINISHED and pops this page.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.widget.TitleBar
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.adapter.ElementDecoration
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.PaymentGroupResponse
import com.brarato.modules.contract.ui.adapter.PreviewBillAdapter
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.bean.PreviewBillBean
import com.brarato.service.entity.bean.PreviewBillSection
import com.brarato.ui.base.BaseMyFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通过账单已收
 */
class PaidByBillFragment : BaseMyFragment<Any, BasePresenter<Any>>() {

    /**
     * The backing list is shared with PreviewBillAdapter. A header section sits at index 0 ahead
     * of the payment rows, so positions in this list count the header.
     */
    private val data = ArrayList<PreviewBillSection>()
    /**
     * The result map, built up across the proof page and the confirm button and posted as a whole.
     */
    private val values = HashMap<String, Any>()

    private var isOwner = false

    override fun createPresenter() = null

    lateinit var adapter: PreviewBillAdapter

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered here and unregistered in onDestroyView, so each view lifetime registers
        // exactly once.
        EventBus.getDefault().register(this)

        requireView().findViewById<Button>(R.id.btn_next).text = "确定并创建"

        // 初始化titlebar
        initTitleBar()
        // 初始化recyclerview
        initRecyclerView()
        // 获取账单预览
        previewBill()

        // 底部按钮的点击事件
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Index of the last selected row, header included. For example, with [header, A, B, C]
            // and B and C selected, C gives 3. With nothing selected, the value is 0.
            val paid = if (data.isNotEmpty() && data.any { !it.isHeader && it.t.isSelected })
                data.indexOf(data.last { (it.t.isSelected) })
            else
                0
            values["paid"] = paid

            // A receType merged in from the proof page is kept. Otherwise the first entry whose
            // description is "现金" is used, and nothing is set if no entry matches.
            if (!values.containsKey("receType")) {
                UserManager.receTypeList(isOwner).asSequence().filter { it.description == "现金" }.elementAtOrNull(0)?.let {
                    values["receType"] = it.ID
                }
            }

            // 回传结果并关闭当前页面
            EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED, values))

            pop()
        }
    }

    private fun initTitleBar() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_black_back)
        requireView().findViewById<TitleBar>(R.id.titleBar).defaultWhiteStyle(
            requireContext(),
            "",
            "账单预览",
            "添加凭证",
            View.OnClickListener {
                pop()
            },
            TitleBar.TitleBarAction {
                // The live values map is handed over, so the proof page sees what has been
                // collected so far.
                start(AddBillProofFragment.newInstance(bundleOf("isOwner" to isOwner, "values" to values)))
            }
        )
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            this.layoutManager = layoutManager
            addItemDecoration(ElementDecoration())
        }
        // This must run before previewBill, because getBillSucceed uses the lateinit adapter.
        adapter = PreviewBillAdapter(requireContext(), R.layout.item_paid_by_bill, R.layout.bill_item_header_layout, data, true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * ============ 网络请求，请求数据 ============
     */

    // 账单预览
    private fun previewBill() {
        // A missing argument or a null asParams result leaves the body empty.
        val params = arguments?.getSerializable("values").asParams()
        val body = mutableMapOf<String, Any>()
        params?.let { body.putAll(it) }

        // isOwner is decided from the request body. It later selects the receType list and is
        // passed to the proof page.
        isOwner = body["billType"] == 5
        Net.rxRetrofit.create(ContractService::class.java)
            .paymentGroup(body)
            .enqueue(this) { getBillSucceed(it) }
    }

    /**
     * Clearing first means a repeated response replaces rows rather than duplicating them. Only
     * the first group with type 0 is shown, and its payments start unselected.
     */
    private fun getBillSucceed(response: List<PaymentGroupResponse>) {
        data.clear()
        response.asSequence().filter { it.type == 0 }.elementAtOrNull(0)?.let { group ->
            data.add(PreviewBillSection(true, group.title))
            group.payments?.forEach {
                data.add(PreviewBillSection(PreviewBillBean(it, false)))
            }
        }
        adapter.notifyDataSetChanged()
    }

    companion object {

        fun newInstance(bundle: Bundle?): PaidByBillFragment {
            val fragment = PaidByBillFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Proof results arrive on the main thread and are merged into values, overwriting matching
     * keys.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        // An event with a null message is ignored.
        when (event.message ?: return) {
            EventBusEnum.EVENTBUS_ADD_BILL_PROOF_FINISHED -> {
                val params = event.`object`.asParams()
                params?.let { values.putAll(it) }
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
