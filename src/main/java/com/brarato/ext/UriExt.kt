/*
 * Extension functions that turn files into shareable Uris, map content Uris back to filesystem
 * paths, and read, write, delete and keep access to documents, all through the app-wide context
 * from AppProvider. createFile opens the system create-document picker. When it returns a Uri, it
 * takes a persistable grant on it and then writes the bytes through write. Path lookup runs from
 * filePath into the private query helper, which reads the data column of the first row.
 */
package com.brarato.ext

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * On API 24 and above, a content Uri comes from FileProvider under the authority
 * "<packageName>.fileProvider". Older versions get a file Uri. Any exception, such as a file
 * outside the provider's paths, shows a toast with the path and returns null.
 */
fun File.createUri(): Uri? {
    val app = AppProvider.context
    var uri: Uri? = null
    try {
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(app, "${app.packageName}.fileProvider", this)
        } else {
            Uri.fromFile(this)
        }
    } catch (e: Exception) {
        toast("无法访问该目录:${this.path}")
    }
    return uri
}

fun Context.newImageUri(): Uri? {
    // Inserts a row with no values into external images, so the Uri, or null if the insert fails,
    // points at a fresh entry.
    return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
}


val Uri.filePath: String?
    get() = when {
        authority == "com.android.providers.media.documents" -> {
            // A document id such as "image:42" splits to ["image", "42"], and 42 is then matched
            // as _id in the images table.
            val uid = DocumentsContract.getDocumentId(this).split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + uid[1])
        }
        authority == "com.android.providers.downloads.documents" -> {
            val id = DocumentsContract.getDocumentId(this)
            // The downloads document id must parse as a long to be appended to the public
            // downloads Uri.
            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
            query(contentUri)
        }
        scheme == "content" -> query(this)
        scheme == "file" -> path
        else -> null
    }


/**
 * Yields null when the cursor is null, has no rows, or lacks the data column. Only the first row
 * is read.
 */
private fun query(uri: Uri, selection: String? = null): String? {
    val cursor = AppProvider.context.contentResolver.query(uri, null, selection, null, null)
    var path: String? = null
    if (cursor != null && cursor.moveToFirst()) {
        val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        if (index >= 0) path = cursor.getString(index)
    }
    cursor?.close()
    return path
}

fun Uri.file(): File? {
    return filePath?.let { (File(it)) }
}

fun FragmentActivity.createFile(fileName: String, byteArray: ByteArray) {
    // Takes everything after the last dot, so "a.tar.gz" gives "gz" and a name without a dot
    // gives an empty extension.
    val extension = fileName.substringAfterLast(".", "")
    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        //持久化授权
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // An empty or unknown extension falls back to the generic binary type.
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
        putExtra(Intent.EXTRA_TITLE, fileName)
    }
    // Nothing is written when the user cancels or no Uri comes back.
    this.startForResult(intent) { resultCode, data ->
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.data?.keepPermission()
            data.data?.write(byteArray)
        }
    }
}


fun Uri.open(): InputStream? {
    val uri = this
    return AppProvider.context.contentResolver.openInputStream(uri)
}


fun Uri.write(byteArray: ByteArray) {
    val uri = this

    // A null descriptor means nothing is written.
    AppProvider.context.contentResolver.openFileDescriptor(uri, "w")?.use {
        FileOutputStream(it.fileDescriptor).write(byteArray)
    }
}

/**
 * Keeps read and write access across restarts. The Uri must come with persistable grant flags.
 */
fun Uri.keepPermission() {
    val uri = this
    val contentResolver = AppProvider.context.contentResolver
    contentResolver.takePersistableUriPermission(
        uri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
}

/**
 * Works only on document Uris, since deletion goes through DocumentsContract.
 */
fun Uri.delete() {
    val uri = this
    DocumentsContract.deleteDocument(AppProvider.context.contentResolver, uri)
}
