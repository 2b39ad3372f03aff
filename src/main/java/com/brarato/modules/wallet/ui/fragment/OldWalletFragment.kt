/*
 * Shows a wallet screen: a paged list of trade records under a header of wallet amounts, plus a
 * bottom withdraw button. The base list class calls getContentObservable with its request map,
 * takes rows from getObservableResponseList and feeds them to the adapter built in
 * getContentAdapter, whose header fills the TextView fields. Each onStart separately fetches
 * proceeds info, writes the amounts into those fields, records whether a pay code exists and
 * reveals the bottom bar. The show-content overrides keep the header's title text and more-bill
 * link in step with whether the list has rows, and that link's visibility gates the title click.
 */
package com.brarato.modules.wallet.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showError
import com.brarato.ext.setTintColor
import com.brarato.filter.DropDownMenu
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.modules.wallet.ui.activity.ModifyPayPwdActivity
import com.brarato.modules.wallet.ui.activity.TradeRecorderActivity
import com.brarato.modules.wallet.ui.activity.WalletActivity
import com.brarato.modules.wallet.ui.activity.WalletInformationActivity
import com.brarato.modules.wallet.ui.activity.WithdrawCashActivity
import com.brarato.modules.wallet.ui.adapter.TradeRecorderAdapter
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment

import io.reactivex.Observable

import org.jetbrains.anko.internals.AnkoInternals

class OldWalletFragment : BaseListWithFilterFragment<CommonResponse<TradeResponse>, TradeResponse>() {

    /**
     * Set from the latest proceeds response (payCodeFlag == 1); stays false until that request
     * succeeds.
     */
    private var hasPayCode = false

    /**
     * The request parameters come from the filter and paging map the base class supplies.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<TradeResponse>> {
        return Net.rxRetrofit.create(WalletService::class.java).getTradeRecorder(map)
    }

    /**
     * Rows are the response's data field, which may be null.
     */
    override fun getObservableResponseList(t: CommonResponse<TradeResponse>): MutableList<TradeResponse>? {
        return t.data
    }

    /**
     * setHeaderAndEmpty(true) keeps the amount header visible even when the empty view is shown.
     */
    override fun getContentAdapter(): BaseQuickAdapter<TradeResponse, BaseViewHolder> {
        val baseViewAdapter = TradeRecorderAdapter(R.layout.item_trade_recorder_layout)
        baseViewAdapter.addHeaderView(addViewToTopParent())
        baseViewAdapter.setHeaderAndEmpty(true)
        return baseViewAdapter
    }

    override fun onItemClickListener(
        adapter: BaseQuickAdapter<TradeResponse, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        // Only records with tradeType 1 open a detail screen; taps on other rows do nothing.
        if (adapter.data[position].tradeType == 1)
            WalletInformationActivity.actionStart(context!!, adapter.data[position])
    }

    override fun isNeedRefreshByPosition() = true

    override fun showContentEmptyView() {
        // Hiding the more-bill link here also disables the title click set up in
        // addViewToTopParent.
        super.showContentEmptyView()
        mBillRecordTv?.text = "账单记录(暂无数据)"
        mMoreBill?.visibility = View.GONE
    }

    override fun showContentDataRefresh(t: CommonResponse<TradeResponse>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // Checked after super so it reflects the adapter once the refreshed page has replaced the
        // data.
        mBillRecordTv?.text = if (baseQuickAdapter.data.isEmpty()) "账单记录(暂无数据)" else "账单记录"
        mMoreBill?.visibility = if (baseQuickAdapter.data.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showContentDataMore(t: CommonResponse<TradeResponse>, pageNum: Int) {
        super.showContentDataMore(t, pageNum)
        // A load-more page only follows an earlier page, so the title and link are set
        // unconditionally.
        mBillRecordTv?.text = "账单记录"
        mMoreBill?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RelativeLayout>(R.id.rlBottom).addView(addViewToBottomParent())
        // The bar stays hidden until proceeds info arrives, so withdraw cannot be tapped while
        // hasPayCode is still unset.
        this.view!!.findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.GONE
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>) = false

    override fun addDefaultDecoration() = false

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so amounts and the pay-code flag are reloaded after returning
        // from the withdraw or pay-password screens.
        getWalletAmount()
    }

    private fun getWalletAmount(){
        val observable = Net.rxRetrofit.create(WalletService::class.java).getProceedsInfo()
        observable.enqueue(this, false) {
            getWalletAmountSucceed(it)
        }
    }

    /**
     * Called only on a successful response; on failure the fields keep their last values and the
     * bar stays as it was.
     */
    private fun getWalletAmountSucceed(walletProceedsInfo: WalletProceedsInfo){
        mAmountTv?.text = NumberUtils.formatNum(walletProceedsInfo.readyPurchaseAmount)
        mAvailableTv?.text = NumberUtils.formatNum(walletProceedsInfo.available_Vol)
        mTotalIncome?.text = NumberUtils.formatNum(walletProceedsInfo.total_income)
        hasPayCode = walletProceedsInfo.payCodeFlag == 1
        view!!.findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.VISIBLE
    }

    /**
     * Header views; null until addViewToTopParent runs, hence the safe calls throughout.
     */
    private var mAmountTv: TextView? = null
    private var mAvailableTv: TextView? = null
    private var mTotalIncome: TextView? = null
    private var mBillRecordTv: TextView? = null
    private var mMoreBill: TextView? = null

    private fun addViewToTopParent(): View {
        // Inflated without a parent, so layout params are assigned explicitly to give a
        // full-width, wrap-height header.
        val view = LayoutInflater.from(context).inflate(R.layout.include_amount_normal, null)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        mAvailableTv = view.findViewById(R.id.mAvailableTv)
        mAmountTv = view.findViewById(R.id.mAmountTv)
        mTotalIncome = view.findViewById(com.brarato.jinxiu.R.id.mTotalIncome)
        mBillRecordTv = view.findViewById(R.id.mBillRecordTv)
        mTotalIncome?.setOnClickListener {
            AnkoInternals.internalStartActivity(context!!, WalletActivity::class.java, emptyArray())
        }
        mMoreBill = view.findViewById(R.id.more_bill)
        // The bill list is only opened when there are records to show
        view.findViewById<RelativeLayout>(R.id.bill_list_title).setOnClickListener {
            if (mMoreBill?.visibility == View.VISIBLE)
                AnkoInternals.internalStartActivity(context!!, TradeRecorderActivity::class.java, emptyArray())
        }
        return view
    }

    private fun addViewToBottomParent(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.view_btn_bottom_layout, null)
        // Full width, 44dp tall, matching the bottom container it is added to in onViewCreated.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDp(44))
        view.layoutParams = layoutParams
        val tv = view.findViewById<TextView>(R.id.tv_click)
        tv.setTintColor()
        tv.text = "提现"
        tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tv.gravity = Gravity.CENTER
        tv.setOnClickListener {
            // Checks run in order: the WALLET_T permission first, then the pay code; only when
            // both pass does the withdraw screen open.
            when {
                !UserManager.getInstance().hasPermission("WALLET_T") -> {
                    showError(R.string.tip_no_wallet_pick_up_permission)
                }
                !hasPayCode -> {
                    // Confirming opens pay-password setup; cancelling leaves the user on this
                    // screen.
                    TipDialog(requireActivity()).show("提示", "您没有设置支付密码，前往设置？", "取消", "确定") {
                        ModifyPayPwdActivity.actionStart(context!!,false)
                    }
                }
                else -> {
                    AnkoInternals.internalStartActivity(context!!, WithdrawCashActivity::class.java, emptyArray())
                }
            }
        }

        return view
    }
}
