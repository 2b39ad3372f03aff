/*
 * Models one entry of an image grid, either an Image or an add button that has no image. Instances
 * are made only through the two factories, which fix whether the entry is an add item.
 */
package com.brarato.ui.activity.imagepicker

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.brarato.service.image.Image

class ImagePreviewModel private constructor(
    private val image: Image?,
    private val isAddItem: Boolean
) : MultiItemEntity {

    companion object {
        const val ITEM_TYPE_IMAGE = 1
        const val ITEM_TYPE_BTN_ADD = 2

        fun modelWithImage(image: Image): ImagePreviewModel {
            return ImagePreviewModel(image, false)
        }

        fun adderModel(): ImagePreviewModel {
            return ImagePreviewModel(null, true)
        }
    }

    //image maybe null
    private var isSelected: Boolean = false
    private var needShowCheckView: Boolean = false


    /**
     * Derived only from isAddItem: an adderModel reports 2 and a modelWithImage reports 1.
     */
    override val itemType: Int
        get() {
            return if (isAddItem) {
                ITEM_TYPE_BTN_ADD
            } else {
                ITEM_TYPE_IMAGE
            }
        }

}
