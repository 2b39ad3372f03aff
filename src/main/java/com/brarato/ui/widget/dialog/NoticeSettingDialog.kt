/*
 * Prompts the user to open this app's notification settings in a dialog that is 290 dp wide and
 * ignores touches outside it. Both buttons report to onClick, which tells them apart by view id:
 * the positive button calls gotoNoticeSetting and the negative button only dismisses.
 * gotoNoticeSetting picks the settings Intent by device model and, if launching it throws, opens
 * the app details page instead.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import kotlinx.android.synthetic.main.dialog_notice_setting.*

class NoticeSettingDialog(context: Context) : AlertDialog(context), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice_setting)
        setCanceledOnTouchOutside(false)
        window?.apply {
            // The window background is made transparent, so only the layout and the rounded shape
            // set on the positive button are drawn. getDp converts the width to pixels.
            setBackgroundDrawableResource(android.R.color.transparent)
            val lp = attributes
            lp.width = 290.getDp()
            attributes = lp
        }
        tv_positive?.run {
            background = ResourceUtil.createShapeDrawable(radius = 4F, solidColor = ThemeCache.primary)
            setOnClickListener(this@NoticeSettingDialog)
        }
        tv_negative?.run {
            setOnClickListener(this@NoticeSettingDialog)
        }
    }

    override fun onClick(v: View?) {
        // A click from any other id, or a null view, does nothing.
        when (v?.id) {
            R.id.tv_positive -> gotoNoticeSetting()
            R.id.tv_negative -> dismiss()
        }
    }

    /**
     * 前往通知设置
     */
    private fun gotoNoticeSetting() {
        try {
            val intent = Intent()
            when {
                // 小米6 直接跳转应用详情页
                Build.MODEL == "MI 6" || Build.MODEL == "MI 6X" -> {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", context.packageName, null)
                }
                else -> {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    // Besides the platform extras, the package name and uid are also put under the
                    // plain keys "app_package" and "app_uid".
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
                    intent.putExtra("app_package", context.packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
            }
            context.startActivity(intent)
            // Dismiss runs only after startActivity returns, so if the launch fails the dialog
            // stays open for the catch path.
            dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback opens the app details page, and this second startActivity is outside
            // any try, so an exception here propagates to the caller.
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", context.packageName, null)
            }
            context.startActivity(intent)
            dismiss()
        }
    }
}
