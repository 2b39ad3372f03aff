/*
 * Revokes a booking with a refund. It loads refund details for the intent's bookId, builds the
 * form from them and, on confirm, submits the chosen refund items with the stored payment details.
 * The bottom button stays hidden until the form is built, so confirm follows the load that sets
 * refundResponse. On success it asks Flutter to refresh the reservation list, returns RESULT_OK
 * and closes.
 */
package com.brarato.modules.reserve.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.toast
import com.brarato.ext.getInt
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.reserve.api.ReserveService
import com.brarato.service.entity.response.Refund
import com.brarato.service.image.ImageManager
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.create.CreateRevokeForm
import com.brarato.ui.widget.BottomButton

/**
 * 预定撤销页面
 */
class ReserveCancelActivity : BaseForm2Activity() {

    //预定编号
    private val bookId: Int by lazy { intent.getInt("bookId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置toolBar
        setToolbar("撤销预定")
        //撤销按钮
        findViewById<BottomButton>(R.id.bottomBtn).visibility = View.GONE
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.text = "确认撤销"
        //按钮点击事件
        findViewById<BottomButton>(R.id.bottomBtn).setOnMainClick {
            clickOnSure()
        }
        //数据表单
        getReFound(bookId)
    }

    //清单请求
    private var refundResponse: RefundResponse? = null

    //请求退款清单表单列表
    private  fun getReFound(id: Int) = loading {
        // Kept in a field because clickOnSure copies paymentId, bankId, payee and accountNo from
        // it into the request.
        refundResponse = Net.jsonRetrofit
                .create(ReserveService::class.java)
                .refund(id)
        CreateRevokeForm.create(form, refundResponse)
        // Shown only after the form exists, so a click never submits an unbuilt form.
        findViewById<BottomButton>(R.id.bottomBtn).visibility = View.VISIBLE
    }

    //确定红冲
    private fun clickOnSure() {
        //可以用来检查红冲金额有效性
        if (form.extIsNotValid()) {
            // Invalid fields stop here, before any request is sent.
            return
        }
        //提交的数据

        val map = form.getValues(false)
        val prRecord = ArrayList<Refund.Server>()
        // Only keys containing refund are taken. Each must hold a Refund, or the cast throws, and
        // items whose server() is null are dropped.
        for (ob in map.keys) {
            if (!ob.contains("refund")) continue
            val refund = map[ob] as Refund
            refund.server()?.let { prRecord.add(it) }
        }
        //退款项目
        map.put("prList", prRecord)
        //撤销请求参数
        map.put("contractId", bookId)
        map.put("paymentId", refundResponse?.paymentId)
        map.put("bankId", refundResponse?.bankId)
        map.put("payee", refundResponse?.payee)
        map.put("accountNo", refundResponse?.accountNo)

        // Steps run in order: proof images go into the map before bolt sends it, and the toast,
        // Flutter notice, RESULT_OK and finish follow only after bolt returns.
        loading {
            //拼接图片
            ImageManager.uploadFormImage("proofImages", "bill_proof", map)
            //撤销请求方法
            Net.jsonRetrofit
                    .create(ContractService::class.java)
                    .bolt(bookId, map)

            //红冲结果
            "撤销成功".toast()
            //刷新预定列表
            notifyFlutter(NotificationKey.RefreshReserveList)
            //红冲成功回调
            setResult(Activity.RESULT_OK)
            //页面关闭
            finish()
        }
    }
}
