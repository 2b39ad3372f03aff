/*
 * Shows a placeholder screen for two cases: a promotion channel the user has not enabled, or the
 * meter-approval feature being switched off. The connect button gets a rounded outline in the
 * theme's primary colour and opens a CustomerService dialog when tapped. After construction,
 * callers pick a case with setPromotionFlavor or setApprovalMeterTip, and both go through the
 * private setters below. The two calls do not reset each other: a tip or white background set by
 * setApprovalMeterTip stays if setPromotionFlavor runs later.
 */
package com.brarato.modules.promotion.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.findColor
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.ui.widget.dialog.CustomerService

/**
 *  描述：未开通服务或功能未开启时显示的替代界面
 */
class NotOpenedTipView(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    init {
        // attachToRoot is true, so the layout's children become children of this view, and
        // findViewById on this view works in every method below.
        LayoutInflater.from(context).inflate(R.layout.empty_view_not_open, this, true)
        findViewById<TextView>(R.id.tv_connect).apply {
            background =
                ResourceUtil.createShapeDrawable(radius = 4f, strokeColor = ThemeCache.primary)
        }

        findViewById<TextView>(R.id.tv_connect).setOnClickListener { CustomerService(context).show() }
    }

    fun setPromotionFlavor(type: PromotionFlavorEnum?) {
        when (type) {
            // Each branch pairs an icon with the channel name shown in the message. Null, or any
            // other value such as TAPP, gives (0, ""), which leaves the name blank in the text.
            PromotionFlavorEnum.XIANYU -> Pair(R.drawable.promotion_ic_market_xy, "闲鱼")
            PromotionFlavorEnum.BEIKE -> Pair(R.drawable.promotion_ic_market_bk, "贝壳")
            PromotionFlavorEnum.JINGDONG -> Pair(R.drawable.promotion_ic_market_jd, "京东")
            PromotionFlavorEnum.WUBA -> Pair(R.drawable.promotion_ic_market_58, "58")
            PromotionFlavorEnum.FANGTIANXIA -> Pair(R.drawable.promotion_ic_market_ftx, "房天下")
            else -> Pair(0, "")
        }.run {
            val title = "未开通服务"
            setTitle(title)
            // The name is inserted twice, and the newline breaks the text before the second
            // phrase.
            setContent("您未开通${second}租房服务，暂时无法使用${second}\n推广，如需开通请联系我们")
            // Zero is not a valid resource id, so the layout's default image is kept.
            if (first != 0)
                setDrawable(first)
            setConnectBtnVisible(true)
        }
    }


    fun setApprovalMeterTip() {
        setPageBackgroundColor(R.color.white)
        setDrawable(R.drawable.tip_meter_approval)
        setTitle("功能未开启")
        setContent("前往PC后台\"常用设置-抄表审批\"开启功能")
        setTip("该功能适用于场景： \n① 有严格的管理流程，抄表员与账单审批员通常是2个角色； \n② 管家会一次性抄表，随后根据情况逐个调整账单日期与金额后再生成账单。")
        setConnectBtnVisible(false)
    }

    private fun setDrawable(resId: Int) {
        findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
    }

    private fun setTitle(s: String) {
        findViewById<TextView>(R.id.tv_title).text = s
    }

    private fun setContent(s: String) {
        findViewById<TextView>(R.id.tv_hint).text = s
    }

    private fun setPageBackgroundColor(color: Int) {
        // color is a resource id that findColor resolves, not a packed colour value.
        findViewById<RelativeLayout>(R.id.whole).setBackgroundColor(findColor(color))
    }

    private fun setConnectBtnVisible(show: Boolean) {
        findViewById<TextView>(R.id.tv_connect).visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun setTip(text: String) {
        // The tip is shown only here, and setPromotionFlavor never hides it again.
        findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_tip).text = text
    }
}
