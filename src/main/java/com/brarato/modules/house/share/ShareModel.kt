/*
 * Decides what happens when a user asks to share a house or room. getHouseState fetches share info
 * from the server, and the result leads to one of three outcomes: open the share screen, offer to
 * complete the house details, or offer to list the house. Each dialog's confirm button then opens
 * the detail screen or sends a listing request. No request is made unless the top activity is a
 * BaseActivity, because the call is tied to that activity.
 */
package com.brarato.modules.house.share

import android.app.Activity

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.modules.house.detail.activity.HouseDetailActivity
import com.brarato.modules.house.share.service.api.HouseShareApi
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import com.brarato.modules.house.share.ui.activity.ShareHouseActivity
import com.brarato.modules.promotion.data.HouseReq
import com.brarato.modules.promotion.data.api.PromotionOnlineOfflineApi

import org.jetbrains.anko.startActivity

/**
 * 分享页公用方法
 */
object ShareModel {

    var shareImageUrl: String? = null

    /**
     * publishType defaults to 70 and selects which state field drives the decision: 70 reads
     * tappState, and any other value reads tappAgentState.
     */
    fun getHouseState(bizType: Int, houseId: Int, roomId: Int, publishType: Int = 70) {
        LogUtil.e("wsl", "publishType: $publishType")
        getHouseShareInfo(bizType, houseId, roomId, publishType)
    }

    private fun getHouseShareInfo(bizType: Int, houseId: Int, roomId: Int, publishType: Int) {
        // If the top activity is not a BaseActivity, the call silently does nothing and shows no
        // message.
        val activity = LifeCycle.stackTop()

        if (activity is BaseActivity) {  //only baseActivity can use Rxlifecycle
            val observable: HouseShareApi = Net.rxRetrofit.create(HouseShareApi::class.java)
            observable.houseShareInfo(houseId, roomId, publishType).enqueue(activity) {
                var tappState: Number?
                val state = it.data

                if (publishType == 70) {
                    tappState = state.tappState
                } else {
                    tappState = state.tappAgentState
                }

                // Only a completedItem of exactly 15 counts as complete; any other value shows the
                // server's uncompletedItem text instead.
                if (state.completedItem != 15) {  //房源未完善
                    completeInfoDialog(activity, state.uncompletedItem, bizType, houseId, roomId)
                } else if (tappState != null && tappState != 2 && tappState != 3) {
                    //房源信息完善,且已经发布到APP
                    //跳转到预览分享列表
                    toShare(activity, it, bizType, houseId, roomId, publishType)
                } else {
                    // This branch is reached when the chosen state is null, 2 or 3. For example,
                    // publishType 70 with tappState 2 lands here even though the details are
                    // complete.
                    noPublishDialog(activity, bizType, houseId, roomId, publishType)
                }
            }
        }
    }

    /*
    * 房源信息未完善
    * */
    private fun completeInfoDialog(activity: Activity, info: String, bizType: Int, houseId: Int, roomId: Int) {
        TipDialog(activity).show("", info, "取消", "去完善") {
            // Confirming opens the house detail screen with the same ids so the missing items can
            // be filled; cancelling just closes the dialog.
            jumpToHouseDetail(activity, bizType, houseId, roomId)
        }
    }

    /*
    * 未发布
    * */
    private fun noPublishDialog(activity: Activity, bizType: Int, houseId: Int, roomId: Int, publishType: Int) {
        val msg = activity.getString(R.string.tip_no_publish)
        TipDialog(activity).show("", msg, "取消", "立即上架") {
            toPublish(activity, bizType, houseId, roomId, publishType)
        }
    }

    //分享页面
    private fun toShare(activity: Activity, houseShareInfoResponse: HouseShareInfoResponse, bizType: Int, houseId: Int, roomId: Int, publishType: Int) {
        // The whole response is serialized with Gson so ShareHouseActivity receives it as a single
        // string extra, alongside the ids and publishType.
        activity.startActivity<ShareHouseActivity>(
                "houseShareInfo" to Gson().toJson(houseShareInfoResponse),
                "bizType" to bizType,
                "houseId" to houseId,
                "roomId" to roomId,
                "publishType" to publishType
        )
    }

    /*
    * 房源信息详情页面
    * */
    private fun jumpToHouseDetail(activity: Activity, bizType: Int, houseId: Int, roomId: Int) {
        activity.startActivity<HouseDetailActivity>(
                "bizType" to bizType,
                "houseId" to houseId,
                "roomId" to roomId
        )
    }

    /*
    * 上架到app
    * */
    private fun toPublish(activity: Activity, bizType: Int, houseId: Int, roomId: Int, publishType: Int) {
        // Builds a batch listing request with isListed set to 1, a one-element array holding this
        // publishType, and one HouseReq for this house and room.
        val req: MutableMap<String, Any> = HashMap()
        req["isListed"] = 1
        req["publishTypes"] = arrayOf(publishType)
        req["roomBasicInfos"] = arrayOf(HouseReq(bizType, houseId, roomId))
        val observable = Net.rxRetrofit.create(PromotionOnlineOfflineApi::class.java).batchUpdate(req)
        // The cast holds because this path starts only from getHouseShareInfo, which checked for
        // BaseActivity. Success shows a message but does not open the share screen.
        observable.enqueue(activity as BaseActivity) {
            showMsg("操作成功，房源正在处理")
        }
    }
}
