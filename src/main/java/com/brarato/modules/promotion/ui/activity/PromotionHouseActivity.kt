/*
 * Lists houses for a promotion in one of two modes, chosen by the "type" intent extra: 1 (the
 * default) shows selectable rows with a bottom bar for batch enrolment, and any other value shows
 * the enrolled houses, where tapping a row opens its detail page. Filter changes write into the
 * shared request map and reload page one. getContentObservable adds activityStatus to each
 * request, and the result handlers update the count label and selection. Selection lives in each
 * item's isCheck plus the select-all flag mIsCheck. The bottom bar sends the checked houses with a
 * discount id, taken from discounts loaded in onCreate or 0, then reloads page one.
 */
package com.brarato.modules.promotion.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.filterMap
import com.brarato.ext.setTintColor
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setTxtColor
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.modules.filtermenu.ui.view.filterview.FilterPromotionMoreView
import com.brarato.modules.filtermenu.ui.view.filterview.MoreViewPromotionType
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.promotion.data.BedRoomsModel
import com.brarato.modules.promotion.data.HouseRoomRequest
import com.brarato.modules.promotion.data.api.PromotionApi
import com.brarato.modules.promotion.data.response.DiscountResponse
import com.brarato.modules.promotion.data.response.PromotionCommon
import com.brarato.modules.promotion.ui.adapter.PromotionAdapter
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.brarato.ui.widget.BottomSheetDialog

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 *
 * @description 选择特惠活动房源。
 */
class PromotionHouseActivity : BaseListWithFilterActivity<PromotionCommon<HouseItemRep>, HouseItemRep>() {

    /**
     * Select-all box from the bottom bar, so it is set only when type == 1; otherwise it stays
     * null and every ?. call on it does nothing.
     */
    private var mCbChoiceAll: CheckBox? = null
    /**
     * 待报名页面，全选/反选
     */
    private var mIsCheck: Boolean = false
    private var mCountView: TextView? = null

    /**
     * 待报名页面，展示总共选择的房源数量
     */
    private var mTvChoiceCount: TextView? = null
    /**
     * A missing extra reads as 1, so callers that pass nothing get selection mode; type 2
     * additionally changes the empty-view text.
     */
    private val type: Int by lazy {
        intent.getIntExtra(EXTRA_TYPE, 1)
    }

    /**
     * Filled asynchronously by getActivityTypeList; if the confirm dialog opens before that
     * response arrives, it offers no choices.
     */
    private var mDiscounts = arrayListOf<DiscountResponse>()

    override fun setTitleName(): String {
        return if (type == 1) "选择特惠活动房源" else "已报名房源"
    }

