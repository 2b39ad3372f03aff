/*
 * Shows a form element's image list as an auto-playing banner and acts on taps. In editable mode a
 * tap opens ImagePreviewActivity with the current list and, on success, replaces the value with
 * the list it returns. In read-only mode a tap opens ImagePagePop at the banner page last
 * selected. convert rebinds the view from value and isEditable, so both should be set before the
 * element is bound.
 */
package com.brarato.ui.form

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseViewHolder
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader
import com.brarato.base.utils.ext.screenHeight
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.modules.house.detail.view.ImagePagePop
import com.brarato.service.image.Image
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity

import io.reactivex.functions.Consumer

import com.bumptech.glide.Glide
import com.brarato.R

import org.jetbrains.anko.intentFor

/**
 * 默认为可编辑模式
 * 可编辑模式下，点击图片后，将进入ImagePreviewActivity
 * 不可编辑模式下，点击图片后，将进入ImagePagePop显示详细图片
 */
class ImagePreviewSelectorElement(tag: String) : Element<List<Image>>(tag, -1109443504) {

    /**
     * Sent to the picker as its maxImageSize extra; this class does not check the list length
     * itself.
     */
    private val maxImageSize = 25

    /**
     * Written only by the banner's page listener; it stays -1 until a page is selected, and that
     * value is passed as is to ImagePagePop.
     */
    private var bannerCurrentPosition = -1

    private var isEditable = true

    init {
        layoutId = R.layout.element_image_preview_selector
        // In read-only mode, a null or empty value makes the tap do nothing.
        onClick(Consumer {
            if (isEditable) {
                pickImage()
            } else {
                this.value?.run {
                    if (this.isNotEmpty()) showBigImage()
                }

            }
        })
    }

    /**
     * A path that is not null, a String or an Image leaves the ImageView unchanged.
     */
    private val imgLoader = object : ImageLoader() {
            override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
                when (path) {
                    null -> imageView.setImageResource(R.drawable.ic_img_failed)
                    is String -> Glide.with(imageView).asBitmap().load(path).into(imageView)
                    is Image -> path.loadTo(imageView)
                }
            }
        }


    private fun pickImage() {
        // The existing images go in the images extra so the picker starts from them; context must
        // be a FragmentActivity for the cast below to succeed.
        context.intentFor<ImagePreviewActivity>("title" to title, "maxImageSize" to maxImageSize)
            .also { intent ->
                value?.run { intent.putParcelableArrayListExtra("images", ArrayList(this)) }
                (context as FragmentActivity).startForResult(intent) { code, data ->
                    if (code == Activity.RESULT_OK) {
                        // Only RESULT_OK replaces value; a null result intent sets it to null, and
                        // any other code keeps the old list.
                        value = data?.getParcelableArrayListExtra<Image>("images")
                    }
                }
            }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        //适配屏幕高度
        val containerView = helper.getView<RelativeLayout>(R.id.element_container)
        val params = containerView.layoutParams
        // Uses one third of the screen height, e.g. a 1920 px screen gives a 640 px container.
        params.height = screenHeight() / 3
        containerView.layoutParams = params

        val titleView = helper.getView<TextView>(R.id.title)
        val imageTipView = helper.getView<TextView>(R.id.no_img_tip)
        // Chooses one of three states: if there are images, the banner shows them and the title
        // and tip are hidden; an empty read-only element shows the no-image tip; an empty editable
        // element shows the title as a prompt.
        if (value?.isNotEmpty() == true) {
            titleView.visibility = View.GONE
            imageTipView.visibility = View.GONE
            val banner = helper.getView<Banner>(R.id.banner)
            showImages(banner, value as List<Image>)
        } else if (!isEditable) {
            imageTipView.visibility = View.VISIBLE
            titleView.visibility = View.GONE
        } else {
            imageTipView.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }
    }

    private fun showImages(banner: Banner, images: List<Image>) {
        // Records the selected page so that a read-only tap opens the large view at the image
        // currently on screen.
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                this@ImagePreviewSelectorElement.bannerCurrentPosition = position
            }
        })
        banner.visibility = View.VISIBLE
        banner.setBannerStyle(2)
        banner.setImageLoader(imgLoader)
        banner.setImages(images)
        banner.setBannerAnimation(Transformer.Default)
        // Auto-play moves to the next page every 3000 ms, as set just below.
        banner.isAutoPlay(true)
        //设置轮播时间
        banner.setDelayTime(3000)
        banner.setIndicatorGravity(6)
        banner.start()
    }

    private fun showBigImage() {
        value?.run { ImagePagePop(context, this, bannerCurrentPosition).show(null) }
    }

    /**
     * Returns this for chaining; the new mode applies to the next convert and the next tap.
     */
    fun setEditable(editable: Boolean): ImagePreviewSelectorElement = apply { isEditable = editable }
}
