/*
 * Shows the rules screen for applying for the online-signing label: a remote image is downloaded
 * to a file through Glide and displayed, and the apply button is set up from two intent extras.
 * When applying is allowed, tapping the button calls onNext, which opens a confirmation dialog.
 * Confirming calls onApply, which runs the contract API request inside loading. It then shows a
 * success dialog after the call, or a failure dialog carrying the error message from onError.
 */
package com.brarato.modules.contract_tenant.activity

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.onError
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.findColor
import com.brarato.ext.getAlert
import com.brarato.ext.getInt
import com.brarato.ext.RichText
import com.brarato.ext.setVisible
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.view.TipDrawableDialog
import java.io.File

/**
 * 描述     :闲鱼规则
*/
class XianyuRuleActivity :BaseActivity(){
   /**
    * Read lazily on first use; a missing extra falls back to 0, the value that allows applying.
    */
   private val checkState  by lazy { intent.getInt("checkStatus",0) } //审核状态1待审核，0可申请
    private val effectiveDays by lazy { intent.getInt("effectiveDays",0) }

    companion object {
        private const val url = "https://static.example/fish_activity_switch.png"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("标签权益规则")
        // downloadOnly yields a cached File rather than a decoded bitmap, so the image is shown
        // through a file Uri once the download completes.
        Glide.with(this).downloadOnly()
                .load(url)
                .into(object :SimpleTarget<File>(){
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        val uri = Uri.fromFile(resource)
                        findViewById<ImageView>(R.id.image).setImageURI(uri)
                    }

                })
        val tvApply = findViewById<TextView>(R.id.tvApply)
        // Any positive effectiveDays hides the button whatever checkState is, so effectiveDays=3
        // with checkState=1 still hides it; the review state is consulted only when effectiveDays
        // is 0 or less.
        if(effectiveDays>0){
            tvApply.setVisible(false)
        }else{
            // While under review the button gets new text and colour but no click listener, so it
            // stays inert; any checkState other than 1 makes it clickable.
            if (checkState==1) {
                tvApply.text = "审核中"
                tvApply.setBackgroundColor(findColor(R.color.fontLight))
            } else
                tvApply.setOnClickListener { onNext() }
        }
    }


    private fun onNext() {
        // The middle fragment goes through getAlert so it can be styled apart from the surrounding
        // text.
        val message = RichText("申请后获得", getAlert("7天"), "权益，每签1单权益+7天\n申请后需绑定企业支付宝")
        TipDrawableDialog(this).title("申请\"在线签约\"标签")
                .message(message).negativeTxt("取消").positiveTxt("申请").onPositive {
                    onApply()
                }.show()
    }

    private fun onApply() {
        loading {
            // The success dialog follows the request in the same block, so it appears only after
            // applyOnlineSign returns.
            Net.jsonRetrofit.create(ContractApi::class.java).applyOnlineSign()
            TipDrawableDialog(this@XianyuRuleActivity).titleDrawable("申请成功", R.drawable.ic_success, ThemeCache.primary)
                .message("您已获得7天\"在线签约\"标签\n请联系BD绑定企业支付宝")
                .positiveTxt("我知道了").show()
        }.onError { _, message ->

            TipDrawableDialog(this@XianyuRuleActivity).titleDrawable("申请失败", R.drawable.ic_falied, findColor(R.color.alert))
                .message(message)
                .positiveTxt("我知道了").show()
        }
    }

    override fun buildView(): Int = R.layout.activity_xuanyu_rule_layout
}
