/*
 * Shows a paged, filterable list of houses for one promotion status and one channel, where houses
 * can be selected in bulk to list, delist or set a commission. The first load is not automatic: an
 * EventFlavorType on the bus picks the channel, writes channelType and searchKey into requestMap
 * and reloads. Selection lives in each item's isCheck flag, which the bottom bar, item clicks and
 * page loads all read and rewrite. mIsCheck mirrors the select-all box. Counts arriving on the bus
 * feed the commission dialog, and push events remove or mark single rows while the fragment is
 * resumed.
 */
package com.brarato.modules.promotion.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.Bus
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.registerInBus
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.hasPermission
import com.brarato.ext.setTintColor
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.ext.filterMap
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.filtermenu.data.event.FilterBySearchEvent
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.modules.filtermenu.ui.view.filterview.FilterPromotionMoreView
import com.brarato.modules.filtermenu.ui.view.filterview.MoreViewPromotionType
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.promotion.data.BedRoomsModel
import com.brarato.modules.promotion.data.EventFlavorType
import com.brarato.modules.promotion.data.EventNotifyCount
import com.brarato.modules.promotion.data.EventPromotionStatusCount
import com.brarato.modules.promotion.data.HouseReq
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.modules.promotion.data.PromotionStatusEnum
import com.brarato.modules.promotion.data.api.PromotionOnlineOfflineApi
import com.brarato.modules.promotion.data.response.PromotionCommon
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep
import com.brarato.modules.promotion.ui.adapter.PromotionOnlineOfflineAdapter
import com.brarato.modules.promotion.ui.widget.NotOpenedTipView
import com.brarato.modules.promotion.utils.PromotionFlavorUtil
import com.brarato.service.api.HouseImageApi
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.service.entity.event.PromotionRefreshByPushEvent
import com.brarato.service.image.URLImage
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.base.list.BaseListWithFilterFragment
import com.brarato.ui.widget.BottomSheetDialog
import com.brarato.utils.WXShareUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity
import java.util.ArrayList

/**
 * The list base class is parameterised with the response wrapper and the row type, so
 * getObservableResponseList unwraps data from each PromotionCommon response into the rows.
 */
