/*
 * Edits are kept in the rotated map, keyed by page index. The adapter draws a page from that map
 * before it falls back to loading the original image, so a turned page stays turned when the pager
 * recreates its view. Dismissing writes the map out through TempDir.saveRotateTemp and then clears
 * it, so a later show starts without edits. show must be called before any rotation, because it
 * sets the listener and shows or hides the rotate button.
 */
package com.brarato.modules.house.detail.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brarato.R
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.setVisible
import com.brarato.service.image.Image
import com.brarato.utils.TempDir
import java.io.File

/**
 * Full-screen pager over images, opened at selectIndex. Shown with a listener, each image can be
 * turned a quarter to the right ("旋转"); on closing, the turned images are saved to temp files
 * and the listener gets them by their index in images.
 */
class ImagePagePop(
    private val context: Context,
    private val images: List<Image>,
    private val selectIndex: Int
) : PopupWindow(context) {

    /**
     * Holds the latest turned bitmap for each page. Each turn builds on the one before, so two
     * taps give 180 degrees and four taps bring the image back to its start.
     */
    private val rotated = mutableMapOf<Int, Bitmap>()
    /**
     * Replaced by every call to show. While it is null the rotate button is hidden and dismissing
     * reports nothing.
     */
    private var onEdited: ((Map<Int, File>) -> Unit)? = null
    private val pager: ViewPager
    private val indexTxt: TextView
    private val rotateBtn: TextView

    init {
        width = matchParent()
        height = matchParent()
        // Focusable so that the popup receives key events such as back.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.BLACK))
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_image_page, null)
        pager = contentView.findViewById(R.id.viewPager)
        indexTxt = contentView.findViewById(R.id.indexTxt)
        rotateBtn = contentView.findViewById(R.id.rotateBtn)
        contentView.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        // Only the page currently shown is turned.
        rotateBtn.setOnClickListener { rotate(pager.currentItem) }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // instantiateItem returns the view itself, so identity is the match.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(context).apply {
                    // The tag lets rotate find this page's view with findViewWithTag. ViewPager
                    // only keeps nearby pages, so a page far from the current one has no view.
                    tag = position
                    rotated[position]?.let { setImageBitmap(it) } ?: images[position].loadTo(this)
                    setOnClickListener { dismiss() }
                }
                container.addView(imageView, ViewGroup.LayoutParams(matchParent(), matchParent()))
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showIndex(position)
        })
        // Files are saved only when at least one page was turned. The map is copied before it is
        // cleared, and it is cleared even when there is no listener.
        setOnDismissListener {
            if (rotated.isNotEmpty()) onEdited?.invoke(TempDir.saveRotateTemp(rotated.toMap()))
            rotated.clear()
        }
    }

    /** Without a listener the images can only be looked at. */
    fun show(onEdited: ((Map<Int, File>) -> Unit)? = null) {
        this.onEdited = onEdited
        rotateBtn.setVisible(onEdited != null)
        // Clamps the start page: with 3 images, 5 becomes 2 and -1 becomes 0. With no images the
        // range is 0..0.
        val start = selectIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0))
        pager.currentItem = start
        showIndex(start)
        // Appears only when context is an Activity; with any other context show does nothing
        // visible.
        if (context is Activity) showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun showIndex(position: Int) {
        // For example, position 0 of 3 images reads "1/3".
        indexTxt.text = "${position + 1}/${images.size}"
    }

    /** Turns the shown image of that page; nothing happens before it has loaded. */
    private fun rotate(position: Int) {
        val imageView = pager.findViewWithTag<ImageView>(position) ?: return
        // On the first turn the drawable is painted into an ARGB_8888 bitmap at its intrinsic
        // size. A drawable with no positive intrinsic size yields null and the tap is ignored.
        val source = rotated[position] ?: imageView.drawable?.let { drawable ->
            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return@let null
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).also {
                val canvas = Canvas(it)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } ?: return
        // Turns 90 degrees clockwise and swaps the sides, so a 400×300 bitmap becomes 300×400; the
        // last argument asks for filtered scaling.
        val turned = Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(90f) }, true)
        rotated[position] = turned
        imageView.setImageBitmap(turned)
    }
}
