/*
 * Shows a form element that holds a list of images as a horizontal strip, with an add tile first
 * when the element is editable. `convert` binds the title and strip, and `initRecyclerView` loads
 * the current value into a lazily built adapter. Tapping the add tile runs `pickImage`, whose
 * picker result replaces the value. Tapping an image runs `showBigImage`, whose popup edits can
 * swap images in place before the value is rebuilt from the adapter.
 */
package com.brarato.ui.form

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.ext.setCorner
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.service.image.Image
import com.brarato.service.image.URLImage
import com.brarato.service.image.UriImage
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity

class ImageSelectorElement(tag: String = "") : Element<List<Image>>(tag, 1168407394) {

    /**
     * Built once on first use, so `isDisabled` is read only at that moment; only an editable
     * element gets the placeholder, and it always sits at position 0.
     */
    private val adapter by lazy {
        adapter {
            if (!isDisabled) {
                val addPlaceHolder = Any()
                this.addType(addPlaceHolder::class.java.name, R.layout.element_item_select_add) { holder, _ ->
                    holder.itemView.setOnClickListener {
                        pickImage()
                    }
                }
                this.add(addPlaceHolder)
            }
            this.addType<Image>(R.layout.elelment_item_select_image) { holder, item ->
                val imageView = holder.itemView.findViewById<ImageView>(R.id.preview_image)
                imageView.setCorner(2f)
                item.loadTo(imageView)
                holder.itemView.setOnClickListener {
                    showBigImage(holder.adapterPosition)
                }
            }
            // Registers the concrete image classes against the binder stored under `Image`, so
            // items of either class are drawn with the preview layout.
            this.addType<UriImage>(this.getBinder(Image::class.java.name))
            this.addType<URLImage>(this.getBinder(Image::class.java.name))
        }
    }

    /**
     * Passed to the picker as its limit; 25 unless changed.
     */
    private var maxImageSize = 25

    init {
        layoutId = R.layout.element_image_seletor
    }

    /**
     * Returns this so the call can be chained when the element is built.
     */
    fun setMaxImageSize(maxImageSize: Int): ImageSelectorElement {
        this.maxImageSize = maxImageSize
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val tvTip = helper.getView<TextView>(R.id.element_tip)
        val recyclerView = helper.getView<RecyclerView>(com.brarato.jinxiu.R.id.recyclerView)
        helper.setText(R.id.element_title, title)
        initRecyclerView(recyclerView, tvTip)
    }

    private fun initRecyclerView(recyclerView: RecyclerView, tvTip: TextView) {
        // A disabled element with no images shows the tip instead of an empty strip; an editable
        // one always shows the strip, which holds at least the add tile.
        if (isDisabled) {
            if (value.isNullOrEmpty()) {
                recyclerView.visibility = View.GONE
                tvTip.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                tvTip.visibility = View.GONE
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            tvTip.visibility = View.GONE
        }
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Drops only `Image` items and keeps the placeholder; for example [add, a, b] with value
        // [c] becomes [add, c]. A null value leaves the adapter's items as they were.
        value?.let {
            adapter.data.removeAll { item ->
                item is Image
            }
            adapter.notifyDataSetChanged()
            adapter.addAll(it)
        }
    }

    internal fun pickImage() {
        if (isDisabled)
            return
        // Sends the images currently shown; the picker's result then replaces the whole value.
        val list = adapter.data.filter {
            it is Image
        } as List<Image>
        val imageList = ArrayList(list)
        val intent = Intent(context, ImagePreviewActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("maxImageSize", maxImageSize)
        intent.putParcelableArrayListExtra("images", imageList)
        (context as FragmentActivity).startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK) {
                // An OK result with no data sets the value to null; any other result code leaves
                // it unchanged.
                value = data?.getParcelableArrayListExtra<Image>("images")
            }
        }
    }

    internal fun showBigImage(position: Int) {
        val imageList = adapter.data.filter {
            it is Image
        } as List<Image>
        if (imageList.isEmpty())
            return
        // With no placeholder, the adapter position equals the index in the image list.
        if (isDisabled) {
            ImagePagePop(context, imageList, position).show()
        } else {
            // When editable, the "add" placeholder sits at adapter position 0
            ImagePagePop(context, imageList, position - 1).show { resultIndexUris ->
                resultIndexUris.forEach { (index, file) ->
                    val i = index + 1
                    val uri = Uri.fromFile(file)
                    adapter.update(i, UriImage(uri))
                }
                // The value is rebuilt from the adapter so that it includes the replaced images.
                value = adapter.data.filter {
                    it is Image
                } as List<Image>
            }
        }
    }
}
