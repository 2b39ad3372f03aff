/*
 * Tests the image picker screen and its full-size image popup under Robolectric, building each
 * activity directly from an intent instead of going through Host's activity stack. Before each
 * test Host.start resets the host, and the pictures are small PNG files written into the app's
 * cache directory and wrapped as UriImage. Each test taps views by id or by popup text, runs the
 * main looper briefly so that posted work completes, and then checks the list's item count, the
 * toast, the popup's page index and the result intent. PaintedImage gives bitmaps of a known size,
 * so a rotation shows up as swapped width and height.
 */
package com.brarato.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Parcel
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.service.image.Image
import com.brarato.service.image.UriImage
import com.brarato.tools.Host
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** An image drawn at once, of the given size. */
class PaintedImage(private val width: Int, private val height: Int) : Image() {
    /**
     * The bitmap is set synchronously, so right after loading the view's drawable has exactly the
     * given width and height, with no looper run needed.
     */
    override fun loadTo(imageView: ImageView) =
        imageView.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}

@RunWith(RobolectricTestRunner::class)
class ImagePickerTest {

    @Before
    fun start() = Host.start()

    /**
     * Moves the main looper's clock ahead 100 ms and runs what was posted, including delayed
     * tasks, without sleeping in real time the way Host.settle does.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * A real 8x8 PNG, so that the file exists and has a nonzero length, which the checks on
     * handed-back copies rely on.
     */
    private fun photo(name: String): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Searches only the direct children of the latest popup's content; first throws when no child
     * has the text, and that fails the test.
     */
    private fun popupText(text: String) =
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).children
            .first { (it as? TextView)?.text == text }

    @Test
    fun picksFromTheAlbumUpToTheLimitAndHandsThePicksBack() {
        // One existing picture with a limit of 2 gives two rows: the picture and the add tile,
        // which comes last.
        val intent = Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity::class.java)
            .putExtra("title", "房间照片").putExtra("maxImageSize", 2)
            .putParcelableArrayListExtra("images", arrayListOf<Image>(UriImage(Uri.fromFile(photo("old.png")))))
        val activity = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("房间照片", activity.findViewById<TextView>(R.id.titleTxt).text)
        assertEquals(2, list.adapter!!.itemCount)

        // the add tile (last) offers album or camera; the album answers with a picture
        list.getChildAt(1).findViewById<ImageView>(R.id.imageView).performClick()
        popupText("从相册选择").performClick()
        idle()
        // The album choice started an ACTION_GET_CONTENT intent for a result; receiveResult hands
        // it the new file as the album's answer, so the list grows to 3 items: two pictures and
        // the tile.
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo("new.png"))))
        idle()
        assertEquals(3, list.adapter!!.itemCount)

        // two pictures is the limit
        list.getChildAt(2).findViewById<ImageView>(R.id.imageView).performClick()
        val toast = (ShadowToast.getLatestToast().view as ViewGroup).getChildAt(0) as TextView
        assertEquals("最多添加2张照片", toast.text)

        // a picture opens big, at its place
        list.getChildAt(1).findViewById<ImageView>(R.id.imageView).performClick()
        // Row 1 is the second picture, so the index reads one-based as 2/2.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as ImagePagePop
        assertEquals("2/2", pop.contentView.findViewById<TextView>(R.id.indexTxt).text)
        pop.dismiss()

        activity.findViewById<TextView>(R.id.confirmBtn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableArrayListExtra<Image>("images")!!
        assertEquals(2, picked.size)
        // The handed-back entry's path still ends in new.png and points to a file with content.
        val copy = (picked[1] as UriImage).uri.path!!
        assertTrue(copy.endsWith("new.png") && File(copy).length() > 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRemovedPictureIsNotHandedBack() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity::class.java)
            .putParcelableArrayListExtra("images", arrayListOf<Image>(
                UriImage(Uri.fromFile(photo("a.png"))), UriImage(Uri.fromFile(photo("b.png")))))
        val activity = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Removing row 0 (a.png) should leave only b.png in the result.
        list.getChildAt(0).findViewById<ImageView>(R.id.removeBtn).performClick()
        idle()
        activity.findViewById<TextView>(R.id.confirmBtn).performClick()
        val picked = shadowOf(activity).resultIntent.getParcelableArrayListExtra<Image>("images")!!
        assertEquals(listOf("b.png"), picked.map { File((it as UriImage).uri.path!!).name })
    }

    @Test
    fun aTurnedPictureComesBackAsAFileForItsPlace() {
        val host = Robolectric.buildActivity(WidgetHostActivity::class.java).setup().get()
        // An index of -1 and no listener: the rotate button is hidden, and the index reads 1/1.
        val viewOnly = ImagePagePop(host, listOf(PaintedImage(4, 2)), -1)
        viewOnly.show()
        assertEquals(View.GONE, viewOnly.contentView.findViewById<View>(R.id.rotateBtn).visibility)
        assertEquals("1/1", viewOnly.contentView.findViewById<TextView>(R.id.indexTxt).text)
        viewOnly.dismiss()

        var edited: Map<Int, File>? = null
        // Opening at index 1 shows the 6x3 picture; after one turn its page, found by its position
        // tag 1, holds a 3x6 bitmap, and closing reports only key 1 mapped to a written file.
        val pop = ImagePagePop(host, listOf(PaintedImage(4, 2), PaintedImage(6, 3)), 1)
        pop.show { edited = it }
        idle()
        assertEquals("2/2", pop.contentView.findViewById<TextView>(R.id.indexTxt).text)
        pop.contentView.findViewById<View>(R.id.rotateBtn).performClick()
        val page = pop.contentView.findViewById<ViewPager>(R.id.viewPager).findViewWithTag<ImageView>(1)
        val shown = (page.drawable as BitmapDrawable).bitmap
        assertEquals(3 to 6, shown.width to shown.height)
        pop.contentView.findViewById<View>(R.id.closeBtn).performClick()
        assertEquals(setOf(1), edited!!.keys)
        assertTrue(edited!!.getValue(1).length() > 0)
    }
}
