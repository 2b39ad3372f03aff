/*
 * Lets the user review, add, reorder, re-edit and remove images in a grid, then hands them back to
 * the caller. Images arrive in the "images" extra and seed a lazily built adapter whose last item
 * is an add tile. All later edits go through the adapter, and onConfirm collects its Image items
 * in grid order and returns them under the same key.
 */
package com.brarato.ui.activity.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.yfbx.adapter.BaseAdapter
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.ext.attachMoveHelper
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.detail.view.ImgSrcPop
import com.brarato.service.image.Image
import com.brarato.service.image.URLImage
import com.brarato.service.image.UriImage
import com.brarato.utils.MediaUtil
import kotlinx.android.synthetic.main.activity_preview_image_layout.*
import kotlinx.android.synthetic.main.gv_filter_image.view.*
import java.io.File

class ImagePreviewActivity : BaseActivity() {

    private val titleText by lazy { intent.getString("title") }

    /**
     * Caps how many images the grid may hold; it comes from the "maxImageSize" extra and defaults
     * to 6.
     */
    private val maxImageSize by lazy { intent.getInt("maxImageSize", 6) }

    val images = arrayListOf<Image>()

    /**
     * Built on first access in onCreate, after images has been filled, so the intent's images come
     * first and the add tile added after them stays last.
     */
    private val adapter by lazy {
        adapter {
            val list = images
            addType<Image>(R.layout.gv_filter_image) { helper, item ->
                helper.itemView.removeBtn.setVisible(true)
                // Reads adapterPosition at click time rather than a captured index, so the right
                // item is removed after drags or inserts.
                helper.itemView.removeBtn.setOnClickListener { remove(helper.adapterPosition) }
                helper.itemView.imageView.apply {
                    item.loadTo(this)
                    onClick { previewImage(helper.adapterPosition) }
                }
            }
            addAll(list)
            addType<Any>(R.layout.gv_filter_image) { helper, _ ->
                helper.itemView.removeBtn.setVisible(false)
                helper.itemView.imageView.setImageResource(R.drawable.addimg_1x)
                helper.itemView.imageView.setOnClickListener { addImage() }
            }
            add(Any())
            // Registers the Image binder for the UriImage and URLImage classes too, so items of
            // those classes use the same removable image layout.
            addType<UriImage>(getBinder<Image>())
            addType<URLImage>(getBinder<Image>())
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleTxt.text = titleText
        val addImages = intent.getParcelableArrayListExtra<Image>("images")
        addImages?.let { images.addAll(it) }
        cancelBtn.onClick { onBackPressed() }
        confirmBtn.onClick { onConfirm() }
        recyclerView.adapter = adapter
        // Drag reordering works on adapter.data, the same list onConfirm reads, so the returned
        // order follows the grid.
        recyclerView.attachMoveHelper(adapter, adapter.data)
    }


    fun addImage() {
        // Leaves out the add tile. With 4 images, itemCount is 5 and size is 4, so a cap of 6 lets
        // the picker return up to 2 more.
        val size = adapter.itemCount - 1
        if (size >= maxImageSize) {
            showError("最多添加${maxImageSize}张照片")
            return
        }
        ImgSrcPop(context).show {
            MediaUtil.getImage(this, maxImageSize - size, it) { pathList ->
                val addList = arrayListOf<Image>()
                pathList.forEach { path ->
                    val uri = Uri.fromFile(File(path))
                    addList.add(UriImage(uri))
                }
                // Inserting at index size puts the new images just before the add tile.
                adapter.addAll(addList, size)
            }
        }
    }


    fun previewImage(position: Int) {
        fun getImages(adapter: BaseAdapter<Any>): List<Image> {
            val list = mutableListOf<Image>()
            adapter.data.forEach {
                if (it is Image) list.add(it)
            }
            return list
        }
        // Positions in the grid match positions in this list because every Image comes before the
        // add tile.
        val list = getImages(adapter as BaseAdapter<Any>)
        if (list.isEmpty()) return
        // The popup returns a map from positions to edited files. Each entry replaces the item at
        // that position with a UriImage, and the grid is redrawn afterwards.
        ImagePagePop(this, list, position).show {
            it.entries.forEach { it1 ->
                adapter.update(it1.key, UriImage(Uri.fromFile(it1.value)))
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun onConfirm() {
        fun getImages(adapter: BaseAdapter<Any>): List<Image> {
            val list = mutableListOf<Image>()
            adapter.data.forEach {
                if (it is Image) list.add(it)
            }
            return list
        }
        val images = getImages(adapter as BaseAdapter<Any>)
        // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
        val list = ArrayList(images)
        val intent = Intent().apply {
            putParcelableArrayListExtra("images", list)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun buildView() = R.layout.activity_preview_image_layout
}
