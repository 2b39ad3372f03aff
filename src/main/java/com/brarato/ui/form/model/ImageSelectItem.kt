package com.brarato.ui.form.model

import com.brarato.service.image.Image
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A tile of an image row: a picture, or the add tile that opens the picker.
 */
class ImageSelectItem private constructor(val isAddItem: Boolean) : MultiItemEntity {

    /** The picture of an image tile; the add tile has none. */
    lateinit var image: Image
        private set

    override val itemType: Int
        get() = if (isAddItem) TYPE_ADD else TYPE_IMAGE

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_ADD = 2

        fun itemWithImage(image: Image): ImageSelectItem = ImageSelectItem(false).also { it.image = image }

        fun itemWithAdd(): ImageSelectItem = ImageSelectItem(true)
    }
}
