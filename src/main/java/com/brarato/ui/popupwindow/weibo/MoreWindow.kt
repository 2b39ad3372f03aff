package com.brarato.ui.popupwindow.weibo

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.ext.setTintDrawable
import com.brarato.modules.customer.ui.activity.CustomerActivity
import com.brarato.modules.usercenter.ui.activity.MineAboutActivity
import com.brarato.modules.usercenter.ui.activity.MineAccountManagerActivity
import com.brarato.modules.usercenter.ui.activity.MineFeedBackActivity
import com.brarato.modules.wallet.ui.activity.DirectTradeActivity
import com.brarato.modules.wallet.ui.activity.OldWalletActivity
import com.brarato.modules.approval.ui.activity.ContactApprovalActivity
import com.brarato.ui.activity.account.AddAccountActivity

/**
 * 更多：首页菜单键弹出的快捷入口，每个入口打开一个模块页面
 */
class MoreWindow(private val activity: Activity) {

    private class Entry(val title: String, val icon: Int, val target: Class<out Activity>)

    /**
     * The module screens that nothing else opens; each module adds its own entry here.
     */
    private val entries = listOf(
        Entry("记账", R.drawable.ic_more_account, AddAccountActivity::class.java),
        Entry("客源", R.drawable.ic_more_account, CustomerActivity::class.java),
        Entry("钱包", R.drawable.ic_more_account, OldWalletActivity::class.java),
        Entry("直连对账", R.drawable.ic_more_account, DirectTradeActivity::class.java),
        Entry("账户管理", R.drawable.ic_more_account, MineAccountManagerActivity::class.java),
        Entry("意见反馈", R.drawable.ic_more_account, MineFeedBackActivity::class.java),
        Entry("关于我们", R.drawable.ic_more_account, MineAboutActivity::class.java),
        Entry("合同审批", R.drawable.ic_more_approval, ContactApprovalActivity::class.java)
    )

    private var window: PopupWindow? = null

    fun showMoreWindow(anchor: View) {
        val content = LayoutInflater.from(activity).inflate(R.layout.more_window_layout, null)
        val grid = content.findViewById<GridLayout>(R.id.moreGrid)
        entries.forEach { entry ->
            val item = LayoutInflater.from(activity).inflate(R.layout.item_more_entry, grid, false) as TextView
            item.text = entry.title
            val icon = ContextCompat.getDrawable(activity, entry.icon)!!.setTintDrawable()
            item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
            item.setOnClickListener {
                activity.startActivity(Intent(activity, entry.target))
                window?.dismiss()
            }
            grid.addView(item)
        }
        content.findViewById<View>(R.id.moreClose).setOnClickListener { window?.dismiss() }
        window = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        }
    }

    fun dismiss() {
        window?.dismiss()
    }

    fun destroy() {
        window = null
    }
}
