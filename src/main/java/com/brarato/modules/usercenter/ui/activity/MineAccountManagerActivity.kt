/*
 * Shows the account management screen as a list of form rows in a RecyclerView, where each action
 * row opens another activity and the last text row asks for confirmation before logging out. The
 * rows are built once in initFormItems during onCreate. One extra row is inserted only when
 * UserCache reports a super master. Logout reads the demo flag, sends the UserManager logout
 * request enqueued against this activity, and in its callback starts either
 * RegisterWaitingActivity or PrimaryLoginActivity in a fresh task.
 */
package com.brarato.modules.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.modules.message.ui.activity.MessageSwitchActivity
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class MineAccountManagerActivity : BaseActivity() {

    /**
     * Lazy, so the Form and its findViewById lookup run on first use in initFormItems, after
     * super.onCreate; the lookup relies on the layout from buildView already being in place by
     * then.
     */
    private val form by lazy {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun buildView(): Int = R.layout.form_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar(getString(R.string.title_account_manager))
        initFormItems()
    }

    private fun initFormItems() {
        // List order is display order, and the insertion at index 3 below depends on these
        // positions.
        val items = arrayListOf(
                DividerElement.gap().setDecoration(false),
                ActionElement()
                        .setTitle("个人资料")
                        .onClick { _ ->
                            startActivity<MineAccountActivity>()
                        },

                ActionElement()
                        .setTitle("公寓资料")
                        .onClick {
                            startActivity<MineAptActivity>()
                        },

                DividerElement.gap().setDecoration(false),

                ActionElement()
                        .setTitle("新消息通知")
                        .setDecoration(false)
                        .onClick {
                            startActivity<MessageSwitchActivity>()
                        },

                DividerElement.space(40f, R.color.background).setDecoration(false),

                TxtElement("退出登录")
                        .onFreeStyle {
                            it.setTextColor(ThemeCache.primary)
                            it.gravity = Gravity.CENTER
                        }.action {
                            showDialogLogout()
                        }.setHeight { dip(50) }
                        .setDecoration(false))

        if (UserCache.isSuperMaster()) {
            // Indices before insertion are 0 gap, 1 profile row, 2 apartment row, 3 gap. Inserting
            // at 3 places this row right after the apartment row and ahead of the second gap, so
            // any reordering above must update this index.
            items.add(3, ActionElement()
                    .setTitle("账户安全")
                    .setDecoration(false)
                    .onClick {
                        startActivity<MinePwdManagerActivity>()
                    }
            )
        }

        // The whole list is handed over at once, so calling initFormItems again replaces the rows
        // rather than appending to them.
        form.replaceElements(items)
    }

    /**
     * Only the positive button has a handler here: it starts logout first and then dismisses the
     * dialog.
     */
    private fun showDialogLogout() {
        MaterialDialog
                .Builder(context)
                .title("是否退出")
                .content("退出后不会删除任何历史数据, 下次登录依然可以使用本账号")
                .negativeText("取消")
                .positiveText("退出登录")
                .contentColor(ContextCompat.getColor(context, R.color.gray))
                .negativeColor(ContextCompat.getColor(context, R.color.black))
                .positiveColor(ThemeCache.primary)
                .onPositive { dialog, _ ->
                    logout()
                    dialog.dismiss()
                }
                .show()
    }

    private fun logout() {

        //前判断是否是演示模式
        val isDemo = UserCache.isDemo()

        UserManager.getInstance()
                .logout()
                .enqueue(this) {
                    if (isDemo) {
                        // CLEAR_TASK together with NEW_TASK wipes the current task, so Back cannot
                        // return to this screen or any other screen behind it.
                        startActivity(intentFor<RegisterWaitingActivity>().apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    } else {
                        startActivity(intentFor<PrimaryLoginActivity>()
                                .apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                })
                    }
                }
    }
}
