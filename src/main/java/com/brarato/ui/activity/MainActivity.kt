/*
 * Hosts the home screen as a bottom tab bar over four fragments: two Flutter pages, a house list
 * and a message list. One container shows one fragment at a time. onCreate builds or reuses the
 * fragments, wires the tabs and runs first-launch and startup checks. switchFragment is the only
 * path that changes the visible tab, tracked in tempFragment, which the saved-state key, the
 * permission check and theme events all read. Theme changes arrive over EventBus between register
 * in onCreate and unregister in onDestroy; they recolour the tabs and rebuild the house fragment.
 */
package com.brarato.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import com.idlefish.flutterboost.containers.FlutterFragment
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.cache.GuideCache
import com.brarato.constant.ThemeEvent
import com.brarato.ext.findColor
import com.brarato.ext.hasPermission
import com.brarato.ext.onAnimClick
import com.brarato.ext.setTintColor
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.ff.Page
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.modules.house.ui.fragment.typenew.HouseWithFilterFragment
import com.brarato.modules.message.ui.fragment.MessageFragment
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import com.brarato.ui.popupwindow.weibo.MoreWindow
import com.brarato.ui.widget.dialog.NoticeSettingDialog
import com.brarato.utils.GuideHelper
import com.brarato.utils.LocationApi
import com.brarato.utils.VersionChecker
import com.brarato.common.UserManager

import kotlinx.android.synthetic.main.activity_main_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.intentFor

class MainActivity : BaseActivity(), MessageFragment.MessageListener {

    /**
     * Persisted under the key "noticeCount", so the count of launches with notifications off
     * survives restarts.
     */
    private var noticeCount by PrefDelegate(0)

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * hint.
     */
    private var mExitTime: Long = 0

    private val mMoreWindow: MoreWindow by lazy { MoreWindow(this) }

