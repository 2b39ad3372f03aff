/*
 * Binds meter-reading rows for approval, showing the previous and current readings, the due date,
 * the payment and a meter-type icon, and keeps a multi-select list of meter ids. Tapping a row's
 * choice area adds or removes that row's id in checkList, rebinds the row so its checkbox follows
 * the list, and reports the new selection count through listener. setCheckIds selects every loaded
 * row or clears the selection, then rebinds all rows. getCheckIds returns the adapter's own list
 * to callers.
 */
package com.brarato.modules.approval.ui.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.modules.approval.service.entity.response.ApprovalMeter

class ApprovalMeterAdapter(private val listener: (Int) -> Unit) : BaseQuickAdapter<ApprovalMeter, BaseViewHolder>(R.layout.item_approval_meter) {
    /**
     * Ids of the selected rows, kept apart from the views, so convert can restore each checkbox
     * from here when a recycled view is rebound.
     */
    private val checkList: ArrayList<Int> = arrayListOf()

    override fun convert(helper: BaseViewHolder, item: ApprovalMeter) {
        helper.setText(R.id.tv_address, item.addressFull)
                .setText(R.id.tv_pre, "上次：${item.preDate}   ${item.preScale.formatAllNum()}")
                .setText(R.id.tv_curr, "本次：${item.currDate}   ${item.currScale.formatAllNum()}")
                .setText(R.id.tv_date, "应支付日：${item.deadLine}")
                .setText(R.id.tv_payment, if (item.payment == 0f) "" else item.payment.formatAllNum())
                .setImageResource(R.id.img_meter, when (item.type) {
                    1 -> R.drawable.ic_meter_cold_water
                    2 -> R.drawable.ic_meter_electric
                    3 -> R.drawable.ic_meter_gas
                    else -> R.drawable.ic_meter_hot_water
                })
                .setGone(R.id.img_zhi, item.inteligentFlag == 1)
                .setGone(R.id.rl_choice, item.billStatus == 2)
                .setChecked(R.id.cb_choice, checkList.contains(item.id))
                .setOnClickListener(R.id.rl_choice) {
                    // The checkbox still shows the state that convert bound from checkList, so a
                    // checked box means the id is in the list and is removed.
                    val checkBox = helper.itemView.findViewById<CheckBox>(R.id.cb_choice)
                    if (checkBox.isChecked) {
                        checkList.remove(item.id)
                    } else {
                        checkList.add(item.id)
                    }
                    // Rebinding the row makes setChecked read the updated list, so the checkbox
                    // changes only through checkList.
                    notifyItemChanged(helper.layoutPosition)
                    listener(checkList.size)
                }
        helper.getView<View>(R.id.hiddenWhite)?.setVisible(item.billStatus == 2)
        val select = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        val notSelect = mContext.getDrawable(R.drawable.icon_choice_not)!!
        helper.itemView.findViewById<CheckBox>(R.id.cb_choice).background = ResourceUtil.getSelectedDrawable(select!!, notSelect)
    }

    fun getCheckIds() = checkList
    /**
     * Clears the list first, so a select-all adds each id once, even if some ids were already
     * selected.
     */
    fun setCheckIds(isCheckAll: Boolean) {
        checkList.clear()
        if (isCheckAll) {
            this.data.forEach {
                checkList.add(it.id)
            }
        }
        this.notifyDataSetChanged()
    }
}