@SuppressLint("SetTextI18n")
class PromotionOnlineOfflineFragment : BaseListWithFilterFragment<PromotionCommon<PromotionOnlineOfflineRep>, PromotionOnlineOfflineRep>() {

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_IS_ONLINE = "isOnline"
        /**
         * The only shown way to supply arguments; promotionStatusEnum casts the stored value
         * without a null fallback, so a fragment built without this bundle fails on first access.
         */
        fun newInstance(type: PromotionStatusEnum, isOnline: Boolean): PromotionOnlineOfflineFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_TYPE, type)
            args.putBoolean(EXTRA_IS_ONLINE, isOnline)
            val fragment = PromotionOnlineOfflineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val promotionStatusEnum: PromotionStatusEnum by lazy {
        arguments?.getSerializable(EXTRA_TYPE) as PromotionStatusEnum
    }
    private val isOnline: Boolean by lazy {
        // Falls back to true both when the key is absent and when there are no arguments.
        arguments?.getBoolean(EXTRA_IS_ONLINE, true) ?: true
    }
    /**
     * True while the select-all box is on; cleared when any single row is unchecked or when a
     * first page arrives.
     */
    private var mIsCheck = false
    private var mCbChoiceAll: CheckBox? = null
    private var mTvChoiceCount: TextView? = null

    /**
     * These three totals come from EventPromotionStatusCount and are only read to label the "all
     * houses" option in showCommissionDialog.
     */
    private var promotionCount: Int = 0
    private var tobePromotionCount: Int = 0
    private var unFinishedCount: Int = 0
    /**
     * Total reported by the latest first-page response, used for the "houses under current
     * filters" commission option.
     */
    private var presentCount: Int = 0

    /**
     * Stays null until the first channel event arrives; until then the empty view is
     * NotOpenedTipView and batch updates send type 0.
     */
    private var eventFlavorType: EventFlavorType? = null

    /**
     * Set in onResume and cleared in onPause, so push results are applied only while this page is
     * in the foreground.
     */
    var isUserVisible = false

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean {
        // The UNFINISH tab gets a different "more" filter layout than the other statuses.
        val promotionType = if (promotionStatusEnum == PromotionStatusEnum.UNFINISH) {
            MoreViewPromotionType.PROMOTION_ONLINE_OFFLINE
        } else {
            MoreViewPromotionType.PROMOTION_HOUSE
        }
        val moreView = FilterPromotionMoreView.createInstance(promotionType) as FilterPromotionMoreView
        val bedRoomsModel = BedRoomsModel()

        DropDownMenuHelper.createInstance(dropDownMenu)
            .addFilterView(FilterViews.createFilterViewBranch(context))
            .addFilterView(FilterViewsHouse.createFilterHouseBizType(context))
            .addFilterView(FilterViewsHouse.createFilterHouseStatus(context))
            .addFilterView(moreView)
            .valueChange(Consumer {
                // Any filter change drops the whole selection before the new values are merged
                // into requestMap.
                refreshCheckBox(arrayListOf()) //切换条件后清除选中
                this.requestMap.filterMap(it)
                // revert receives the "more" view's elements and the merged map; only in its
                // callback is the selection cleared again and page one reloaded, so the request
                // goes out with the map as revert leaves it.
                bedRoomsModel.revert(moreView.elements, this.requestMap) {
                    refreshCheckBox(arrayListOf())
                    refreshFirstPage()
                }
            }).build()
        // Returning true tells the base class a menu was built for this fragment.
        return true
    }

    override fun getContentObservable(map: Map<String, Any>): Observable<PromotionCommon<PromotionOnlineOfflineRep>> {
        (map as MutableMap<String, Any>)["promotionTag"] = promotionStatusEnum.typeId
        return Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java)
            .getHouseList(
                map
            )
    }

    override fun getObservableResponseList(t: PromotionCommon<PromotionOnlineOfflineRep>): MutableList<PromotionOnlineOfflineRep>? =
        t.data

    override fun getContentAdapter(): BaseQuickAdapter<PromotionOnlineOfflineRep, BaseViewHolder> {
        val adapter = PromotionOnlineOfflineAdapter(promotionStatusEnum, isOnline)
        //列表头部留10dp空白
        val headerView = TextView(context)
        // A blank 10dp header shifts adapter positions by headerLayoutCount, which is why
        // onItemClickListener adds it before looking up views.
        headerView.layoutParams = RelativeLayout.LayoutParams(-1, 10.getDp())
        adapter.addHeaderView(headerView)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(CustomDividerDecoration(16f, 0f))
        adapter.setOnItemChildClickListener { _, view, position ->
            (adapter.data[position] as? PromotionOnlineOfflineRep)?.let {
                when (view.id) {
                    R.id.roundedIv -> {
                        // Missing ids fall back to 0 before the image request.
                        getAndShowBigImage(it.bizType, it.houseId ?: 0, it.roomId ?: 0)
                    }
                    R.id.ll_more -> {//分享，记录，编辑，
                        // Sheet ids map to actions below: 0 edit, 1 share, 2 promotion history.
                        val sheetData = arrayListOf(BottomSheetBean(0, "编辑房源"))
                        // Share is offered only for the TAPP and SHOP channels, only when sharing
                        // is available, and only on the PROMOTION tab.
                        if (eventFlavorType?.type == PromotionFlavorEnum.TAPP || eventFlavorType?.type == PromotionFlavorEnum.SHOP) {
                            if (WXShareUtils.isAbleShare() && promotionStatusEnum == PromotionStatusEnum.PROMOTION) {
                                sheetData.add(BottomSheetBean(1, "分享"))
                            }
                        }
                        sheetData.add(BottomSheetBean(2, "推广记录"))
                        val dialog = BottomSheetDialog(context, sheetData, null) { bean, _ ->
                            when (bean.id) {
                                0 -> {
                                    // A non-null state string means the house is in a state that
                                    // blocks editing, and it is shown inside the error; only a
                                    // null result goes on to the permission check.
                                    PromotionFlavorUtil.getStateStr(it, eventFlavorType?.type)
                                        ?.run {
                                            showError("该房源$this，不可编辑")
                                        } ?: run {
                                        if (hasPermission(adapter, "SPACE_E")) {
                                            // The row position is handed to refreshLoadingHelper
                                            // before opening the detail screen.
                                            refreshLoadingHelper.setPosition(position)
                                            activity?.startActivity<HouseDetailActivity>(
                                                "bizType" to it.bizType,
                                                "houseId" to it.houseId,
                                                "roomId" to it.roomId
                                            )
                                        } else showError(R.string.promotion_tip_no_permission_edit)
                                    }
                                }
                                1 -> {
                                    ShareModel.getHouseState(
                                        it.bizType,
                                        it.houseId ?: 0,
                                        it.roomId ?: 0,
                                        if (isOnline) 70 else 75
                                    )
                                }
                                2 -> {
                                    // The current channel filter is copied onto the row so the
                                    // serialized JSON sent to the history page carries it.
                                    it.channelType = requestMap["channelType"] as? Int
                                    (context as BaseActivity).startFlutter(Page.PromotionHistory, "json" to Gson().toJson(it))
                                }
                            }
                        }
                        dialog.show()
                    }
                }
            }
        }
        return adapter
    }

    private fun getAndShowBigImage(bizType: Int, houseId: Int, roomId: Int) = network {
        // bizType 2 loads images by roomId; any other bizType loads them by houseId.
        val images = if (bizType != 2) {
            Net.rxRetrofit.create(HouseImageApi::class.java).getHouseImages(houseId)
        } else {
            Net.rxRetrofit.create(HouseImageApi::class.java).getRoomImages(roomId)
        }.data.map {
            // Only the full original URL is kept; the other two URLImage fields are null.
            URLImage(it.imageOriginUrlFull, null, null)
        }

        if (images.isEmpty()) {
            showError("该房源暂无图片")
        } else {
            // The viewer opens on the first image.
            ImagePagePop(context, images, 0).show()
        }
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<PromotionOnlineOfflineRep, BaseViewHolder>, view: View, position: Int) {
        // Selection is disabled only for the online UNFINISH tab, the same case in which
        // addBottomView adds no bottom bar.
        if (promotionStatusEnum != PromotionStatusEnum.UNFINISH || !isOnline) {
            val item = adapter.data[position] as? PromotionOnlineOfflineRep
            item?.let {
                val checkBox =
                    adapter.getViewByPosition(position + adapter.headerLayoutCount, R.id.cb_choice) as CheckBox
                checkBox.toggle()
                // The row model follows the toggled box so later filters over isCheck see it.
                it.isCheck = checkBox.isChecked
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                // Unchecking any row while select-all is on switches the select-all box off, but
                // checking every row by hand does not switch it on.
                if (mIsCheck && !checkBox.isChecked) {
                    mIsCheck = false
                    mCbChoiceAll?.isChecked = false
                }
                // The label is recomputed from all rows, not adjusted by one.
                val count = keepCheckBoxStatus().size
                refreshChoiceCount(count)
            }
        }
    }


    override fun getAdapterEmptyView(): View {
        // The stock empty view is used only when the channel is open; a closed or not-yet-known
        // channel shows the not-opened tip for that channel.
        return if (eventFlavorType?.isOpen == true) {
            super.getAdapterEmptyView().apply {
                findViewById<TextView>(R.id.tv_empty).text = getString(
                    if (promotionStatusEnum == PromotionStatusEnum.PROMOTION && requestMap.size <= 4) R.string.promotion_hint_empty_promotion else R.string.hint_empty_data
                )
            }
        } else {
            NotOpenedTipView(context).apply {
                setPromotionFlavor(eventFlavorType?.type)
            }
        }
    }


    override fun showContentDataRefresh(t: PromotionCommon<PromotionOnlineOfflineRep>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        val tvCount = view!!.findViewById<TextView>(R.id.tvCount)
        tvCount.text = getString(R.string.platform_format_house_count).format(t.count)
        tvCount.visibility = View.VISIBLE
        // A fresh first page always resets select-all and the selected-count label.
        toInitState()
        // The bottom bar is added when rows arrived, or always on the offline side even with no
        // rows; the childCount check keeps it from being added twice.
        if (!t.data.isNullOrEmpty() || !isOnline) {
            //全部房源带多选，收账户也带多选
            val rlBottom = view!!.findViewById<RelativeLayout>(R.id.rlBottom)
            if (rlBottom.childCount == 0) {
                addBottomView()
            }
        }
        // Saved for the second option in showCommissionDialog.
        presentCount = t.count
    }

    override fun showContentDataMore(t: PromotionCommon<PromotionOnlineOfflineRep>, pageNum: Int) {
        super.showContentDataMore(t, pageNum)
        val tvCount = view!!.findViewById<TextView>(R.id.tvCount)
        tvCount.text = getString(R.string.platform_format_house_count).format(t.count)
        tvCount.visibility = View.VISIBLE
        // Indexes of rows already checked are re-applied, so appended rows start unchecked even
        // while select-all is on.
        val keepList = keepCheckBoxStatus()
        refreshCheckBox(keepList)
        refreshChoiceCount(keepList.size)
    }


    override fun showContentEmptyView() {
        super.showContentEmptyView()
        view!!.findViewById<TextView>(R.id.tvCount).visibility = View.GONE
        //底部多选移除
        if (isOnline) {
            val rlBottom = view!!.findViewById<RelativeLayout>(R.id.rlBottom)
            if (rlBottom.childCount > 0) {
                rlBottom.removeAllViews()
            }
        }
    }

    //新数据沿用原条目的选中状态
    override fun setNewItem(position: Int, newList: List<PromotionOnlineOfflineRep>) {
        var isCheck = false
        // Reads the current row's flag before it is replaced, so a refreshed row keeps its
        // selection.
        val item = baseQuickAdapter.data[position]
        if (item is PromotionOnlineOfflineRep) {
            isCheck = item.isCheck
        }
        // Only the first element of newList is used, so the list must not be empty.
        val newItem = newList[0] as PromotionOnlineOfflineRep
        newItem.isCheck = isCheck
        baseQuickAdapter.setData(position, newItem)
    }

    /**
     * Returning false here tells the base class not to refresh items by position.
     */
    override fun isNeedRefreshByPosition(): Boolean = false

    override fun getFirstContent() {
        //首次加载由推广方式切换事件触发
    }

    override fun removeItem(removeCount: Int) {
        // Zero switches to the empty view before the label is updated.
        if (removeCount == 0) {
            showContentEmptyView()
        }
        // The count label is set to removeCount, and listeners are notified with the channel type.
        view!!.findViewById<TextView>(R.id.tvCount).text = getString(R.string.platform_format_house_count).format(removeCount)
        sendEventNotifyCount()
    }

    /**
     * Resets only the select-all state and the label; rows' isCheck flags are left as they are.
     */
    private fun toInitState() {
        mIsCheck = false
        mCbChoiceAll?.isChecked = false
        refreshChoiceCount(0)
    }

    private fun keepCheckBoxStatus(): ArrayList<Int> {
        val keeps = arrayListOf<Int>()
        // Collects data indexes, not adapter positions; rows [checked, unchecked, checked] give
        // [0, 2].
        baseQuickAdapter.data.forEachIndexed { index, item ->
            (if (item.isCheck) keeps else null)?.add(index)
        }
        return keeps
    }

    private fun refreshChoiceCount(count: Int) {
        mTvChoiceCount?.let {
            // An empty string hides the label when nothing is selected.
            it.text = if (count == 0) "" else "(已选${count}个)"
        }
    }

    /**
     * Sets every loaded row to the same state, used by the select-all control.
     */
    private fun refreshCheckBoxByCheckBox(isCheck: Boolean) {
        baseQuickAdapter.data.forEach { item ->
            item.isCheck = isCheck
        }
        baseQuickAdapter.notifyDataSetChanged()
    }

    private fun refreshCheckBox(keeps: ArrayList<Int> = arrayListOf()) {
        // With the default empty list every row is unchecked; otherwise only the listed indexes
        // stay checked.
        baseQuickAdapter.data.forEachIndexed { index, item ->
            item.isCheck = keeps.contains(index)
        }
        baseQuickAdapter.notifyDataSetChanged()
    }

    override fun addDefaultDecoration(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBusObservable()
    }

    private fun addBottomView() {
        // Same condition as item selection: no bar on the online UNFINISH tab.
        if (promotionStatusEnum != PromotionStatusEnum.UNFINISH || !isOnline) {
            // The bar is full width and 54dp high.
            val layoutParams = RelativeLayout.LayoutParams(-1, 54.getDp())
            view!!.findViewById<RelativeLayout>(R.id.rlBottom).addView(getBottom(), layoutParams)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun getBottom(): View {
        val bottom =
            LayoutInflater.from(context).inflate(R.layout.promotion_bottom_btn_operator, null, false)
        // These views are kept in fields so toInitState and refreshChoiceCount can update them
        // after the bar is built; before that they are null and those updates do nothing.
        mCbChoiceAll = bottom.findViewById(R.id.cb_choice_all)
        //全选框的选中/未选中背景
        val drawable = context.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        // The checkbox background switches between the tinted icon_choice image when selected and
        // icon_choice_not when not.
        mCbChoiceAll?.background =
            ResourceUtil.getSelectedDrawable(drawable!!, context.getDrawable(R.drawable.icon_choice_not)!!)
        mTvChoiceCount = bottom.findViewById(R.id.tv_count)
        val llChoiceAll = bottom.findViewById<LinearLayout>(R.id.ll_choice_all)
        val tvCancel = bottom.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = bottom.findViewById<TextView>(R.id.tv_confirm)
        tvConfirm.setTintColor()
        // The commission button is shown only on the offline side.
        tvCancel.setVisible(!isOnline)
        //设置拥金
        tvCancel.text = "设佣金"
        // Filled with the theme colour on the offline UNFINISH tab, where the confirm button is
        // hidden; elsewhere only its text uses the theme colour.
        if (!isOnline && promotionStatusEnum == PromotionStatusEnum.UNFINISH) {
            tvCancel.setBackgroundColor(ThemeCache.primary)
            tvCancel.setTxtColor(R.color.white)
        } else {
            tvCancel.setTextColor(ThemeCache.primary)
        }
        tvCancel.setOnClickListener {
            // Requires the offline side and TAPPAGENT_P; with nothing selected it asks which group
            // of houses to apply to, otherwise it goes straight to the picker with -1 for the
            // selected rows.
            if (!isOnline && hasPermission("TAPPAGENT_P")) {
                val keeps = keepCheckBoxStatus()
                if (keeps.size == 0)
                    showCommissionDialog()
                else showCommissionPicker(-1)
            } else showError(R.string.promotion_tip_no_permission_commission)
        }
        llChoiceAll.setOnClickListener {
            // The whole row acts as the select-all control, toggling the checkbox inside it.
            mCbChoiceAll?.toggle()
            mIsCheck = mCbChoiceAll?.isChecked ?: false
            refreshCheckBoxByCheckBox(mIsCheck)
            // After select-all every loaded row is checked, so the count equals the number of
            // loaded rows; turning it off shows no count.
            refreshChoiceCount(if (mIsCheck) baseQuickAdapter.data.filter { it.isCheck }.size else 0)
        }
        // The confirm button is hidden on the UNFINISH tab; it reads delist on PROMOTION and list
        // on other tabs.
        tvConfirm.setVisible(promotionStatusEnum != PromotionStatusEnum.UNFINISH)
        val tv = if (promotionStatusEnum == PromotionStatusEnum.PROMOTION) "下架" else "上架"
        tvConfirm.setBackgroundColor(ThemeCache.primary)
        tvConfirm.text = tv
        tvConfirm.setOnClickListener {
            // Online needs PROMOTE_P and offline needs TAPPAGENT_P; either one passing allows the
            // batch request.
            val online = isOnline && hasPermission("PROMOTE_P")
            val offline = !isOnline && hasPermission("TAPPAGENT_P")
            if (online || offline) {
                baseQuickAdapter.data.filter { it.isCheck }.apply {
                    if (isEmpty()) showError("请选择房源") else batchUpdate(this)
                }
            } else showError(R.string.promotion_tip_no_permission_operate)
        }

        return bottom
    }

    private fun batchUpdate(checkData: List<PromotionOnlineOfflineRep>) {
        // The channel's typeId goes in publishTypes, or 0 if no channel event has arrived yet.
        val type = eventFlavorType?.type?.typeId ?: 0
        // Missing house or room ids are sent as 0.
        val roomInfos = checkData.map {
            HouseReq(it.bizType, it.houseId ?: 0, it.roomId ?: 0)
        }.toTypedArray()
        val map = mutableMapOf<String, Any>(
            "isListed" to if (promotionStatusEnum == PromotionStatusEnum.PROMOTION) 0 else 1,
            "publishTypes" to listOf(type),
            "roomBasicInfos" to roomInfos
        )
        Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java).batchUpdate(map).enqueue(this) {
            // On success each checked row's state field for the current channel is set locally to
            // 4 on the PROMOTION tab and to 2 on other tabs, without reloading the list.
            val tobe = when (promotionStatusEnum) {
                PromotionStatusEnum.PROMOTION -> 4
                else -> 2
            }
            baseQuickAdapter.data.forEach {
                if (it.isCheck){
                    // Only the TAPP, XIANYU, BEIKE, JINGDONG and SHOP channels have a state field
                    // updated; for any other channel the rows are left unchanged.
                    when (eventFlavorType?.type) {
                        PromotionFlavorEnum.TAPP -> it.tappState = tobe
                        PromotionFlavorEnum.XIANYU -> it.xianyuState = tobe
                        PromotionFlavorEnum.BEIKE -> it.lianjiaState = tobe
                        PromotionFlavorEnum.JINGDONG -> it.jingdongState = tobe
                        PromotionFlavorEnum.SHOP -> it.tappAgentState = tobe
                        else -> {
                            //其他平台不允许操作
                        }
                    }
                }
            }
            // Rows stay checked after the update.
            baseQuickAdapter.notifyDataSetChanged()
            showMsg("操作成功，房源正在处理")
        }
    }

    private fun showCommissionDialog() {
        // Sheet position 0 offers every house in the tab's status, using the total last received
        // for that status, and position 1 offers the houses under the current filters; that
        // position is passed straight to showCommissionPicker.
        val sheetBean = arrayListOf(
            BottomSheetBean(0, "设佣金 （${promotionStatusEnum.typeName}中全部${
                when (promotionStatusEnum) {
                    PromotionStatusEnum.PROMOTION -> promotionCount
                    PromotionStatusEnum.TOBEPROMOTION -> tobePromotionCount
                    PromotionStatusEnum.UNFINISH -> unFinishedCount
                }
            }套房源）"),
            BottomSheetBean(1, "设佣金 （筛选条件下的${presentCount}套房源）")
        )
        BottomSheetDialog(context, sheetBean, "批量操作") { _, position ->
            showCommissionPicker(position)
        }.show()
    }


    private fun showCommissionPicker(positionType: Int) {
        val list = arrayListOf<BaseBean>()
        // Twenty-one options: id 0 for the negotiable choice, then ids 5, 10 up to 100 from i
        // times 5.
        list.add(BaseBean(0, "面议"))
        for (i in 1..20) {
            list.add(BaseBean(i * 5, "${i * 5}%"))
        }

        SinglePicker<BaseBean>(context, list).show { _, item ->
            when (positionType) {
                -1 -> setCommissionByChecked(item.id)
                // 0 sends the commission for the whole status without filters and 1 merges the
                // current filters; -1 covers only checked rows.
                0 -> setCommissionByCondition(item.id, false)
                1 -> setCommissionByCondition(item.id, true)
            }
        }
    }

    private fun setCommissionByChecked(commissionValue: Int) {
        // Only checked rows are sent, with null ids as 0.
        val houseReqs = baseQuickAdapter.data.filter { it.isCheck }.map {
            HouseReq(it.bizType, it.houseId ?: 0, it.roomId ?: 0)
        }.toTypedArray()
        val map = mutableMapOf<String, Any>("commissionMode" to 1, "commissionValue" to commissionValue,
            "platCommission" to 0, "type" to 75, "list" to houseReqs)
        Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java).setCommission(map).enqueue(this) {
            showMsg("操作成功")
            // Success reloads page one, which also resets the selection.
            refreshFirstPage()
        }
    }

    private fun setCommissionByCondition(commissionValue: Int, isWithCondition: Boolean) {
        val map = mutableMapOf<String, Any>(
            "commissionMode" to 1, "commissionValue" to commissionValue,
            "platCommission" to 0, "channelType" to 75,
            "promotionTag" to promotionStatusEnum.typeId
        )
        if (isWithCondition) {
            // putAll runs after the defaults, so same-named entries from requestMap replace them;
            // once an open channel has set channelType in requestMap, the filtered request carries
            // that channel's typeId instead of 75.
            map.putAll(requestMap)
        }
        Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java).setCommissionByCondition(map)
            .enqueue(this) {
                showMsg("操作成功")
                refreshFirstPage()
            }
    }


    /**
     * All four subscriptions are tied to this fragment by registerInBus and released together in
     * onDestroyView.
     */
    private fun initBusObservable() {
        //切换推广方式
        Bus.bus.ofType(EventFlavorType::class.java)
            .subscribe(Consumer {
                // A channel switch first closes any open filter menu and tells the adapter which
                // channel's state to use.
                hideDropDownMenu()
                (baseQuickAdapter as PromotionOnlineOfflineAdapter).setPromotionFlavorEnum(it.type)
                eventFlavorType = it
                if (it.isOpen) {
                    // Pulling is re-enabled only for an open channel; a closed one turns refresh
                    // off and hides the filter menu.
                    refresh?.swipeConsumer?.enableDirection(4)
                } else {
                    refresh?.disableRefresh()
                }
                view!!.findViewById<DropDownMenu>(R.id.dropDownMenu).setVisible(it.isOpen)
                if (it.isOpen) {
                    requestMap["channelType"] = it.type.typeId
                    // Each channel keeps its own search text in the event's map; a channel without
                    // one drops searchKey so the previous channel's search is not reused.
                    val search = it.map[it.type]
                    if (search == null) requestMap.remove("searchKey")
                    else requestMap["searchKey"] = search
                    refreshFirstPage()
                } else {
                    //没开启渠道，不刷入口
                    showContentEmptyView()
                }
            }, Consumer { }).registerInBus(this)
        Bus.bus.ofType(FilterBySearchEvent::class.java)
            .subscribe(Consumer {
                // A search writes its text under the event's key name and reloads page one.
                requestMap[it.keyName] = it.string
                refreshFirstPage()
            }, Consumer {}).registerInBus(this)
        Bus.bus.ofType(EventPromotionStatusCount::class.java)
            .subscribe(Consumer {
                // Only stored here; showCommissionDialog reads them later.
                promotionCount = it.promotionCount
                tobePromotionCount = it.tobePromotionCount
                unFinishedCount = it.unFinishedCount
            }, Consumer { }).registerInBus(this)
        Bus.bus.ofType(PromotionRefreshByPushEvent::class.java)
            .subscribe(Consumer {
                // Push results are ignored while the fragment is paused.
                if (!isUserVisible) {
                    return@Consumer
                }
                context.runOnUiThread {
                    baseQuickAdapter.data.forEachIndexed { index, item ->
                        if (("${item.houseId ?: 0}-${item.roomId ?: 0}") == it.key) {
                            // Result 1 removes the row; any other result keeps it and shows the
                            // failure reason on it.
                            if (it.result == 1) {
                                //移除刷新
                                baseQuickAdapter.remove(index)
                                val tvCount = view!!.findViewById<TextView>(R.id.tvCount)
                                val countText = tvCount.text.toString()
                                // The last two characters of the label are dropped and the rest is
                                // parsed; text "123ab" gives 123, then 122 after the decrement,
                                // and text of two characters or fewer parses as 0.
                                var count = countText.substring(0, if (countText.length - 2 > 0) countText.length - 2 else 0).toIntOrNull()
                                    ?: 0
                                if (count > 0) count--
                                tvCount.text = getString(R.string.platform_format_house_count).format(count)
                                // When the last loaded row is removed, listeners are notified, and
                                // page one is reloaded if the decremented total is still above
                                // zero.
                                if (baseQuickAdapter.data.size == 0) {
                                    sendEventNotifyCount()
                                    if (count != 0) {
                                        refreshFirstPage()
                                    }
                                }
                            } else {
                                //只刷新失败
                                val updateItem = baseQuickAdapter.data[index] as PromotionOnlineOfflineRep
                                updateItem.failedReason = "失败原因：${it.failedReason}"
                                baseQuickAdapter.setData(index, updateItem)
                            }
                            // Leaving the loop right after the first match stops iteration over a
                            // list that was just changed by remove.
                            return@runOnUiThread
                        }
                    }
                }
            }, Consumer { }).registerInBus(this)
    }

    override fun onResume() {
        super.onResume()
        // Closing the menu on resume stops a menu left open on another screen from still showing
        // on return.
        isUserVisible = true
        hideDropDownMenu()
    }

    private fun hideDropDownMenu() {
        // Needs the fragment view, so it must only run between onViewCreated and onDestroyView.
        val dropDownMenu = view!!.findViewById<DropDownMenu>(R.id.dropDownMenu)
        if (dropDownMenu.isShowing) {
            dropDownMenu.closeMenu()
        }
    }

    override fun onPause() {
        super.onPause()
        isUserVisible = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Bus.unregister(this)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Each pull-to-refresh also asks listeners to refresh the counts for the current channel.
        sendEventNotifyCount()
    }

    private fun sendEventNotifyCount() {
        // Nothing is sent before the first channel event, because the event needs the channel
        // type.
        eventFlavorType?.run {
            Bus.send(EventNotifyCount(this.type))
        }
    }
}
