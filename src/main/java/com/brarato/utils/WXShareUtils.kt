package com.brarato.utils

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ext.showError
import com.brarato.ext.createUri
import com.brarato.ext.save

/**
 * Shares to WeChat through its share screens (no WeChat SDK in the app): pictures to a chat or to
 * Moments, links as text. A mini program card can only be built by the SDK, so such shares go
 * to a chat as the card's picture with its title and page.
 */
object WXShareUtils {

    private const val WX_PACKAGE = "com.tencent.mm"
    private const val SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI"
    private const val TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI"

    /** Whether WeChat is installed. */
    @get:JvmName("ableToShare")
    val isAbleShare: Boolean
        get() = try {
            AppProvider.context.packageManager.getPackageInfo(WX_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    fun isAbleShare(): Boolean = isAbleShare

    fun shareBitmap(bitmap: Bitmap, scene: WxScene = WxScene.Session) = shareBitmap(bitmap, scene) {}

    /** Saves the picture to a temporary file and sends it, with what [extras] adds to the intent. */
    private fun shareBitmap(bitmap: Bitmap, scene: WxScene, extras: Intent.() -> Unit) {
        val file = TempDir.createFile("share_${System.currentTimeMillis()}.png")
        if (!bitmap.save(file)) return
        val uri = file.createUri() ?: return
        send(scene, Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            extras()
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        })
    }

    fun shareUrl(bitmap: Bitmap?, url: String, title: String, desc: String, scene: WxScene = WxScene.Session) {
        send(scene, Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, listOf(title, desc, url).filter { it.isNotEmpty() }.joinToString("\n"))
        }, textOnly = true)
    }

    fun shareToMiniProgram(bitmap: Bitmap?, path: String, title: String, desc: String, userName: String = "") {
        if (bitmap != null) {
            shareBitmap(bitmap, WxScene.Session) {
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, listOf(title, path).filter { it.isNotEmpty() }.joinToString("\n"))
            }
        } else {
            shareUrl(null, path, title, desc, WxScene.Session)
        }
    }

    private fun send(scene: WxScene, intent: Intent, textOnly: Boolean = false) {
        if (!isAbleShare) {
            showError("未安装微信")
            return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (textOnly) {
            // Moments takes pictures only; text goes to a chat.
            intent.component = ComponentName(WX_PACKAGE, SESSION_UI)
        } else {
            intent.component = ComponentName(WX_PACKAGE, if (scene == WxScene.Timeline) TIMELINE_UI else SESSION_UI)
        }
        AppProvider.context.startActivity(intent)
    }
}
