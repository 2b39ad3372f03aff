/*
 * Opens pages by URI. startScheme sends a VIEW intent limited to this app's own package, and
 * launchWeb, with the helpers built on it, opens a URL in WebActivity.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.ui.activity.WebActivity

fun Context.startScheme(uri: String, clearTask: Boolean = false) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(uri)
    intent.`package` = packageName
    // These flags leave the scheme's target as the only activity in a fresh task.
    if(clearTask) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
    startActivity(intent)
}

fun Context.launchWeb(url: String) {
    val intent = Intent(this, WebActivity::class.java)
    intent.data = Uri.parse(url)
    startActivity(intent)
}

fun Context.previewHouse(isEntire: Boolean, houseId: Int, roomId: Int) {
    val baseUrl = ConfigData.tappBaseUrl + "/aster/"

    // A whole house uses houseId with bizType 1 and a room uses roomId with bizType 2; the other
    // id is ignored.
    val url = if (isEntire) {
        baseUrl + "house_detail?bizType=1&id=$houseId&readonly=1"
    } else {
        baseUrl + "house_detail?bizType=2&id=$roomId&readonly=1"
    }

    launchWeb(url)
}

fun checkPrivacy(context: Context, flavor: String) {
    context.launchWeb("https://www.app.example/wap/about/about-privacy?appName=$flavor&title=$flavor")
}

fun aboutService(context: Context, flavor: String) {
    context.launchWeb("https://www.app.example/wap/about/about-service?appName=$flavor&title=$flavor")
}

fun Context.market() {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=com.brarato.jinxiu")
    startActivity(intent)
}

/**
 * The PDF URL is encoded so that its own query stays inside the single file parameter, and the
 * timestamp makes each returned URL different.
 */
fun pdfViewer(pdfUrl:String):String = "https://static.app.example/web/viewer.html?title=电子合同&file=${Uri.encode(pdfUrl)}&t=${System.currentTimeMillis()}"
