/*
 * Checks for an app update over the network, records the result in pref-delegated companion
 * properties, tells Flutter, and decides whether to show an upgrade dialog. checkUpdate fetches
 * UpgradeInfo inside activity.network, and notifyFlutterData runs before either the manual or the
 * automatic display path. The count property throttles non-forced prompts and is shared by the
 * auto path, the dialog's dismiss listener and getApk. UpgradeDialog's confirm button calls
 * getApk, which tries a market first and otherwise downloads the file, feeding progress back into
 * the button.
 */
package com.brarato.utils

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.utils.pref
import com.brarato.base.utils.setSolid
import com.brarato.base.utils.shape
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setVisible
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter

class VersionChecker(val activity: FragmentActivity) {
    companion object {
        var count by pref(0)
        var hasNewVersion by pref(false)
        var lastVersion by pref("7.2.1")
    }

    fun checkUpdate(isManual: Boolean = false) {
        activity.network {
            val info = Net.jsonRetrofit
                .create(UpgradeApi::class.java)
                .checkUpdate()
            notifyFlutterData(info)

            if (isManual) {
                showManual(info)
            } else {
                showAuto(info)
            }
        }
    }

    /** 通知 flutter 更新数据 */
    private fun notifyFlutterData(response: UpgradeInfo) {
        hasNewVersion = response.hasNewVersion
        // An empty version keeps the previously stored lastVersion.
        if (response.version.isNotEmpty()) lastVersion = response.version
        notifyFlutter(
            NotificationKey.Upgrade,
            "hasNewVersion" to hasNewVersion,
            "version" to "7.2.1",
            "lastVersion" to lastVersion
        )
    }

    /**
     * Forced upgrades bypass the count throttle and show the dialog on every automatic check.
     */
    private fun showAuto(info: UpgradeInfo) {
        // 强制更新
        if (info.forceUpgrade && info.hasNewVersion) {
            showDialog(info)
            return
        }

        // 一般更新
        if (info.hasNewVersion)
            // After a dismissal count is 1, so four checks raise it to 5 and the fifth check shows
            // the dialog again; a count of 0 shows the dialog at once.
            if (count % 5 == 0) showDialog(info) else count++
    }

    private fun showManual(info: UpgradeInfo) {
        if (info.hasNewVersion)
            showDialog(info)
        else
            "当前已经是最新版本!".showMsg()
    }

    /** 展示更新弹窗 */
    private fun showDialog(info: UpgradeInfo) =
        UpgradeDialog(info)
            .apply { setOnDismissListener { count = 1 } }
            .show()

    private fun getApk(url: String, progress: (Long) -> Unit) {
        // Resetting to 0 means the next automatic check prompts immediately, unless the dialog's
        // dismissal first sets it to 1.
        count = 0
        activity.network {
            val ok = AppMarket(activity).gotoMarket()
            // The direct download runs only when opening a market reports failure.
            if (!ok) SystemDownloader.startDownload(url, null, progress)
        }
    }

    inner class UpgradeDialog(val info: UpgradeInfo) :
        BaseDialog(activity) {

        /**
         * Any id missing from the layout throws here instead of returning null.
         */
        override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_upgrade)
            setCanceledOnTouchOutside(false)
            // A forced dialog has no cancel button and ignores back presses, so it cannot be
            // closed by the user.
            if (info.forceUpgrade) {
                findViewById<TextView>(R.id.cancelBtn).setVisible(false)
                setCancelable(false)
            }
            findViewById<TextView>(R.id.titleTxt).text = "版本更新 ${info.version}"
            // Each dash in the changelog becomes a line break.
            findViewById<TextView>(R.id.infoTxt).text = info.changeLog.replace("-", "\n")
            findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.confirmBtn).apply {
                background = shape { cornerRadius = getDp(4f); setSolid(ThemeCache.primary) }
            }.setOnClickListener { download() }
        }

        @SuppressLint("SetTextI18n")
        private fun download() {
            getApk(info.downloadURL) { l ->
                findViewById<TextView>(R.id.confirmBtn).isEnabled = false
                // The first progress callback disables the button, and a value of exactly 100
                // swaps the percentage for the install hint.
                val s = "$l%"
                findViewById<TextView>(R.id.confirmBtn).text =
                    if (l == 100L) "下载完成,请点击通知栏安装" else s
            }
        }
    }
}
