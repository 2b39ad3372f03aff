/*
 * Shows a bottom-anchored dialog with the company's payment QR image, which it fetches by the
 * cached company id when created, plus the user's avatar when one is cached. The
 * ll_share_container layout is captured as a bitmap both for WeChat sharing and for saving to the
 * photo album, so that container is what appears in the shared or saved image. Tapping cancel or
 * the v_border view dismisses the dialog.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.capture
import com.brarato.ext.loadRoundImage
import com.brarato.ext.loadUrl
import com.brarato.ext.setVisible
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.utils.WXShareUtils

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

class PayBarCodeDialog(context: Context) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_bar_code)

        val wx = findViewById<TextView>(R.id.wxBtn)!!

        // The WeChat button is shown only when sharing is available, though its click handler
        // below is set either way.
        wx.setVisible(WXShareUtils.isAbleShare)

        getPayBarCode()

        findViewById<TextView>(R.id.wxBtn)!!.setOnClickListener {
            WXShareUtils.shareBitmap(findViewById<LinearLayout>(R.id.ll_share_container)!!.capture())
        }

        findViewById<TextView>(R.id.downloadBtn)!!.setOnClickListener {
            val view = findViewById<LinearLayout>(R.id.ll_share_container)!!
            toSavePayBarCode(view)
        }

        findViewById<Button>(R.id.cancelBtn)!!.setOnClickListener { dismiss() }

        // An empty photo string skips loading, leaving the avatar view as the layout defines it.
        if (UserCache.getPhoto().isNotEmpty()) {
            findViewById<ImageView>(R.id.avatarImg)!!.loadRoundImage(UserCache.getPhoto())
        }

        findViewById<View>(R.id.v_border)!!.setOnClickListener {
            dismiss()
        }
    }

    private fun getPayBarCode() {
        Net.rxRetrofit.create(PayCode::class.java)
            .getPayBarCodeImg(UserCache.getCompanyId())
            .enqueue(null) {
                findViewById<ImageView>(R.id.img_pay_code)!!.loadUrl(it.v)
            }

    }

    private fun toSavePayBarCode(view: View) {
        // Saving happens only after the user confirms in the tip dialog, and the view is captured
        // at that moment, so the saved image shows whatever has loaded by then.
        TipDialog(context).show(
            "提示",
            "保存二维码到相册",
            "取消",
            "保存"
        ) {
            // Save a snapshot of the shared area to the photo album
            MediaStore.Images.Media.insertImage(view.context.contentResolver, view.capture(), null, null)
        }
    }

    interface PayCode {
        @GET("commons/company-qa-code/{companyId}")
        fun getPayBarCodeImg(@Path("companyId") companyId: Int): Observable<KVResponse>
    }

    override fun anim(): Int = R.style.AnimFromBottom

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
