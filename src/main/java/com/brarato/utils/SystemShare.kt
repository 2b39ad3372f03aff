/*
 * Shares a file through the Android share chooser. share takes the extension from the path and
 * resolves the path to a Uri. Remote paths go through SystemDownloader, and local ones through
 * createUri on a File. startIntent then sends that Uri with an ACTION_SEND intent. If createUri
 * returns null, the callback never runs and no chooser appears.
 */
package com.brarato.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.brarato.ext.createUri
import java.io.File

object SystemShare {

    fun share(context: Context, path: String) {
        // Takes everything after the last dot of the file name, so "a.tar.gz" gives "gz";
        // a name without a dot gives an empty extension.
        val ext = path.substringAfterLast("/").substringAfterLast(".", "")
        getUri(path) { uri ->
            startIntent(context, uri, ext)
        }
    }

    private fun getUri(path: String, callback: (uri: Uri) -> Unit) {
        // Any path that starts with "http" counts as remote, so "https" paths do too.
        if (path.startsWith("http")) {
            SystemDownloader.download(path, null) {
                callback(it)
            }
        } else {
            File(path).createUri()?.apply {
                callback(this)
            }
        }
    }

    fun startIntent(context: Context, uri: Uri, ext: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // These grants let the receiving app open the content Uri carried in EXTRA_STREAM.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            addCategory(Intent.CATEGORY_DEFAULT)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        context.startActivity(Intent.createChooser(intent, "分享到："))
    }
}
