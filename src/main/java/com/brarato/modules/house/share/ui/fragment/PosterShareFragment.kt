/*
 * Builds a swipeable set of four colour-themed house poster cards and lets the user share the
 * visible card as an image to WeChat chat or Timeline, or save it to the gallery. onViewCreated
 * parses the house info from the arguments, inflates the cards from it, then fetches the house
 * images and shows the first one on every card. The shared state is pageViews plus
 * currentSelectedPage, which the page listener updates. Every capture, label toggle and corner
 * change acts on that current card. Picking new images in the editor activity refreshes all four
 * cards at once.
 */
package com.brarato.modules.house.share.ui.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseFragment
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.findColor
import com.brarato.ext.loadRoundImage
import com.brarato.ext.loadUrl
import com.brarato.ext.save
import com.brarato.ext.startForResult
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.share.service.api.HouseShareApi
import com.brarato.modules.house.share.service.entity.Data
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import com.brarato.modules.house.share.ui.activity.EditImageActivity
import com.brarato.modules.house.share.ui.widget.CustomTransformer
import com.brarato.modules.house.share.ui.widget.PosterImagesView
import com.brarato.utils.WXShareUtils
import com.brarato.utils.WxScene

import org.jetbrains.anko.internals.AnkoInternals

class PosterShareFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    private lateinit var shareHouseInfo: Data
    /**
     * Index into pageViews, kept in step with the pager by onPageSelected; starts at 0, the first
     * card.
     */
    private var currentSelectedPage: Int = 0
    private val pageViews = ArrayList<View>()
    /**
     * Full image list from the server; stays null until the request returns, so editing images
     * before that does nothing.
     */
    private var houseImages: List<String>? = null

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_poster_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //分享到微信
        requireView().findViewById<TextView>(R.id.share_wechat).setOnClickListener {
            shareToWeChat()
        }

        //分享到朋友圈
        requireView().findViewById<TextView>(R.id.share_friend).setOnClickListener {
            shareToFriends()
        }

        //保存
        requireView().findViewById<TextView>(R.id.save).setOnClickListener {
            save()
        }

        //获取传值
        shareHouseInfo = Gson().fromJson(arguments?.getString("houseShareInfo"), HouseShareInfoResponse::class.java).data
        initViewPager()
        // Runs after initViewPager so that fillImage finds all four cards already in pageViews
        // when the response arrives.
        getHouseImages()
    }

    /**
     * Relies on onViewCreated having filled pageViews, which happens earlier in the lifecycle.
     * Restores the edit label and rounded corners after a share has stripped them for capture.
     */
    override fun onStart() {
        super.onStart()
        hideOrShowEditHouseImg(true)
        hideOrShowRadius(true)
    }

    private fun hideOrShowEditHouseImg(isShow: Boolean) {
        // Only the current card is changed; the other cards keep whatever state they had.
        val currentV = pageViews[currentSelectedPage]
        currentV.findViewById<TextView>(R.id.tx_edit_house_img).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun hideOrShowRadius(isShow: Boolean) {
        val currentV = pageViews[currentSelectedPage]
        // The corner radius applies only when the card's root is a CardView; any other root is
        // left as it is. A shown radius is 10 dp and a hidden one is 0.
        if (currentV is CardView) {
            currentV.radius = if (isShow) getDp(10f) else 0f
        }
    }

    private fun getHouseImages() {
        // Missing arguments fall back to 0 for bizType, houseId and roomId.
        val bizType = arguments?.getInt("bizType") ?: 0
        Net.rxRetrofit.create(HouseShareApi::class.java)
            .houseImages(bizType, arguments?.getInt("houseId") ?: 0, arguments?.getInt("roomId") ?: 0)
            .enqueue(this) {
                // The whole list is kept for the editor, but only the first image goes on the
                // cards. An empty result leaves the cards untouched.
                houseImages = it.map { it.url }.toList()
                if (houseImages != null && houseImages!!.isNotEmpty()) {
                    fillImage(houseImages!!.take(1))
                }
            }
    }

    /**
     * Callers pass only non-empty lists, since first() would throw on an empty one. The first URL
     * is also published through ShareModel.shareImageUrl.
     */
    private fun fillImage(url: List<String>) {
        ShareModel.shareImageUrl = url.first()
        for (view in pageViews) {
            view.findViewById<PosterImagesView>(R.id.image_container)
                .refreshImages(url)
        }
    }

    /**分享到微信*/
    private fun shareToWeChat() {
        getSharedBitmap()?.also {
            WXShareUtils.shareBitmap(it)
        }
    }

    /** 分享到朋友圈*/
    private fun shareToFriends() {
        getSharedBitmap()?.also {
            WXShareUtils.shareBitmap(it, WxScene.Timeline)
        }
    }

    /** 保存*/
    private fun save() {
        // The capture has already hidden the label and corners, so both are restored straight
        // away. The dialog then writes the bitmap that was already captured, so the restored
        // decorations never reach the saved file.
        getSharedBitmap()?.let { bitmap ->
            hideOrShowEditHouseImg(true)
            hideOrShowRadius(true)
            TipDialog(requireContext()).show("提示", "保存到相册", "取消", "保存") {
                if (bitmap.save()) {
                    showMsg("保存成功")
                } else {
                    showMsg("保存失败")
                }
                // Sets the corners again after the save attempt, whether it succeeded or failed.
                hideOrShowRadius(true)
            }
        }

    }

    private fun initViewPager() {
        // With four pages and a limit of 3, every page stays within range of any selected page, so
        // all cards remain attached once they are created.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        //设置切换动画
        requireView().findViewById<ViewPager>(R.id.viewPager).setPageTransformer(false, CustomTransformer())
        val myViewPageAdapter = MyViewPageAdapter()
        pageViews.clear()
        // One card per colour theme, at indices 0 to 3; the same View objects are shared with the
        // adapter.
        pageViews.addAll(arrayListOf(getCardView(0), getCardView(1), getCardView(2), getCardView(3)))
        myViewPageAdapter.setViews(pageViews)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = myViewPageAdapter
        myViewPageAdapter.notifyDataSetChanged()
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }

    /**获取要分享的图片*/
    private fun getSharedBitmap(): Bitmap? {
        // The edit label and rounded corners are removed before capture so they do not appear in
        // the shared image. Sharing does not restore them; onStart does when the fragment becomes
        // visible again, and save restores both once the bitmap has been captured.
        hideOrShowEditHouseImg(false)
        hideOrShowRadius(false)
        // The bitmap takes the card's current on-screen size. The layout call inside apply runs
        // before draw, so the card is drawn at its existing bounds.
        val currentV = pageViews[currentSelectedPage]
        return Bitmap.createBitmap(
            currentV.width,
            currentV.height,
            Bitmap.Config.ARGB_8888
        )?.also { cacheBmp ->
            currentV.draw(Canvas(cacheBmp).apply {
                currentV.layout(
                    currentV.left,
                    currentV.top,
                    currentV.right,
                    currentV.bottom
                )
            })
        }
    }

    /**获取分享的CardView*/
    private fun getCardView(index: Int) =
        LayoutInflater.from(requireContext())
            .inflate(R.layout.item_poster_card, requireView().findViewById(R.id.viewPager), false).also { view ->

                shareHouseInfo.wxaCodeUrl?.let {
                    // The QR image is loaded only when a code URL is present; otherwise the
                    // layout's default stays.
                    view.findViewById<ImageView>(R.id.img_qr).loadUrl(it)
                }
                // 默认红色数据处理
                view.findViewById<ImageView>(R.id.img_avatar).loadRoundImage(shareHouseInfo.userHeadImgUrl)
                // Red is the default theme. Indices 1, 2 and 3 switch every resource to green,
                // yellow or purple; for example, index 2 gets share_yellow and
                // icon_share_bg_yellow. Any other index stays red.
                var color = R.color.share_red
                var bg_radius = R.drawable.bg_radius_red
                var tag = R.drawable.icon_share_tag_red
                var bg = R.drawable.icon_share_bg_red
                when (index) {
                    1 -> {
                        color = R.color.share_green
                        bg_radius = R.drawable.bg_radius_green
                        tag = R.drawable.icon_share_tag_green
                        bg = R.drawable.icon_share_bg_green
                    }
                    2 -> {
                        color = R.color.share_yellow
                        bg_radius = R.drawable.bg_radius_yellow
                        tag = R.drawable.icon_share_tag_yellow
                        bg = R.drawable.icon_share_bg_yellow
                    }
                    3 -> {
                        color = R.color.share_purple
                        bg_radius = R.drawable.bg_radius_purple
                        tag = R.drawable.icon_share_tag_purple
                        bg = R.drawable.icon_share_bg_purple
                    }
                }
                //修改底部背景图片
                view.findViewById<RelativeLayout>(R.id.re_bottom_container).background =
                    ContextCompat.getDrawable(requireContext(), bg)
                //修改其它数据
                view.findViewById<View>(R.id.v_divider_1).setBackgroundColor(findColor(color))
                view.findViewById<View>(R.id.v_divider_2).setBackgroundColor(findColor(color))
                view.findViewById<TextView>(R.id.txt_house_type).setTextColor(findColor(color))
                view.findViewById<TextView>(R.id.txt_house_space).setTextColor(findColor(color))
                view.findViewById<TextView>(R.id.txt_house_price).setTextColor(findColor(color))
                view.findViewById<ImageView>(R.id.img_house_tag).setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), tag)
                )
                view.findViewById<TextView>(com.brarato.jinxiu.R.id.txt_house_info).background =
                    ContextCompat.getDrawable(requireContext(), bg_radius)
                // Every card opens the same editor, which edits the one shared image list.
                view.findViewById<TextView>(R.id.tx_edit_house_img).setOnClickListener {
                    editHouseImages()
                }
                // 默认红色数据处理 end

                view.findViewById<TextView>(R.id.txt_service_info).text =
                    String.format("管家：%s %s", shareHouseInfo.userName, shareHouseInfo.userPhone)

                // Maps bizType 1, 2 or 3 to its listing label. Any other value gives an empty
                // label, so the info line then starts with the separator, as in "·area·estate".
                val bizTypeStr = when (shareHouseInfo.bizType) {
                    1 -> "整租"
                    2 -> "合租"
                    3 -> "独栋"
                    else -> ""
                }
                view.findViewById<TextView>(com.brarato.jinxiu.R.id.txt_house_info).text =
                    String.format("%s·%s·%s", bizTypeStr, shareHouseInfo.areaName, shareHouseInfo.estateName)
                view.findViewById<TextView>(R.id.txt_house_type_value).text = shareHouseInfo.houseType
                view.findViewById<TextView>(R.id.txt_house_space_value).text = shareHouseInfo.spaceStr
                view.findViewById<TextView>(R.id.txt_house_price_value).text = shareHouseInfo.priceStr

            }

    /** 编辑房源图片*/
    private fun editHouseImages() {
        // Does nothing until getHouseImages has stored a list. The editor gets the full list and
        // an imageSize of 4.
        houseImages?.let { images ->
            startForResult(
                AnkoInternals.createIntent(
                    requireContext(),
                    EditImageActivity::class.java,
                    arrayOf("imageSize" to 4, "images" to images)
                )
            ) { resultCode, data ->
                if ((resultCode == Activity.RESULT_OK) && data != null) {
                    // A null or empty list from the editor leaves the cards unchanged. A non-empty
                    // one replaces the image on all four cards.
                    val urls = data.getStringArrayListExtra("imageUrl")
                    if (urls != null) {
                        LogUtil.e("poster", "urls: $urls")
                        if (urls.isNotEmpty()) {
                            fillImage(urls)
                        }
                    }

                }
            }
        }

    }

    /**
     * Serves the pre-inflated cards directly instead of creating pages, so each page's key object
     * is its own View.
     */
    inner class MyViewPageAdapter : PagerAdapter() {
        private val views = ArrayList<View>()
        /**
         * 判断对象是否生成界面
         * 官方写法，直接返回的这个
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity match works because instantiateItem returns the same View it attaches.
            return view == `object`
        }

        /**
         * 获取要滑动的控件的数量
         */
        override fun getCount(): Int {
            return views.size
        }

        /**
         * 实例化一个对象,这个对象表示当前选中的哪一个View
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Adds the existing card instance, so its state, such as loaded images and hidden
            // labels, survives paging.
            container.addView(views[position])
            return views[position]
        }

        /**
         * 销毁一个对象
         *
         * @param container 要销毁的对象的容器。 即ViewPager
         * @param position  要销毁的对象的位置。
         * @param object    要销毁的对象。
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(views[position])
        }

        /**
         * Copies the list contents, so later changes to the caller's list do not affect the
         * adapter until setViews is called again.
         */
        fun setViews(views: ArrayList<View>) {
            this.views.apply {
                clear()
                addAll(views)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Every capture, label toggle and corner change depends on this index matching the visible
        // page.
        currentSelectedPage = position
    }
}
