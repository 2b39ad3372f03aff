/*
 * Binds promotion house rows whose look depends on a list-wide status type and an online flag
 * fixed at construction, plus a flavor set later through setPromotionFlavorEnum. convert fills the
 * text fields, picks one of two styles for the extra-info line and loads the thumbnail. It then
 * hands the row to unChangeStatus, which shows or hides a loading indicator depending on the state
 * text PromotionFlavorUtil returns for the item and flavor. Clicks on the image and on ll_more are
 * registered as child clicks, so the owning screen receives them through the adapter's child click
 * listener.
 */
package com.brarato.modules.promotion.ui.adapter

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.rotateRepeat
import com.brarato.ext.setCorner
import com.brarato.ext.setDrawableStart
import com.brarato.ext.setTintColor
import com.brarato.ext.setTintDrawable
import com.brarato.ext.loadUrl
import com.brarato.ext.setVisible
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.modules.promotion.data.PromotionStatusEnum
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep
import com.brarato.modules.promotion.utils.PromotionFlavorUtil

class PromotionOnlineOfflineAdapter(private val type: PromotionStatusEnum, private val isOnline: Boolean) : BaseQuickAdapter<PromotionOnlineOfflineRep, BaseViewHolder>(R.layout.promotion_item_online_offline) {

    /**
     * Null until setPromotionFlavorEnum is called; rows bound before that pass null to
     * PromotionFlavorUtil.getStateStr, and a later change reaches only rows that are bound again.
     */
    private var promotionFlavorEnum: PromotionFlavorEnum? = null


    override fun convert(helper: BaseViewHolder, item: PromotionOnlineOfflineRep) {
        // True for every status type except UNFINISH; it chooses failedReason over uncompletedItem
        // below and, together with isOnline, controls the checkbox visibility.
        val isUnFinish = type != PromotionStatusEnum.UNFINISH

        // A non-null, non-zero value is shown as a percent, so 3.5f gives "3.5%"; null or 0 falls
        // back to the fixed text.
        val commissionStr = if (item.commissionValue != null && item.commissionValue != 0f) {
            "${item.commissionValue}%"
        } else {
            "面议"
        }
        // The commission line needs the type to be UNFINISH or the list to be online, and also a
        // null commissionValue. In this adapter library, setGone shows the view when its flag is
        // true and makes it GONE otherwise.
        val isShowCommission = ((type == PromotionStatusEnum.UNFINISH) || isOnline) && item.commissionValue == null
        helper.addOnClickListener(R.id.roundedIv)
                .addOnClickListener(R.id.ll_more)
                .setText(R.id.tv_address, item.addressFull ?: "")
                .setText(R.id.description, item.houseInfoStr)
                .setText(R.id.tv_commission, "佣金$commissionStr")
                .setText(R.id.tv_state, when (item.houseStatus) {
                    1 -> if (item.vacantDays != 0) "空置${item.vacantDays}天" else "空置"
                    2 -> "空房不可租"
                    5 -> "在租中"
                    else -> ""
                })
                .setTextColor(R.id.tv_state, ContextCompat.getColor(mContext, when (item.houseStatus) {
                    1 -> R.color.alert
                    else -> R.color.fontLight
                }))
                .setChecked(R.id.cb_choice, item.isCheck)
                .setGone(R.id.cb_choice, isUnFinish || !isOnline)
                .setGone(R.id.tv_commission, !isShowCommission)
        val fillableInfoTv = helper.getView<TextView>(R.id.tv_extra)
        val extraInfo = if (isUnFinish) {
            item.failedReason
        } else {
            item.uncompletedItem
        }
        fillableInfoTv.text = extraInfo
        fillableInfoTv.setTextColor(ContextCompat.getColor(mContext, if (isUnFinish) {
            R.color.alert
        } else {
            R.color.labelYellow
        }))
        fillableInfoTv.setBackgroundResource(if (isUnFinish) {
            R.drawable.corners_solid_alert008_r2
        } else {
            R.drawable.corners_solid_lableyellow008_r2
        })
        fillableInfoTv.setDrawableStart(if (isUnFinish) {
            R.drawable.ic_tips_warning_alert
        } else {
            R.drawable.ic_tips_warning_yellow
        })
        // The line is shown only when the text chosen above is non-empty, so rows with nothing to
        // report hide the styling set just before.
        fillableInfoTv.setVisible(
                if (isUnFinish) {
                    !item.failedReason.isNullOrEmpty()
                } else {
                    !item.uncompletedItem.isNullOrEmpty()
                }
        )
        val iv = helper.getView<ImageView>(R.id.roundedIv)
        iv.setCorner(2f)


        // Both branches set the image so a recycled row never keeps the previous thumbnail; a null
        // or empty thumbnail gets the placeholder.
        if (item.thumbnail.isNullOrEmpty()) {
            iv.setImageResource(R.drawable.temp_img)
        } else {
            iv.loadUrl(item.thumbnail)
        }
        // Runs after the checked state is set and replaces the checkbox background and the loading
        // row for this item.
        unChangeStatus(helper, PromotionFlavorUtil.getStateStr(item, promotionFlavorEnum))
        // The more label and icon are recolored from the current theme on each bind.
        helper.itemView.findViewById<TextView>(R.id.tv_more).setTextColor(ThemeCache.primary)
        helper.itemView.findViewById<ImageView>(R.id.iv_more).setTintColor()
    }

    /**
     * A non-null statusStr marks an item whose state is changing: the loading row is shown with a
     * repeating rotation and the text, and the checkbox uses icon_choice_light as its second
     * drawable. With null, the loading row is hidden and icon_choice_not is used. Both branches
     * set visibility because rows are recycled.
     */
    private fun unChangeStatus(helper: BaseViewHolder, statusStr: String?) {
        val checkBox = helper.getView<CheckBox>(R.id.cb_choice)
        val loading = helper.getView<LinearLayout>(R.id.ll_loading)
        val loadingImg = helper.getView<ImageView>(R.id.iv_loading)
        val loadingText = helper.getView<TextView>(R.id.tv_loading)
        //复选框设置
        val normalDrawable = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        //状态不变的样式
        if (statusStr != null) {
            loading.visibility = View.VISIBLE
            var selectDrawable = mContext.getDrawable(R.drawable.icon_choice_light)!!
            checkBox.background = ResourceUtil.getSelectedDrawable(normalDrawable!!, selectDrawable)

            loadingImg.rotateRepeat()
            loadingText.text = statusStr
        } else {
            loading.visibility = View.GONE
            var selectDrawable = mContext.getDrawable(R.drawable.icon_choice_not)!!
            checkBox.background = ResourceUtil.getSelectedDrawable(normalDrawable!!, selectDrawable)
        }
    }


    //设置渠道，用于获取各条目的状态提示
    fun setPromotionFlavorEnum(type: PromotionFlavorEnum) {
        this.promotionFlavorEnum = type
    }


}
