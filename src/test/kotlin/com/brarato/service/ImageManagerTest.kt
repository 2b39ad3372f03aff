/*
 * Checks ImageManager's uploads against a MockWebServer standing in for the image host, outside
 * AppCase. The dispatcher answers upload-token requests with "tk-" plus the requested key. For
 * uploads it checks the multipart token against the key and stores the file bytes in stored; with
 * hostUp false, or for any other path, it answers 503. Tests flip hostUp to make an upload fail
 * and later succeed, and read stored to see what arrived.
 */
package com.brarato.service

import android.net.Uri
import com.brarato.service.image.Image
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage
import com.brarato.service.image.URLImage
import com.brarato.service.image.UriImage
import com.brarato.tools.Host
import com.brarato.tools.Loopback
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.brarato.base.utils.prefFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ImageManagerTest {

    /**
     * Created in start and shut down in stop after each test.
     */
    private lateinit var server: MockWebServer
    /** key -> bytes of the files the image host got. */
    private val stored = Collections.synchronizedMap(HashMap<String, ByteArray>())
    /**
     * Volatile because the dispatcher reads it on MockWebServer's threads while the test thread
     * writes it.
     */
    @Volatile
    private var hostUp = true

    @Before
    fun start() {
        Host.start()
        server = Loopback.start()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return when {
                    // For key bill_proof/a.png the token is tk-bill_proof/a.png, the pairing
                    // checked on upload.
                    path.startsWith("/api/v1/commons/upload-token?key=") ->
                        MockResponse().setBody("""{"uptoken":"tk-${request.requestUrl!!.queryParameter("key")}"}""")
                    path == "/api/v1/commons/upload" && hostUp -> {
                        val body = request.body.readByteArray()
                        // ISO-8859-1 maps each byte to one char, so indexes found in text are also
                        // byte offsets into body for copyOfRange.
                        val text = String(body, Charsets.ISO_8859_1)
                        // Matches the key part's header line, skips any further header lines up to
                        // the blank line, and captures the value line after it.
                        val key = Regex("name=\"key\"\r\n(?:[^\r\n]*\r\n)*?\r\n([^\r\n]+)").find(text)!!.groupValues[1]
                        val token = Regex("name=\"token\"\r\n(?:[^\r\n]*\r\n)*?\r\n([^\r\n]+)").find(text)!!.groupValues[1]
                        if (token != "tk-$key") return MockResponse().setResponseCode(401)
                        // The file bytes start after the blank line that follows the filename=
                        // header and end before the last CRLF and boundary.
                        val start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4
                        val end = text.lastIndexOf("\r\n--")
                        stored[key] = body.copyOfRange(start, end)
                        MockResponse()
                    }
                    else -> MockResponse().setResponseCode(503)
                }
            }
        }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Writes the bytes to a cache file and wraps its file Uri, which ImageManager treats as a
     * freshly picked image.
     */
    private fun picked(name: String, bytes: ByteArray): UriImage {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.writeBytes(bytes)
        return UriImage(Uri.fromFile(file))
    }

    @Test
    fun aPickedImageGoesToTheImageHostAndTheFormGetsItsKey() = runBlocking {
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val kept = URLImage("bill_proof/old.jpg", "old.jpg", ".jpg")
        val values = mutableMapOf<String, Any?>("proofImages" to listOf<Image>(kept, picked("receipt.png", bytes)), "amount" to 5)

        // Replaces the list under proofImages with server images: the URL image stays the same
        // object and the picked one gets a new key.
        ImageManager.uploadFormImage("proofImages", "bill_proof", values)

        @Suppress("UNCHECKED_CAST")
        val images = values["proofImages"] as List<ServerImage>
        assertSame(kept, images[0])
        val key = images[1].name!!
        // The key is the folder, 32 hex characters and the picked file's extension.
        assertTrue(key, key.matches(Regex("bill_proof/[0-9a-f]{32}\\.png")))
        assertEquals(".png" to "receipt.png", images[1].extName to images[1].fileName)
        assertArrayEquals(bytes, stored[key])
        // Only one file arrived, so the URL image was not sent again.
        assertEquals(1, stored.size)
        assertArrayEquals(bytes, File(ImageManager.localPath(key)).readBytes())
    }

    @Test
    fun anImageTheHostRefusedIsSentLaterByStartUploadTemp() {
        hostUp = false
        val bytes = byteArrayOf(1, 2, 3, 4)
        // With the host down, uploadAsync still returns a key, but nothing is stored; the test
        // expects the image to wait in the image_upload_pending preferences.
        val key = runBlocking { ImageManager.uploadAsync("certifs_photo", listOf(picked("id.jpg", bytes))) }.single().name!!
        assertTrue(stored.isEmpty())

        hostUp = true
        ImageManager.startUploadTemp()
        val deadline = System.currentTimeMillis() + 10_000
        val pending = prefFile("image_upload_pending")
        // Polls for up to 10 seconds until the bytes have arrived and the key has left the pending
        // preferences.
        while ((stored[key] == null || pending.contains(key)) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertArrayEquals(bytes, stored[key])

        // Sent once: nothing is pending any more.
        val requests = server.requestCount
        // A second run sends no request at all: the count is unchanged 300 ms later.
        ImageManager.startUploadTemp()
        Thread.sleep(300)
        assertEquals(requests, server.requestCount)
    }
}
