/*
 * Shows the wallet entry screen with up to two tabs, one for trade reconciliation and one for the
 * wallet. The page waits for a company-info request, and that reply sets which tabs exist and
 * whether the "switch to new version" action appears. initView then builds the ordered titles
 * list, sets up the title bar and opens the first tab. Tab taps and the first page both go through
 * switchFragment, which keeps both fragments attached and only hides or shows them.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.getDp
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.modules.house.share.ui.widget.setCustomCenterTitle
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.modules.wallet.ui.fragment.OldDirectTradeFragment
import com.brarato.modules.wallet.ui.fragment.OldWalletFragment

import kotlinx.android.synthetic.main.activity_old_wallet.*

/**
 * 钱包入口类（老版本）
 */
class OldWalletActivity : BaseActivity() {

    // Stays false unless settlePlan is 14 or 18; it picks the wallet tab label and decides whether
    // the title-bar action is added.
    private var showNewVersion = false
    private var showTradeRecord = true
    private var showWallet = true
    // Tab order: an index from the centre-title callback is looked up here, so it must match the
    // order passed to setCustomCenterTitle.
    private var titles: MutableList<String> = mutableListOf()

    private lateinit var walletFragment: OldWalletFragment
    private lateinit var directTradeFragment: OldDirectTradeFragment
    // The fragment now showing, or null before the first switch; switchFragment uses it to hide
    // the old page.
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate.
        enableSlideBack(false)
        super.onCreate(savedInstanceState)

        initData()
    }


    private fun initData() {
        // 获取公司信息，决定显示哪些标签
        loading {
            val netReq = Net.jsonRetrofit.create(UserService::class.java)
            val companyInfo = netReq.companyInfo()
            // Worked case: settlePlan 14, isUsedZT false and isUsedMXB true gives titles ["旧版钱包"]
            // with the action shown. Any other plan keeps the defaults and gives ["直连对账", "我的钱包"].
            if (companyInfo.settlePlan == 14 || companyInfo.settlePlan == 18) {
                showTradeRecord = companyInfo.isUsedZT
                showWallet = companyInfo.isUsedMXB
                showNewVersion =
                    companyInfo.settlePlan == 14 || companyInfo.settlePlan == 18
            }

            // Runs inside the loading block, so no views or fragments are set up until the company
            // info has returned.
            initView()
        }
    }

    private fun initView() {
        if (showTradeRecord)
            titles.add("直连对账")

        if (showWallet)
            titles.add(if (showNewVersion) "旧版钱包" else "我的钱包")

        // The tab callback reads the lateinit fragments only when a tab is tapped, which is after
        // they are assigned below.
        initTitleBar()

        walletFragment = OldWalletFragment()
        directTradeFragment = OldDirectTradeFragment()
        // The first title decides the starting page: the trade tab if it is shown, otherwise the
        // wallet. With neither shown, no page opens.
        val fragment = if ((titles.firstOrNull() ?: return) == "直连对账") directTradeFragment else walletFragment
        switchFragment(fragment)
    }


    private fun initTitleBar() {
        titleBar.setLeftImageResource(R.drawable.icon_black_back)
        titleBar.setLeftClickListener { onBackPressed() }
        if (showNewVersion) {
            titleBar.addAction(textAction)
            (titleBar.getViewByAction(textAction) as TextView).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                setTextColor(ThemeCache.primary)
                setPadding(0, 0, getDp(10), 0)
            }
        }

        val customCenterTitle = setCustomCenterTitle(context, titles.toList(), {
            val fragment =
                if (titles[it] == "直连对账") directTradeFragment else walletFragment
            switchFragment(fragment)
        }, 16F)
        titleBar.setCustomCenterTitle(customCenterTitle)
    }


    // A property initializer, so it exists before initTitleBar runs even though it is declared
    // later.
    private val textAction = object : TitleBar.TextAction("切至新版") {
        override fun performAction(view: View) {
            if (!showNewVersion) {
                TipDialog(this@OldWalletActivity).showTip(
                        "请前往网页端开户",
                        "新版钱包开户成功后，将暂停原有收款功能，后续在线收款均进入“新款钱包”",
                        "我知道了"
                )
            } else {
                // Opens the Flutter wallet page, then closes this screen with the left-entry
                // animation.
                startFlutter(this@OldWalletActivity, page = Page.Wallet)
                finish()
                overridePendingTransition(
                        R.anim.in_from_left,
                        R.anim.out_from_right
                )
            }
        }
    }

    /**
     * Fragment切换
     */
    private fun switchFragment(targetFragment: Fragment) {
        // Tapping the tab that is already showing does nothing.
        if (currentFragment == targetFragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Each fragment is added at most once; after that, switching only hides and shows, so its
        // view state is kept.
        if (!targetFragment.isAdded) {
            transaction.add(R.id.frameLayout, targetFragment)
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }
        transaction.show(targetFragment)
        currentFragment = targetFragment
        // Allows the commit even after the state is saved, which can happen here because the first
        // switch runs after a network reply.
        transaction.commitAllowingStateLoss()
    }

    override fun buildView(): Int = R.layout.activity_old_wallet
}
