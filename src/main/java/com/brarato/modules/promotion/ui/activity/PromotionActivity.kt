/*
 * Shows a promotion poster screen: on create it requests the promotion detail, and on success it
 * stores the response and styles the single button from its flags. A click checks a permission
 * first and then the stored response, so clicking before the request succeeds does nothing beyond
 * the permission check.
 */
package com.brarato.modules.promotion.ui.activity

import android.graphics.Color
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.hasPermission
import com.brarato.ext.loadUrl
import com.brarato.ext.makeCallByDial
import com.brarato.ext.setVisible
import com.brarato.modules.promotion.data.api.PromotionApi
import com.brarato.modules.promotion.data.response.ActivityDetailResponse
import com.brarato.modules.promotion.ui.widget.XianYuNoSignDialog
import kotlinx.android.synthetic.main.promotion_activity_promotion.*

class PromotionActivity : BaseActivity() {

    // Null until the detail request succeeds; onClick skips everything while it is still null.
    private var activityDetailResponse: ActivityDetailResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("闲鱼在线租房")

        getPromotionInfo()
        btn.setOnClickListener {
            onClick()
        }
    }

    private fun getPromotionInfo() {
        Net.rxRetrofit.create(PromotionApi::class.java).promotionDetail.enqueue(this) {
            getPromotionSucceed(it)
        }
    }

    private fun getPromotionSucceed(r: ActivityDetailResponse) {
        activityDetailResponse = r
        iv_bg.loadUrl(r.posterImgUrl)
        // The button is shown only when btnHiddenFlag is 2; btnFlag 3 picks the first background
        // color and any other value picks the second.
        btn.setVisible(r.btnHiddenFlag == 2)
        btn.text = r.enrollBtnDesc
        btn.setBackgroundColor(Color.parseColor(if (r.btnFlag == 3) "#969DAA" else "#FF5A28"))
    }

    private fun onClick() {
        if (!hasPermission("IDLEFISHACTIVITY_R")) {
            TipDialog(this).show("", this.context.getString(R.string.promotion_tip_open_activity_manage))
            return
        }

        activityDetailResponse?.let {
            // Both flags must be non-zero to go on. For example, btnFlag 2 opens
            // PromotionHouseActivity with 2, while btnFlag 3 with both flags set does nothing. If
            // either flag is 0 the dialog is shown, and its callback places the call.
            if (it.openAlipayFlag != 0 && it.openChannelFlag != 0) {
                if (it.btnFlag == 1 || it.btnFlag == 2) {
                    PromotionHouseActivity.actionStart(context, it.btnFlag)
                }
            } else {
                XianYuNoSignDialog(context) {
                    makeCallByDial("010-00000000")
                }.show()
            }
        }
    }


    override fun buildView(): Int {
        return R.layout.promotion_activity_promotion
    }

}
