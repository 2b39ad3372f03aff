/*
 * Shows a full-screen popup of shortcut tiles, one for each entry of a fixed list, and each tile
 * opens its module's screen. showMoreWindow inflates the layout and adds an icon-over-text tile
 * for every entry to the grid. A tapped tile starts the target activity, adding the entry's extras
 * if it has any, and then dismisses the popup; the close view dismisses it as well. The popup is
 * kept in window so that dismiss can close it later, and destroy drops that reference. Each call
 * to showMoreWindow builds a new popup and replaces the one held.
 */
package com.brarato.ui.popupwindow.weibo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.ext.setTintDrawable
import com.brarato.modules.house.ui.activity.CreateBuildingActivity
import com.brarato.modules.house.ui.activity.CreateEntireHouseActivity
import com.brarato.modules.house.ui.activity.CreateSharedHouseActivity
import com.brarato.modules.house.ui.activity.VacantRoomActivity
import com.brarato.modules.promotion.ui.activity.PromotionActivity
import com.brarato.modules.promotion.ui.activity.PromotionOnlineOfflineActivity
import com.brarato.modules.approval.ui.activity.ContactApprovalActivity
import com.brarato.modules.approval.ui.activity.SettleApproveActivity
import com.brarato.modules.billcenter.ui.activity.BillRemindingActivity
import com.brarato.modules.device.ui.activity.CleanActivity
import com.brarato.modules.device.ui.activity.RepairActivity
import com.brarato.modules.device.ui.activity.ViewOrderActivity
import com.brarato.modules.estate.EstateIndexActivity
import com.brarato.modules.meter.ui.activity.DeviceActivity
import com.brarato.modules.customer.ui.activity.CustomerActivity
import com.brarato.modules.usercenter.ui.activity.MineAboutActivity
import com.brarato.modules.usercenter.ui.activity.MineAccountManagerActivity
import com.brarato.modules.usercenter.ui.activity.MineFeedBackActivity
import com.brarato.modules.wallet.ui.activity.DirectTradeActivity
import com.brarato.modules.wallet.ui.activity.OldWalletActivity
import com.brarato.ui.activity.account.AddAccountActivity

/**
 * 更多：首页菜单键弹出的快捷入口，每个入口打开一个模块页面
 */
class MoreWindow(private val activity: Activity) {

    /**
     * One tile: the text it shows, the drawable resource for its icon, the activity it starts, and
     * optional extras put into that activity's intent. In the list below, only the last entry
     * passes extras.
     */
    private class Entry(val title: String, val icon: Int, val target: Class<out Activity>, val extras: Bundle? = null)

    /**
     * The module screens that nothing else opens; each module adds its own entry here.
     */
    private val entries = listOf(
        Entry("记账", R.drawable.ic_more_account, AddAccountActivity::class.java),
        Entry("合同审批", R.drawable.ic_more_approval, ContactApprovalActivity::class.java),
        Entry("催租", R.drawable.ic_more_account, BillRemindingActivity::class.java),
        Entry("退租审批", R.drawable.ic_more_approval, SettleApproveActivity::class.java),
        Entry("智能设备", R.drawable.ic_more_device, DeviceActivity::class.java),
        Entry("抄表", R.drawable.ic_more_meter, EstateIndexActivity::class.java),
        Entry("报修", R.drawable.ic_more_repair, RepairActivity::class.java),
        Entry("保洁", R.drawable.ic_more_clean, CleanActivity::class.java),
        Entry("预约带看", R.drawable.ic_more_view_order, ViewOrderActivity::class.java),
        Entry("客源", R.drawable.ic_more_account, CustomerActivity::class.java),
        Entry("钱包", R.drawable.ic_more_account, OldWalletActivity::class.java),
        Entry("直连对账", R.drawable.ic_more_account, DirectTradeActivity::class.java),
        Entry("账户管理", R.drawable.ic_more_account, MineAccountManagerActivity::class.java),
        Entry("意见反馈", R.drawable.ic_more_account, MineFeedBackActivity::class.java),
        Entry("关于我们", R.drawable.ic_more_account, MineAboutActivity::class.java),
        Entry("整租房源", R.drawable.ic_more_house, CreateEntireHouseActivity::class.java),
        Entry("合租房源", R.drawable.ic_more_house, CreateSharedHouseActivity::class.java),
        Entry("独栋公寓", R.drawable.ic_more_house, CreateBuildingActivity::class.java),
        Entry("空置房源", R.drawable.ic_more_house, VacantRoomActivity::class.java),
        Entry("闲鱼特惠", R.drawable.ic_more_promotion, PromotionActivity::class.java),
        Entry("渠道推广", R.drawable.ic_more_promotion, PromotionOnlineOfflineActivity::class.java),
        Entry("经纪人推广", R.drawable.ic_more_promotion, PromotionOnlineOfflineActivity::class.java, bundleOf("isOnline" to false))
    )

    /**
     * The popup built last, or null before the first show and after destroy. The tile and close
     * listeners read it when tapped, so they dismiss whatever popup is held at that moment.
     */
    private var window: PopupWindow? = null

    fun showMoreWindow(anchor: View) {
        // The layout is inflated with no parent, so the size comes from the MATCH_PARENT width and
        // height given to the PopupWindow below.
        val content = LayoutInflater.from(activity).inflate(R.layout.more_window_layout, null)
        val grid = content.findViewById<GridLayout>(R.id.moreGrid)
        entries.forEach { entry ->
            val item = LayoutInflater.from(activity).inflate(R.layout.item_more_entry, grid, false) as TextView
            item.text = entry.title
            // getDrawable gives null for a missing resource, and the !! turns that into an
            // exception. The icon is set above the text at its intrinsic size.
            val icon = ContextCompat.getDrawable(activity, entry.icon)!!.setTintDrawable()
            item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
            item.setOnClickListener {
                // Extras are copied into the intent only when the entry has some. For example,
                // 经纪人推广 opens the same activity as 渠道推广 but with isOnline set to false.
                activity.startActivity(Intent(activity, entry.target).apply { entry.extras?.let { putExtras(it) } })
                window?.dismiss()
            }
            grid.addView(item)
        }
        content.findViewById<View>(R.id.moreClose).setOnClickListener { window?.dismiss() }
        // The last argument makes the popup focusable, so it takes input while it is shown.
        // ColorDrawable(0) is a fully transparent background. Gravity.BOTTOM with zero offsets
        // places the popup at the bottom of the anchor's window, and at full size it covers that
        // window.
        window = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Does nothing when no popup has been shown or after destroy.
     */
    fun dismiss() {
        window?.dismiss()
    }

    /**
     * Only clears the reference and does not dismiss a popup that is still showing. After this
     * call, neither dismiss nor the tile listeners can reach that popup.
     */
    fun destroy() {
        window = null
    }
}
