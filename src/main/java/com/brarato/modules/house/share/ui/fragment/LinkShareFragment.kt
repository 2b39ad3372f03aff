/*
 * Shows a preview of a house listing and shares it to WeChat, either as a mini-program card or as
 * a web link. onViewCreated reads the "publishType" int and a JSON "houseShareInfo" string from
 * the arguments. It builds the shared title once into shareTitle, then calls fillInfo to fill the
 * preview. Both share actions read shareHouseInfo, shareTitle and channelType, so they rely on
 * onViewCreated having run first. Each share action loads the shared image in a coroutine before
 * handing it to WXShareUtils.
 */
package com.brarato.modules.house.share.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseFragment
import com.brarato.ext.loadBitmap
import com.brarato.ext.loadUrl
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.share.service.entity.Data
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.utils.WXShareUtils
import com.brarato.utils.WxScene
import kotlinx.coroutines.launch

/**
 * 分享链接
 */
class LinkShareFragment : BaseFragment() {

    /**
     * Set from the "publishType" argument, and 0 when that argument is absent. The values 70 and
     * 75 change which share buttons are shown and which route a share takes.
     */
    private var channelType = 0
    /**
     * Reading this before onViewCreated assigns it throws, because it is lateinit.
     */
    private lateinit var shareHouseInfo: Data


    private val H5_HOUSE_PATH = "/pages/house_detail/index"
    private val H5_BUILDING_PATH = "/pages/house_detail_building/index"

    private var shareTitle: String = ""

    override fun buildView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_link_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.share_wechat).setOnClickListener {
            shareToWeChat()
        }

        requireView().findViewById<TextView>(R.id.share_friend).setOnClickListener {
            shareLink()
        }

        requireView().findViewById<TextView>(R.id.save).visibility = View.GONE

        channelType = arguments?.getInt("publishType") ?: 0

        // When channelType is 75, the friend button is hidden, which leaves only the WeChat share.
        if (channelType == 75) {
            requireView().findViewById<TextView>(R.id.share_friend).visibility = View.GONE
        }

        // The "houseShareInfo" argument must hold the JSON. Gson returns null for a null string,
        // and reading .data on that result then throws.
        val shareHouseInfoResponse = Gson()
            .fromJson(arguments?.getString("houseShareInfo"), HouseShareInfoResponse::class.java)

        shareHouseInfo = shareHouseInfoResponse.data

        // The title is a type label picked by bizType 1 to 3 (empty for any other value), a dot,
        // the estate name, the bedroom count with its suffix, and then the room-type, orientation,
        // space and price strings. For example, bizType 2, estate "A" and 2 bedrooms give "合租·A 2居
        // …".
        shareTitle = "${
            when (shareHouseInfo.bizType) {
                1 -> "整租"
                2 -> "合租"
                3 -> "独栋"
                else -> ""
            }
        }·${shareHouseInfo.estateName} ${shareHouseInfo.bedRooms}居 ${shareHouseInfo.roomTypeStr} ${shareHouseInfo.orientationStr} ${shareHouseInfo.spaceStr} ${shareHouseInfo.priceStr}"

        fillInfo()
    }

    private fun fillInfo() {
        requireView().findViewById<TextView>(R.id.txt_house_info).text =
            shareTitle

        requireView().findViewById<TextView>(R.id.txt_price).text = shareHouseInfo.priceStr

        requireView().findViewById<ImageView>(R.id.img_house).loadUrl(ShareModel.shareImageUrl)
    }

    private fun shareToWeChat() {
        // For channelType 70, when wxaUserName differs from the fixed string, the method sends a
        // link to the chat session through shareLink instead of a mini-program card.
        if (channelType == 70 && (shareHouseInfo.wxaUserName != "YOUR_WXA_USER_NAME")) {
            shareLink(WxScene.Session)
            return
        }

        // The id sent depends on bizType: the house id for 1, the room id for 2, the building id
        // for 3, and 0 otherwise.
        val id = when (shareHouseInfo.bizType) {
            1 -> shareHouseInfo.tappHouseId
            2 -> shareHouseInfo.tappRoomId
            3 -> shareHouseInfo.tappBuildingId
            else -> 0
        }

        // Shares with bizType 3 use the building page. For example, bizType 1, company 5, house 9
        // and style 2 give "/pages/house_detail/index?c=5&bizType=1&id=9&styleId=2".
        val path =
            "${if (shareHouseInfo.bizType == 3) H5_BUILDING_PATH else H5_HOUSE_PATH}?c=${shareHouseInfo.tappCompanyId}&bizType=${shareHouseInfo.bizType}&id=${id}&styleId=${shareHouseInfo.tappStyleId}"
        launch {
            val bitmap = context.loadBitmap(ShareModel.shareImageUrl)
            if (channelType == 70) {
                WXShareUtils.shareToMiniProgram(
                    bitmap = bitmap,
                    path = path,
                    title = shareTitle,
                    desc = "",
                )
            } else {
                // Channels other than 70 ignore the outer path. They send the house and room ids
                // separately, plus the cached user id, to the mini program named by the fixed
                // userName.
                val path =
                    "/pages/house_detail/index?bizType=${shareHouseInfo.bizType}&houseId=${shareHouseInfo.tappHouseId}&roomId=${shareHouseInfo.tappRoomId}&styleId=${shareHouseInfo.tappStyleId}&userId=${UserCache.getUserId()}"
                WXShareUtils.shareToMiniProgram(
                    bitmap = bitmap,
                    path = path,
                    title = shareTitle,
                    desc = "",
                    userName = "YOUR_MINI_PROGRAM_USER_NAME"
                )
            }

        }
    }

    /**
     * The scene defaults to Timeline when called from the friend button, while shareToWeChat
     * passes Session.
     */
    private fun shareLink(scene: WxScene = WxScene.Timeline) {
        val id = when (shareHouseInfo.bizType) {
            1 -> shareHouseInfo.tappHouseId
            2 -> shareHouseInfo.tappRoomId
            3 -> shareHouseInfo.tappBuildingId
            else -> 0
        }

        // This uses the same query as the mini-program path, but is prefixed with
        // ConfigData.tappBaseUrl and drops the "/pages" and "/index" segments.
        val path =
            "${ConfigData.tappBaseUrl}${if (shareHouseInfo.bizType == 3) "/house_detail_building" else "/house_detail"}?c=${shareHouseInfo.tappCompanyId}&bizType=${shareHouseInfo.bizType}&id=${id}&styleId=${shareHouseInfo.tappStyleId}"
        launch {
            val bitmap = context.loadBitmap(ShareModel.shareImageUrl)
            WXShareUtils.shareUrl(
                bitmap = bitmap,
                url = path,
                title = shareTitle,
                desc = "",
                scene = scene
            )
        }
    }
}
