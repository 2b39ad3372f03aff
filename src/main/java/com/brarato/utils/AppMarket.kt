/*
 * Opens this app's details page in a vendor app market. The market is chosen by the device
 * manufacturer and an installed package check. gotoMarket tries the markets in a fixed order. For
 * the first market that isInstalled accepts, it returns whatever launch returns; if none is
 * accepted, it returns false.
 */
package com.brarato.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.content.Intent

class AppMarket(private val context: Context) {

    /**
     * Order matters: the manufacturer stores come first, and TENCENT is the fallback for any
     * device where its package is installed.
     */
    fun gotoMarket(): Boolean{
        when {
            isInstalled(Market.HUAWEI) -> return launch(Market.HUAWEI.packageName)
            isInstalled(Market.XIAOMI) -> return launch(Market.XIAOMI.packageName)
            isInstalled(Market.OPPO) -> return launch(Market.OPPO.packageName)
            isInstalled(Market.VIVO) -> return launch(Market.VIVO.packageName)
            isInstalled(Market.TENCENT) -> return launch(Market.TENCENT.packageName)
            else -> return false
        }
    }

    //调用安装市场
    private fun launch(packageName: String): Boolean{
        try {
            // The details id is this app's own package name, not the market's; the market package
            // is used only to target the intent.
            val uri = Uri.parse(StringBuilder().append("market://details?id=").append(context.packageName).toString())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The intent is pinned to the chosen market package, so no other store can handle it.
            intent.setPackage(packageName)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    //判断市场是否安装
    private fun isInstalled(market: Market): Boolean{
        // TENCENT is accepted on package presence alone. Every other market also needs
        // Build.MANUFACTURER to equal the enum name, ignoring case; for example, a manufacturer
        // string of "Xiaomi" matches XIAOMI.
        return if (market.name == Market.TENCENT.name)
            isPackageInstalled(market.packageName) else
                (Build.MANUFACTURER.equals(market.name, ignoreCase = true) && isPackageInstalled(market.packageName))
    }

    //判断包名对应的应用是否安装
    private fun isPackageInstalled(packageName: String): Boolean{
        try {
            return context.packageManager.getPackageInfo(packageName, 256) != null

        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package counts as not installed.
            e.printStackTrace()
            return false
        }
    }

    enum class Market(val packageName: String){
        HUAWEI("com.huawei.appmarket"),
        XIAOMI("com.xiaomi.market"),
        OPPO("com.oppo.market"),
        VIVO("com.bbk.appstore"),
        TENCENT("com.tencent.android.qqdownloader")
    }

}
