/*
 * Shows one to four house images in a layout chosen by how many URLs are given. refreshImages
 * dispatches on the list size to a helper that clears this view, inflates the matching
 * poster_image layout into it and loads each URL into its ImageView in list order.
 */
package com.brarato.modules.house.share.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.brarato.ext.loadUrl
import com.brarato.jinxiu.R

/**
 * 海报房东图片显示控件
 */
class PosterImagesView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    fun refreshImages(imageUrls: List<String>) {
        // Sizes other than 1 to 4, including an empty list, match no branch, so the views from the
        // previous call stay on screen unchanged.
        when (imageUrls.size) {
            1 -> {
                showOneImage(imageUrls.first())
            }
            2 -> {
                showTwoImage(imageUrls)
            }
            3 -> {
                showThreeImage(imageUrls)
            }
            4 -> {
                showFourImage(imageUrls)
            }
        }
    }

    private fun showOneImage(imageUrl: String) {
        // Clearing first keeps a refresh from stacking a second inflated layout beside the old
        // one.
        removeAllViews()
        // With attachToRoot true, inflate returns this view itself, so the lookup runs over the
        // newly attached children.
        LayoutInflater.from(context).inflate(com.brarato.R.layout.poster_image_one, this, true)
            .run { findViewById<ImageView>(R.id.img_house) }
            .run {
                loadUrl(imageUrl)
            }
    }

    private fun showTwoImage(imageUrls: List<String>) {
        removeAllViews()
        // The first URL goes to the large image and later ones to the small images; the list must
        // hold as many entries as the layout has slots, which refreshImages ensures by its size
        // check.
        LayoutInflater.from(context).inflate(com.brarato.R.layout.poster_image_two, this, true)
            .run {
                // 大图
                findViewById<ImageView>(com.brarato.R.id.img_house_one)
                    .loadUrl(imageUrls[0])
                // 小图
                findViewById<ImageView>(com.brarato.R.id.img_house_two)
                    .loadUrl(imageUrls[1])
            }
    }

    private fun showThreeImage(imageUrls: List<String>) {
        removeAllViews()
        LayoutInflater.from(context).inflate(com.brarato.R.layout.poster_image_three, this, true)
            .run {
                // 大图
                findViewById<ImageView>(com.brarato.R.id.img_house_one)
                    .loadUrl(imageUrls[0])
                // 小图
                findViewById<ImageView>(com.brarato.R.id.img_house_two)
                    .loadUrl(imageUrls[1])
                // 小图2
                findViewById<ImageView>(com.brarato.R.id.img_house_three)
                    .loadUrl(imageUrls[2])
            }
    }

    private fun showFourImage(imageUrls: List<String>) {
        removeAllViews()
        LayoutInflater.from(context).inflate(com.brarato.R.layout.poster_image_four, this, true)
            .run {
                // 大图
                findViewById<ImageView>(com.brarato.R.id.img_house_one)
                    .loadUrl(imageUrls[0])
                // 小图
                findViewById<ImageView>(com.brarato.R.id.img_house_two)
                    .loadUrl(imageUrls[1])
                // 小图2
                findViewById<ImageView>(com.brarato.R.id.img_house_three)
                    .loadUrl(imageUrls[2])
                // 小图3
                findViewById<ImageView>(com.brarato.R.id.img_house_four)
                    .loadUrl(imageUrls[3])
            }
    }
}
