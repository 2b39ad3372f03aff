package com.brarato.service.image

import android.net.Uri
import com.brarato.base.context.AppProvider
import com.brarato.base.net.Net
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.prefFile
import com.brarato.service.entity.response.QiNiuTokenResponse
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Uploads picked images to the image host, Qiniu style: the backend gives a token for a key, then
 * the file is posted with the token and key (Net.upload) to the upload url, which lies under the
 * backend's base url. Each picked image is first copied to a local file under its key, so it can
 * be shown at once (ImageView.loadKey falls back to localPath). An upload that fails leaves the
 * key pending: the image keeps its key in the form, and startUploadTemp sends it later.
 */
object ImageManager {

    /** Where files are posted. */
    val uploadUrl: String
        get() = Net.BASE_URL + "commons/upload"

    private interface UploadApi {
        @GET("commons/upload-token")
        suspend fun token(@Query("key") key: String): QiNiuTokenResponse
    }

    private const val PENDING = "image_upload_pending"

    private val pending
        get() = prefFile(PENDING)

    /**
     * The images as the server knows them: picked ones are uploaded under a new key starting with
     * prefix (e.g. "bill_proof"); uploaded ones are kept as they are. The order stays the same.
     */
    suspend fun uploadAsync(prefix: String, images: List<Image>): List<ServerImage> = withContext(Dispatchers.IO) {
        images.map { image ->
            when (image) {
                is ServerImage -> image
                is UriImage -> upload(prefix, image.uri)
                else -> throw IllegalArgumentException("unknown image ${image.javaClass}")
            }
        }
    }

    /**
     * Uploads the images of a form value (values[tag], a list of Image or one Image) and puts
     * their server form back in their place. A type other than 0 is set on each image (图片类型).
     * Nothing happens when the value holds no image.
     */
    suspend fun uploadFormImage(tag: String, prefix: String, values: MutableMap<String, in Any>, type: Int = 0) {
        val value = values[tag]
        val images = when (value) {
            is Image -> listOf(value)
            is List<*> -> value.filterIsInstance<Image>()
            else -> return
        }
        if (images.isEmpty()) return
        val uploaded = uploadAsync(prefix, images)
        if (type != 0) uploaded.forEach { it.type = type }
        values[tag] = if (value is Image) uploaded[0] else uploaded
    }

    /** Uploads local files; returns their keys, in order. */
    suspend fun uploadPathSync(prefix: String, paths: List<String>): List<String> = withContext(Dispatchers.IO) {
        paths.map { upload(prefix, Uri.fromFile(File(it))).name!! }
    }

    /** The local copy of an image uploaded (or waiting to be) from this device. */
    fun localPath(key: String): String = File(AppProvider.context.filesDir, "images/$key").path

    /**
     * Sends the images whose upload failed before; each that gets through is no longer pending.
     */
    fun startUploadTemp() {
        val keys = pending.all.keys
        if (keys.isEmpty()) return
        GlobalScope.launch(Dispatchers.IO) {
            keys.forEach { key ->
                val file = File(localPath(key))
                if (!file.exists() || send(key, file)) pending.edit().remove(key).apply()
            }
        }
    }

    /** Copies the picked image under a new key and sends it; a failed send leaves it pending. */
    private suspend fun upload(prefix: String, uri: Uri): ServerImage {
        val fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "image.png"
        val ext = fileName.substringAfterLast('.', "png").lowercase()
        val key = "$prefix/${UUID.randomUUID().toString().replace("-", "")}.$ext"
        val file = File(localPath(key))
        file.parentFile?.mkdirs()
        val input = AppProvider.context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("cannot read $uri")
        input.use { i -> file.outputStream().use { o -> i.copyTo(o) } }
        if (!send(key, file)) pending.edit().putString(key, prefix).apply()
        return ServerImage(".$ext", fileName, key)
    }

    private suspend fun send(key: String, file: File): Boolean = try {
        val token = Net.jsonRetrofit.create(UploadApi::class.java).token(key).uptoken
        Net.upload(uploadUrl, file, mapOf("token" to token, "key" to key)) == 200
    } catch (e: Exception) {
        LogUtil.e("ImageManager", "upload $key failed: $e")
        false
    }
}