    /**
     * Set only when the first-launch guide is shown, so a theme change can recolour its button;
     * otherwise it stays null.
     */
    private var mGuideBtn: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        //首页不允许滑动
        enableSlideBack(false)
        setLightStatusBar()

        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        setImmersiveBar()
        // The four fragments are created here, so setFragment must run before any tab click or
        // ThemeEvent reads those lateinit fields.
        showGuide()
        VersionChecker(this).checkUpdate()
        LocationApi.getLocation()
        setFragment(savedInstanceState)
        initTab()
        initDemoAccount()
        checkNotifySetting()
    }

    override fun onResume() {
        super.onResume()
        ImageManager.startUploadTemp()
    }

    private fun showGuide() {
        if (GuideCache.isHomeFirst) {
            // The guide's button view is kept so onGetMessage can apply the theme colour to it
            // later.
            mGuideBtn = GuideHelper().showSingle(
                this,
                R.drawable.guide_home,
                onClickListener = {
                    notifyFlutter(NotificationKey.OpenBankGuide)
                }
            ).contentView.findViewById(com.brarato.jinxiu.R.id.rightTxt)
            // Cleared at once, so the guide appears on one launch only.
            GuideCache.isHomeFirst = false
        } else {
            // On later launches the Flutter side is notified after 500 ms without showing the
            // guide.
            Handler().postDelayed({ notifyFlutter(NotificationKey.OpenBankGuide) }, 500)
        }
    }

    private lateinit var homeFragment: Fragment

    private lateinit var houseFragment: Fragment

    private lateinit var messageFragment: Fragment

    private lateinit var contractFragment: Fragment

    private fun setFragment(savedState: Bundle?) {
        // After recreation the FragmentManager has already restored fragments under these tags, so
        // reusing them avoids adding a second copy to the container.
        homeFragment = supportFragmentManager.findFragmentByTag(TAG_HOME)
            ?: FlutterFragment.NewEngineFragmentBuilder()
                .url(Page.HomeFragment.url)
                .build()
        houseFragment = supportFragmentManager.findFragmentByTag(TAG_HOUSE)
            ?: HouseWithFilterFragment()
        messageFragment = supportFragmentManager.findFragmentByTag(TAG_MESSAGE)
            ?: MessageFragment()
        contractFragment = supportFragmentManager.findFragmentByTag(TAG_CONTRACT)
            ?: FlutterFragment.NewEngineFragmentBuilder()
                .url(Page.ContractList.url)
                .build()

        // The tab saved by onSaveInstanceState is reselected. With no saved state or no key, Home
        // is shown.
        when (savedState?.getString(KEY_FRAGMENT)) {
            TAG_HOUSE -> switchFragment(houseFragment, TAG_HOUSE)
            TAG_CONTRACT -> switchFragment(contractFragment, TAG_CONTRACT)
            TAG_MESSAGE -> switchFragment(messageFragment, TAG_MESSAGE)
            else -> switchFragment(homeFragment, TAG_HOME)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a Flutter result whose "_flutter_result_" extra is a map with "tag" equal to
        // "quick_find_page" is passed on, and only to the contract fragment.
        if (data?.extras?.get("_flutter_result_").let { it as? HashMap<*, *> }
                ?.get("tag") == "quick_find_page")
            contractFragment.onActivityResult(requestCode, resultCode, data)
    }

    // 通知提示
    private fun checkNotifySetting() {
        val notification = NotificationManagerCompat.from(this)
        val isEnabled = notification.areNotificationsEnabled()
        if (isEnabled) {
            noticeCount = 0
        } else {
            val count = noticeCount + 1
            // With notifications off, the dialog shows on the 1st, 6th, 11th… such launch: a
            // stored 5 becomes 6, and 6 % 5 == 1. Enabling notifications resets the cycle.
            if (count % 5 == 1) NoticeSettingDialog(this).show()
            noticeCount = count
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(event: ThemeEvent) {
        mGuideBtn?.setTextColor(ThemeCache.primary)
        //更新主色
        findViewById<ImageView>(R.id.tabMenu).setTintColor()
        setTabTheme()
        // The house fragment is replaced by a new instance rather than restyled. If the old one
        // was never added, the new one is added on the next house tab click.
        val oldHouse = houseFragment
        houseFragment = HouseWithFilterFragment()
        if (oldHouse.isAdded) {
            supportFragmentManager.beginTransaction().remove(oldHouse).commitAllowingStateLoss()
            // Clearing tempFragment stops switchFragment's same-fragment early return, so the new
            // house fragment is added and shown in place of the removed one.
            if (tempFragment == oldHouse) {
                tempFragment = null
                switchFragment(houseFragment, TAG_HOUSE)
            }
        }
    }

    override fun onChange(count: Int) {
        findViewById<ImageView>(R.id.mMessageNotice).setVisible(count != 0)
    }

    private fun initDemoAccount() {
        mDemoLogoutTv.setVisible(UserCache.isDemo())
        mDemoLogoutTv.setOnClickListener {
            // The demo flag is read before logout is enqueued, so the choice of next screen
            // follows the account state at click time. Both branches clear the task.
            val isDemo = UserCache.isDemo()
            UserManager.getInstance().logout().enqueue(this) {
                if (isDemo) {
                    startActivity(intentFor<RegisterWaitingActivity>().apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } else {
                    startActivity(intentFor<PrimaryLoginActivity>().apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                }
            }
        }
    }

    /**
     * 侦听底部导航栏
     */
    private fun initTab() {
        tabHome.onAnimClick { switchFragment(homeFragment, TAG_HOME) }
        tabHouse.onAnimClick {
            switchFragment(houseFragment, TAG_HOUSE)
        }
        tabNotice.onAnimClick { switchFragment(messageFragment, TAG_MESSAGE) }
        tabProfile.onAnimClick {
            //判断合同权限是否开放
            if (!hasPermission("FMCON_R") && !hasPermission("FLCON_R")) {
                when (tempFragment) {
                    homeFragment -> tabHome.isChecked = true
                    houseFragment -> tabHouse.isChecked = true
                    messageFragment -> tabNotice.isChecked = true
                }
                toast(getString(R.string.no_permission))
            } else {
                switchFragment(contractFragment, TAG_CONTRACT)
            }
        }
        tabMenu.onAnimClick {
            // The menu tab opens a popup and does not switch fragments.
            mMoreWindow.showMoreWindow(tabMenu)
        }
    }

    private fun setTabTheme() {
        val selectedColor =
            ResourceUtil.getSelectedCheckColor(ThemeCache.primary, findColor(R.color.fontLight))
        val homeIcon = ResourceUtil.getSelectedDrawable(
            getDrawable(R.drawable.ic_tabbar_home_p)!!.setTintDrawable(),
            getDrawable(R.drawable.ic_tabbar_home_n)!!
        )
        val houseIcon = ResourceUtil.getSelectedDrawable(
            getDrawable(R.drawable.ic_tabbar_house_p)!!.setTintDrawable(),
            getDrawable(R.drawable.ic_tabbar_house_n)!!
        )
        val noticeIcon = ResourceUtil.getSelectedDrawable(
            getDrawable(R.drawable.ic_tabbar_news_p)!!.setTintDrawable(),
            getDrawable(R.drawable.ic_tabbar_news_n)!!
        )
        val profileIcon = ResourceUtil.getSelectedDrawable(
            getDrawable(R.drawable.ic_tabbar_contract_p)!!.setTintDrawable(),
            getDrawable(R.drawable.ic_tabbar_contract_n)!!
        )
        // Every icon gets bounds from the home icon's minimum size, so all four tabs draw at one
        // size.
        homeIcon.setBounds(0, 0, homeIcon.minimumWidth, homeIcon.minimumHeight)
        houseIcon.setBounds(0, 0, homeIcon.minimumWidth, homeIcon.minimumHeight)
        noticeIcon.setBounds(0, 0, homeIcon.minimumWidth, homeIcon.minimumHeight)
        profileIcon.setBounds(0, 0, homeIcon.minimumWidth, homeIcon.minimumHeight)
        tabHome.setCompoundDrawables(null, homeIcon, null, null)
        tabHome.setTextColor(selectedColor)

        tabHouse.setCompoundDrawables(null, houseIcon, null, null)
        tabHouse.setTextColor(selectedColor)

        tabNotice.setCompoundDrawables(null, noticeIcon, null, null)
        tabNotice.setTextColor(selectedColor)

        tabProfile.setCompoundDrawables(null, profileIcon, null, null)
        tabProfile.setTextColor(selectedColor)
    }

    private var tempFragment: Fragment? = null

    private fun switchFragment(fragment: Fragment, tag: String) {
        // Selecting the tab already showing does nothing.
        if (tempFragment == fragment) return

        val transaction = supportFragmentManager.beginTransaction().apply {
            tempFragment?.let { hide(it) }

            // Adding with the tag lets setFragment find this instance after recreation. Each
            // fragment is added once and afterwards only hidden or shown.
            if (!fragment.isAdded) add(R.id.fragLayout, fragment, tag)
            show(fragment)
        }
        // tempFragment is updated before the commit runs, so switchFragment and the permission
        // check see the new tab at once.
        tempFragment = fragment

        transaction.commitAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The first checked tab wins. If none is checked, no key is stored and Home is restored.
        when {
            tabHome.isChecked -> outState.putString(KEY_FRAGMENT, TAG_HOME)
            tabHouse.isChecked -> outState.putString(KEY_FRAGMENT, TAG_HOUSE)
            tabProfile.isChecked -> outState.putString(KEY_FRAGMENT, TAG_CONTRACT)
            tabNotice.isChecked -> outState.putString(KEY_FRAGMENT, TAG_MESSAGE)
        }
    }

    override fun buildView(): Int = R.layout.activity_main_layout

    companion object {
        private const val KEY_FRAGMENT = "frag"

        private const val TAG_HOUSE = "house"
        private const val TAG_HOME = "home"
        private const val TAG_MESSAGE = "message"
        private const val TAG_CONTRACT = "contract"
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit. Example: presses at t and t+1500 finish and kill the
        // process; a second press at t+2500 shows the hint again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showMsg("再按一次退出程序")
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
            Process.killProcess(Process.myPid())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // mMoreWindow is lazy, so this creates the popup if it was never opened before dismissing
        // and destroying it.
        mMoreWindow.run {
            dismiss()
            destroy()
        }
    }
}
