/*
 * Binds image-selection items to two layouts: type 2 items get the add tile and type 1 items get
 * an image preview with rounded corners. Add items are left as inflated, so convert only fills
 * image items.
 */
package com.brarato.ui.form

import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setCorner
import com.brarato.service.image.Image
import com.brarato.ui.form.model.ImageSelectItem

class ImageSelectorAdapter :
    BaseMultiItemQuickAdapter<ImageSelectItem, BaseViewHolder>(mutableListOf()) {

    init {
        addItemType(2, R.layout.element_item_select_add)
        addItemType(1, R.layout.elelment_item_select_image)
    }

    override fun convert(helper: BaseViewHolder, item: ImageSelectItem) {
        // The add tile has no image to load.
        if (item.isAddItem) return
        helper.getView<ImageView>(com.brarato.jinxiu.R.id.preview_image).also {
            it.setCorner(2f)
            item.image.loadTo(it)
        }
    }
}
