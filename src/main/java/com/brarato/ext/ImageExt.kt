/*
 * Helpers that load images into views through Glide, fetch bitmaps off the main thread with
 * retries, shrink and encode bitmaps, write them to files or the media store, and render drawables
 * or views into bitmaps. The path for keyed images runs loadKey into loadKeyRetry, which calls
 * loadBitmap, and each layer keeps its own retry count. A weak map shared by loadKey and its jobs
 * keeps at most one running load per ImageView. Size limits are measured as the PNG-encoded byte
 * length from bytes.
 */
package com.brarato.ext

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.brarato.R
import com.brarato.base.context.AppProvider
import com.brarato.service.image.ImageManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.WeakHashMap
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@JvmName("loadUrl")
infix fun ImageView.loadUrl(url: String?) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

/**
 * On success the bitmap is shown as a circular crop via roundDrawable.
 */
infix fun ImageView.loadRoundImage(url: String) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(object : ImageViewTarget<Bitmap>(this) {
            override fun setResource(resource: Bitmap?) {
                setDrawable(resource?.roundDrawable())
            }
        })
}

/**
 * Blocks an IO thread on Glide's future and turns any failure into null, then recurses with retry
 * - 1, so the default of 3 allows up to 4 attempts.
 */
suspend fun Context.loadBitmap(url: String?, retry: Int = 3): Bitmap? {
    val bitmap = withContext(Dispatchers.IO) {
        try {
            Glide.with(this@loadBitmap)
                .asBitmap()
                .load(url)
                .submit()
                .get()
        } catch (e: Throwable) {
            null
        }
    }

    return if (bitmap == null && retry > 0) {
        loadBitmap(url, retry - 1)
    } else {
        bitmap
    }
}

/**
 * Weak keys let a discarded view drop out of the map without being held here.
 */
private val loadKeyJobs = WeakHashMap<ImageView, Job>()

@JvmName("loadKey")
infix fun ImageView.loadKey(key: String) {
    // Cancelling the earlier job stops a slower, older load from overwriting the image for the new
    // key.
    loadKeyJobs.remove(this)?.cancel()
    if (key.contains(".pdf", true)) {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setImageResource(R.drawable.icon_pdf)
        return
    }

    // Local files are loaded directly
    if (key.contains("storage", true)) {
        Glide.with(this).load(key).into(this)
        return
    }

    // A key without an http prefix is treated as a path on the static host.
    val url = if (key.startsWith("http")) {
        key
    } else "https://static.images.example/$key"

    val localPath = ImageManager.localPath(key)

    // The job runs on the main dispatcher while loadBitmap switches to IO itself, so
    // setImageBitmap runs on the main thread. A null result clears the view.
    val job = MainScope().launch {
        setImageBitmap(context.loadKeyRetry(url, localPath))
    }
    loadKeyJobs[this] = job
    // The identity check makes a finished job remove only its own entry, never a newer job
    // registered for the same view.
    job.invokeOnCompletion { if (loadKeyJobs[this] === job) loadKeyJobs.remove(this) }
}

/**
 * Each round tries url and then localPath, each with loadBitmap's 4 attempts. With retry 3 that is
 * up to 4 rounds, or 32 Glide requests, before returning null.
 */
private suspend fun Context.loadKeyRetry(
    url: String,
    localPath: String,
    retry: Int = 3,
): Bitmap? {
    // 先从服务器加载，失败再加载本地路径
    val bitmap = loadBitmap(url) ?: loadBitmap(localPath)

    return when {
        // 加载成功
        bitmap != null -> bitmap

        // 再次重试
        retry > 0 -> loadKeyRetry(url, localPath, retry - 1)

        // 重试超出
        else -> null
    }
}

/**
 * size is in KB and is compared with the PNG-encoded length, not memory use. The same instance is
 * returned when it already fits.
 */
suspend fun Bitmap.reSize(size: Long): Bitmap {
    val targetSize = size * 1024
    val currentSize = this.size
    if (currentSize <= targetSize) return this

    // The square root of the ratio scales each side, so the area shrinks by the ratio. For example,
    // a 400 KB target and 1600 KB current give f = 0.5, half of each side.
    val f = sqrt(targetSize * 1F / currentSize)

    var target =
        Bitmap.createScaledBitmap(this, (width * f).toInt(), (height * f).toInt(), true)

    if (target.size <= targetSize) return target

    // Each pass scales both sides to 90%, so the area drops to 81%, and re-encodes to measure
    // again.
    return withContext(Dispatchers.IO) {
        while (target.size > targetSize) {
            target = Bitmap.createScaledBitmap(
                target,
                (target.width * 0.9F).toInt(),
                (target.height * 0.9F).toInt(),
                true
            )
        }
        target
    }
}

val Bitmap.bytes: ByteArray
    get() {
        val output = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.PNG, 100, output)
        return output.toByteArray().also {
            with(output) {
                reset()
                close()
            }
        }
    }

/**
 * Every read compresses the whole bitmap, so repeated checks are costly.
 */
val Bitmap.size
    get() = bytes.size

/**
 * Overwrites the file. Any exception is printed and reported as false.
 */
fun Bitmap.save(file: File): Boolean = try {
    FileOutputStream(file).use { outputStream ->
        compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
    }
    true
} catch (e: Throwable) {
    e.printStackTrace()
    false
}

/**
 * Inserts an empty row into external images and writes a PNG to it. Once a uri exists, the bitmap
 * is recycled and must not be used afterwards. If the insert returns null, the result is false and
 * the bitmap is kept.
 */
fun Bitmap.save(): Boolean {
    val context = AppProvider.context
    val uri = context.contentResolver.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        ContentValues()
    )
    return uri?.let {
        val success = context.contentResolver.openOutputStream(it).use { outputStream ->
            val written = compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream?.flush()
            written
        }
        this.recycle()
        success
    } ?: false
}

fun Bitmap.drawable(): Drawable = BitmapDrawable(AppProvider.context.resources, this)

fun Bitmap.roundDrawable(): Drawable = RoundedBitmapDrawableFactory
    .create(AppProvider.context.resources, this)
    .apply {
        isCircular = true
    }

/**
 * Draws the drawable at its intrinsic size. There is no bitmap when there is no drawable, a size
 * is zero, or anything throws, for example createBitmap rejecting an intrinsic size of -1.
 */
val ImageView.bitmap: Bitmap?
    @Suppress("TooGenericExceptionCaught")
    get() {
        var bitmap: Bitmap? = null
        try {
            if (drawable == null) return null
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            if (width != 0 && height != 0) {
                val created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                drawable.draw(Canvas(created))
                bitmap = created
            }
        } catch (e: Throwable) {
        }
        return bitmap
    }

/**
 * Uses the current laid-out size. Before layout the width is 0, and createBitmap throws.
 */
fun View.capture(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.TRANSPARENT)
    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap
}
