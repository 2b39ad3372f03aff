/*
 * Drives typed inputs, the channel list and the picture selector through a form. For inputs it
 * checks the value stored once the user leaves the field and the tip shown on a locked one. For
 * channels it checks which can be picked and how refusals are explained by toast or dialog. For
 * pictures it checks that tapping the add tile starts the preview screen and that its result sets
 * the row's value. Robolectric's activity shadow captures the started activity and returns its
 * result.
 */
package com.brarato.ui.form

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import androidx.recyclerview.widget.RecyclerView
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.image.Image
import com.brarato.service.image.UriImage
import com.brarato.tools.Person.laidOut
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import com.brarato.ui.widget.XianYuNoPublishDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.shadows.ShadowDialog

/**
 * Elements the create forms take entries with: typed inputs (InputElement), the channel list
 * (ChannelsElement) and pictures (ImageSelectorElement).
 */
@RunWith(RobolectricTestRunner::class)
class EntryElementsTest : FormCase() {

    /** Types [text] into the row of [tag] and leaves it, as the user moving on does. */
    private fun type(tag: String, text: String): Any? {
        val edit = row(tag).findViewById<EditText>(R.id.valueTxt)
        edit.requestFocus()
        edit.setText(text)
        // Focus is cleared through the element rather than the EditText, and the value is read
        // only afterwards, because it is stored when the input is left.
        form.getElementByTag(tag)!!.clearFocus()
        layout()
        return form.getElementByTag(tag)!!.value
    }

    @Test
    fun typedAmountsAndPhonesBecomeTheirValuesWhenTheInputIsLeft() {
        form.replaceElements(listOf(
            InputElement.float("rent").setTitle("租金"),
            InputElement.phone("phone").setTitle("电话"),
            InputElement.text("name").setTitle("姓名"),
            InputElement.text("idNo").showTip("证件号以合同为准").setTitle("证件号").disable(true)
        ))
        layout()
        // Parsing cases: "12,000.5" gives 12000.5f, a lone "." gives 0f, and text with no digits
        // or an empty field gives null.
        assertEquals(12000.5f, type("rent", "12,000.5"))
        assertEquals(0f, type("rent", "."))
        assertNull(type("rent", "一万"))
        assertNull(type("rent", ""))
        // Spaces and dashes are removed from a phone number, and the ends are trimmed.
        assertEquals("13800000001", type("phone", " 138 0000-0001 "))
        // A text input keeps only its trimmed content.
        assertEquals("张三", type("name", "  张三 "))

        // the tip is offered only on a locked input
        assertEquals(View.GONE, row("name").findViewById<View>(R.id.tipIcon).visibility)
        // Only the disabled row shows the tip icon; tapping it opens a dialog.
        val tip = row("idNo").findViewById<View>(R.id.tipIcon)
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(!row("idNo").findViewById<EditText>(R.id.valueTxt).isEnabled)
        tip.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * By default a channel is of type 0, enabled and published; messages stays null when no
     * message is given.
     */
    private fun channel(name: String, type: Int = 0, enabled: Int = 1, published: Int = 1, message: String? = null) =
        ChannelResponse().apply {
            channelName = name
            channelType = type
            this.enabled = enabled
            this.published = published
            messages = message?.let { listOf(it) }
        }

    @Test
    fun aChannelIsPickedOnlyWhenItIsOpenAndPublished() {
        // Paper contracts are allowed and online ones are not, which decides the first pick and
        // the toast for "新签电子合同".
        val channels = ChannelsElement.createInstance("channel", isPaperContract = true, isOnlineContract = false, channelResponses = listOf(
            channel("新签电子合同"),
            channel("已签纸质合同"),
            channel("闲鱼", type = 15, published = 0),
            channel("58同城", type = 3, enabled = 0, message = "请先开通58同城"),
            channel("安居客", type = 4)
        ))
        form.replaceElements(listOf(channels))
        layout()
        // the online contract is closed to this user, so the paper one is picked at first
        assertEquals(0, channels.value!!.id)
        fun rows() = row("channel").findViewById<LinearLayout>(R.id.ll_channels)
        fun tap(name: String) {
            // Finds the child TextView whose text matches; other children are skipped by the safe
            // cast.
            val list = rows()
            (0 until list.childCount).map { list.getChildAt(it) }.first { (it as? TextView)?.text == name }.performClick()
            layout()
        }
        // The row holds nine child views for the five channels, so tap must search by text rather
        // than by index.
        assertEquals(9, rows().childCount)

        // Each refusal leaves the value unchanged: no rights gives a toast, a disabled channel
        // toasts its own message, and an unpublished one opens XianYuNoPublishDialog.
        tap("新签电子合同")
        assertEquals("您暂无新签电子合同权限", lastToast())
        tap("58同城")
        assertEquals("请先开通58同城", lastToast())
        tap("闲鱼")
        assertTrue(ShadowDialog.getLatestDialog() is XianYuNoPublishDialog)
        assertEquals(0, channels.value!!.id)

        tap("安居客")
        // The picked channel's id matches its channelType, 4.
        assertEquals(4, channels.value!!.id)
        val shown = rows().getChildAt(8) as TextView
        assertEquals("安居客", shown.text)
        // compoundDrawables are ordered left, top, right, bottom, so index 2 is the mark drawn at
        // the right of the chosen row.
        assertTrue(shown.compoundDrawables[2] != null)
        assertEquals(hashMapOf<String, Any>("channel" to channels.value!!), form.getValues(false))
    }

    private fun photo(name: String): Image {
        // Writes a real 8x8 PNG into the cache dir so the UriImage points to an existing file.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return UriImage(Uri.fromFile(file))
    }

    @Test
    fun picturesChosenInThePreviewBecomeTheValueAndALockedRowWithoutAnyShowsItsTip() {
        val proof = ImageSelectorElement("proofImages").setTitle("凭证")
        form.replaceElements(listOf(proof, ImageSelectorElement("old").setTitle("原凭证").disable(true)))
        layout()
        // A disabled row with no pictures shows its tip and hides the tile list.
        assertEquals(View.VISIBLE, row("old").findViewById<View>(R.id.element_tip).visibility)
        assertEquals(View.GONE, row("old").findViewById<View>(R.id.recyclerView).visibility)

        // the first tile adds: the preview opens with the pictures so far
        fun tiles() = row("proofImages").findViewById<RecyclerView>(R.id.recyclerView).laidOut(1080, 200).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
        }
        // Before any picture there is only the add tile.
        assertEquals(1, tiles().size)
        tiles()[0].performClick()
        val preview = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImagePreviewActivity::class.java.name, preview.intent.component!!.className)
        // The preview gets the row's title and a limit of 25 pictures.
        assertEquals("凭证" to 25, preview.intent.getStringExtra("title") to preview.intent.getIntExtra("maxImageSize", 0))
        assertEquals(0, preview.intent.getParcelableArrayListExtra<Image>("images")!!.size)

        val chosen = arrayListOf(photo("a.png"), photo("b.png"))
        // A cancelled result leaves the value null.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_CANCELED, null)
        assertNull(proof.value)
        tiles()[0].performClick()
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("images", chosen))
        layout()
        // Compared by uri, since equality between Image instances is not relied on.
        assertEquals(chosen.map { (it as UriImage).uri }, proof.value!!.map { (it as UriImage).uri })
        // The add tile plus one tile per chosen picture: 1 + 2.
        assertEquals(3, tiles().size)
    }
}
