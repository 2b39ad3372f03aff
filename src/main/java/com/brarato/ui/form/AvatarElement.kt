/*
 * Form row holding a single image, shown as a rounded thumbnail beside the label. Tapping the
 * label always opens the image source picker. Tapping the thumbnail opens a full-size viewer when
 * an image is set, and otherwise the picker. Both paths replace value with a UriImage built from
 * the file they return.
 */
package com.brarato.ui.form

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.onClick
import com.brarato.ext.setCorner
import com.brarato.form.model.Element
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.modules.house.detail.view.ImgSrcPop
import com.brarato.service.image.Image
import com.brarato.service.image.UriImage
import com.brarato.utils.MediaUtil

import androidx.fragment.app.FragmentActivity

import java.io.File

class AvatarElement(tag: String) : Element<Image>(tag, -1486512317) {

    init {
        layoutId = R.layout.element_avatar
    }

    override fun convert(helper: BaseViewHolder) {

        val nameTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val iconImg = helper.itemView.findViewById<ImageView>(R.id.headImg)

        nameTxt.text = title
        iconImg.setCorner(22f)

        // With no image the thumbnail is cleared, so a reused holder does not keep an earlier
        // row's picture.
        value?.loadTo(iconImg) ?: iconImg.setImageBitmap(null)

        nameTxt.onClick {
            chooseImage()
        }

        iconImg.onClick {
            value?.let { showBigImage() } ?: chooseImage()
        }
    }


    private fun chooseImage() {
        // context is cast to FragmentActivity, so the row must be shown inside one; only the first
        // path is used, matching maxSelectedCount = 1.
        ImgSrcPop(context).show {
            MediaUtil.getImage(context as FragmentActivity, maxSelectedCount = 1, type = it) { paths: List<String> ->
                val path = paths[0]
                value = UriImage(uri = Uri.fromFile(File(path)))
            }
        }
    }

    private fun showBigImage() {
        // The viewer returns files keyed by page index; only key 0 is read, since it is given
        // exactly one image.
        ImagePagePop(
            context,
            images = listOf(value!!),
            selectIndex = 0
        ).show { files: Map<Int, File> ->
            value = UriImage(uri = Uri.fromFile(files[0]))
        }
    }

}