    override fun setSearchHint(): String = getString(R.string.search_tip_house)

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        val more = FilterPromotionMoreView.createInstance(MoreViewPromotionType.PROMOTION_HOUSE) as FilterPromotionMoreView
        val bedRoom = BedRoomsModel()
        DropDownMenuHelper.createInstance(dropDownMenu).addFilterView(FilterViews.createFilterViewBranch(this))
                .addFilterView(FilterViewsHouse.createFilterHouseBizType(this))
                .addFilterView(FilterViewsHouse.createFilterHouseStatus(this, key = "newHouseStatus"))
                .addFilterView(more)
                .valueChange(Consumer {
                    // Calling refreshCheckBox with its default empty list unchecks every loaded
                    // item before the filtered reload.
                    refreshCheckBox()
                    requestMap.filterMap(it)
                    // The reload runs inside the revert callback, after it has been given the
                    // "more" view's elements and the request map.
                    bedRoom.revert(more.elements, requestMap) {
                        LogUtil.e("showDropDownMenu", requestMap.toString())
                        refreshFirstPage()
                    }
                })
                .build()
        return true
    }

    /**
     * The cast requires the caller to pass a mutable map; activityStatus is written into that same
     * map, not a copy.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<PromotionCommon<HouseItemRep>> {
        (map as MutableMap<String, Any>)["activityStatus"] = type
        return Net.rxRetrofit.create(PromotionApi::class.java).getIdleFishVacancyHouseList(map)
    }

    override fun getObservableResponseList(t: PromotionCommon<HouseItemRep>): MutableList<HouseItemRep> {
        return t.data
    }

    override fun getAdapter(): BaseQuickAdapter<HouseItemRep, BaseViewHolder> {
        // Only selection mode gets true.
        return PromotionAdapter(type == 1).apply {
            setHasStableIds(true)
        }
    }

    override fun addSearchAction(): Boolean = true

    override fun addDefaultDecoration(): Boolean = true

    override fun onItemClickListener(adapter: BaseQuickAdapter<HouseItemRep, BaseViewHolder>, `view`: View, position: Int) {

        if (type == 1) {
            // Toggles the row's on-screen checkbox and copies its state into the item, so the
            // choice survives rebinding and is what keepCheckBoxStatus and the bottom buttons
            // read.
            val checkBox = adapter.getViewByPosition(position, com.brarato.jinxiu.R.id.cb_choice) as CheckBox
            checkBox.toggle()
            val item = adapter.data[position]
            item.isCheck = checkBox.isChecked
            adapter.notifyItemChanged(position)
            // Unchecking any row must clear mIsCheck, because while it is true keepCheckBoxStatus
            // counts every row as selected.
            if (!checkBox.isChecked) {
                mIsCheck = false
                //如果存在一个状态为false，全选按钮就都设置为false
                mCbChoiceAll?.isChecked = false
            }
            // E.g. 3 checked rows with mIsCheck false gives "(已选3个)".
            refreshChoiceCount(keepCheckBoxStatus().size)

        } else {
            adapter.data[position].apply {
                // The enrolled list opens the detail page with the row's bizType, houseId and
                // roomId.
                startActivity<HouseDetailActivity>("bizType" to bizType, "houseId" to houseId, "roomId" to roomId)
            }
        }
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }


    override fun showContentDataRefresh(t: PromotionCommon<HouseItemRep>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // E.g. attendNum 5 and attendTotal 20 give "已报名5个/共20个" in selection mode and "已报名5个"
        // otherwise.
        mCountView?.run {
            val builder = StringBuilder()
            if (type == 1) {
                builder.append("已报名").append(t.attendNum)
                        .append("个/共").append(t.attendTotal)
            } else {
                builder.append("已报名").append(t.attendNum)
            }
            text = builder.append('个').toString()
        }
        // Each first-page load resets the select-all flag, its box and the count label.
        toInitState()
    }

    private fun toInitState() {
        mIsCheck = false
        mCbChoiceAll?.isChecked = false
        refreshChoiceCount(0)
    }

    override fun showContentDataMore(t: PromotionCommon<HouseItemRep>, pageNum: Int) {
        super.showContentDataMore(t, pageNum)//加载更多
        // With select-all on, this returns every index, including the newly loaded rows, so they
        // come in checked; otherwise only rows already checked stay checked.
        val arrayList = keepCheckBoxStatus()
        refreshCheckBox(arrayList)
        //加载更多可能会引起总数的改变
        refreshChoiceCount(arrayList.size)
    }

    /**
     * Returns adapter positions: every index 0..size-1 when mIsCheck is true, otherwise only the
     * indices of checked items.
     */
    private fun keepCheckBoxStatus(): ArrayList<Int> {
        //保持CheckBox的状态
        val list = ArrayList<Int>()
        baseQuickAdapter.data.forEachIndexed { index, houseItemRep ->
            if (houseItemRep.isCheck || mIsCheck)
                list.add(index)
        }
        return list
    }

    private fun refreshChoiceCount(count: Int) {
        // Zero clears the label instead of showing "(已选0个)".
        mTvChoiceCount?.text = if (count == 0) "" else "(已选" + count + "个)"
    }

    /**
     * Items whose index is in list become checked, and all others are unchecked; then all rows are
     * rebound.
     */
    private fun refreshCheckBox(list: ArrayList<Int> = arrayListOf()) {
        baseQuickAdapter.data.forEachIndexed { index, houseItemRep ->
            houseItemRep.isCheck = list.contains(index)
        }
        baseQuickAdapter.notifyDataSetChanged()
    }

    override fun getAdapterEmptyView(): View {
        val emptyView = super.getAdapterEmptyView()
        // Only type 2 replaces the default empty-view text.
        if (type == 2) {
            val tvEmpty = emptyView.findViewById<TextView>(com.brarato.jinxiu.R.id.tv_empty)
            tvEmpty.text = "很遗憾，你没有参与本次活动"
        }
        return emptyView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initOtherViews()
        // The discount list is requested once, separately from the house list requests.
        getActivityTypeList()
    }

    private fun initOtherViews() {
        val linearParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 16dp horizontal and 6dp vertical margins inside rlTop.
        linearParams.setMargins(16.dp, 6.dp, 16.dp, 6.dp)
        mCountView = getCountView()
        findViewById<RelativeLayout>(R.id.rlTop).addView(mCountView, linearParams)

        if (type == 1) {
            // The 54dp action bar is added only in selection mode, which is why the fields it sets
            // can be null.
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(54))
            findViewById<RelativeLayout>(R.id.rlBottom).addView(getBottom(), layoutParams)
        }
    }

    /**
     * 获取“已报名多少个“的TextView
     */
    private fun getCountView(): TextView {
        return TextView(this).apply {
            textSize = 14f
            setTxtColor(R.color.fontLight)

        }
    }

    /**
     * 底部按钮。
     */
    private fun getBottom(): View {
        val view = LayoutInflater.from(this).inflate(R.layout.promotion_bottom_btn_operator, null, false)
        mCbChoiceAll = view.findViewById(R.id.cb_choice_all)
        // Selected state shows the tinted icon_choice drawable, and unselected shows
        // icon_choice_not.
        mCbChoiceAll?.background = ResourceUtil.getSelectedDrawable(
                getDrawable(R.drawable.icon_choice)?.setTintDrawable()!!,
                getDrawable(R.drawable.icon_choice_not)!!
        )
        mTvChoiceCount = view.findViewById(R.id.tv_count)
        val llAll = view.findViewById<LinearLayout>(R.id.ll_choice_all)
        val tvCancel = view.findViewById<TextView>(com.brarato.jinxiu.R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        tvConfirm.setTintColor()
        // Tapping the whole row toggles the box; when on, the count is the loaded size, e.g. 20
        // loaded rows gives "(已选20个)".
        llAll.setOnClickListener {
            mCbChoiceAll?.toggle()
            //传递一个mIsCheck 次属性是全选按钮的状态
            mIsCheck = mCbChoiceAll?.isChecked ?: false
            refreshCheckBoxByCheckBox(mIsCheck)
            refreshChoiceCount(if (mIsCheck) baseQuickAdapter.data.size else 0)
        }
        // Sends the checked houses with discountId 0, for which batchUpdate shows no success
        // message.
        tvCancel.setOnClickListener {
            val data = baseQuickAdapter.data.filter { it.isCheck }
            if (data.isEmpty())
                showError("请选择房源")
            else
                batchUpdate(discountId = 0, checkData = data)
        }
        // Checked houses are sent only after a discount type is picked in the dialog.
        tvConfirm.setOnClickListener {
            val data = baseQuickAdapter.data.filter { it.isCheck }
            if (data.isEmpty()) {
                showError("请选择房源")
            } else
                showBottomDialog(checkData = data)
        }
        return view
    }

    private fun refreshCheckBoxByCheckBox(isCheck: Boolean) {
        // Sets every loaded item, not just the visible rows.
        baseQuickAdapter.data.forEach { it.isCheck = isCheck }
        baseQuickAdapter.notifyDataSetChanged()
    }


    /**
     * 获取活动折扣类型。
     */
    private fun getActivityTypeList() {
        // On success the list is replaced, not appended to, so repeated calls keep no duplicates.
        Net.rxRetrofit.create(PromotionApi::class.java).getPromotionActivityDiscounts().enqueue(this, false) { list ->
            mDiscounts.clear()
            mDiscounts.addAll(list)
        }
    }

    /**
     * 弹出BottomSheet，设置折扣类型，再传递到服务端，批量更新。
     */
    private fun showBottomDialog(checkData: List<HouseItemRep>) {
        // Each discount becomes a sheet entry; the picked entry's id is sent as activityType.
        val list = mDiscounts.map { BottomSheetBean(it.discountId, it.discountDes) }
        BottomSheetDialog(this, list, "选择活动类型") { bean, _ ->
            batchUpdate(discountId = bean.id, checkData = checkData)
        }.show()
    }

    /**
     * A null list sends nothing. Otherwise each item becomes a HouseRoomRequest(houseId, roomId)
     * sent with activityType; after success, page one is reloaded, and showContentDataRefresh then
     * resets the selection state.
     */
    private fun batchUpdate(discountId: Int, checkData: List<HouseItemRep>?) {
        if (checkData != null) {
            val arr = checkData.map {
                HouseRoomRequest(it.houseId, it.roomId)
            }.toTypedArray()
            val map = mutableMapOf<String, Any>("activityType" to discountId, "houseRoomsList" to arr)
            Net.rxRetrofit.create(PromotionApi::class.java).batchUpdate(map).enqueue(this, false) {
                if (discountId != 0) {
                    showMsg("活动参加成功")
                }
                refreshFirstPage()
            }
        }
    }

    companion object {
        const val EXTRA_TYPE = "type"
        /**
         * enrollBtnFlag is stored as the type extra, so 1 opens selection mode and any other value
         * opens the enrolled list.
         */
        fun actionStart(context: Context, enrollBtnFlag: Int) {
            context.startActivity<PromotionHouseActivity>(EXTRA_TYPE to enrollBtnFlag)
        }
    }
}
