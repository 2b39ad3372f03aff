package com.brarato.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ext.showError
import com.brarato.ext.createUri
import com.brarato.ext.requestPermission
import com.brarato.ext.startForResult
import java.io.File

/**
 * Picks images from the album or takes a photo; the images are handed on as local file paths
 * (copies in the temp folder).
 */
object MediaUtil {

    const val TYPE_ALBUM = 0
    const val TYPE_CAMERA = 1

    /**
     * type is TYPE_ALBUM (up to maxSelectedCount images) or TYPE_CAMERA (one photo). onResult is
     * not called when nothing was picked.
     */
    fun getImage(activity: FragmentActivity, maxSelectedCount: Int, type: Int, onResult: (List<String>) -> Unit) {
        if (type == TYPE_CAMERA) camera(activity, onResult) else album(activity, maxSelectedCount, onResult)
    }

    private fun album(activity: FragmentActivity, max: Int, onResult: (List<String>) -> Unit) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1)
        }
        activity.startForResult(intent) { resultCode, data ->
            if (resultCode != Activity.RESULT_OK || data == null) return@startForResult
            val uris = ArrayList<Uri>()
            data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
            if (uris.isEmpty()) data.data?.let { uris.add(it) }
            val paths = uris.take(max.coerceAtLeast(1)).mapNotNull { copy(it) }
            if (paths.isNotEmpty()) onResult(paths)
        }
    }

    private fun camera(activity: FragmentActivity, onResult: (List<String>) -> Unit) {
        activity.requestPermission(arrayOf(Manifest.permission.CAMERA)) { granted ->
            if (!granted) {
                showError("请允许使用相机")
                return@requestPermission
            }
            val file = TempDir.createFile("photo_${System.currentTimeMillis()}.jpg")
            val uri = file.createUri() ?: return@requestPermission
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startForResult(intent) { resultCode, _ ->
                if (resultCode == Activity.RESULT_OK && file.length() > 0) onResult(listOf(file.path))
            }
        }
    }

    /** A copy of the picked image in the temp folder, or null when it can't be read. */
    private fun copy(uri: Uri): String? = try {
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.contains('.') } ?: "image.jpg"
        val file: File = TempDir.createFile("${System.currentTimeMillis()}_$name")
        val input = AppProvider.context.contentResolver.openInputStream(uri)
        input?.use { i -> file.outputStream().use { i.copyTo(it) } }
        if (input == null) null else file.path
    } catch (e: Exception) {
        null
    }
}
