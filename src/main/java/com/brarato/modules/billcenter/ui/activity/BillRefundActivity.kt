/*
 * Builds and submits a refund for a contract, with contractId and paymentType read from the
 * intent. paymentType 4 or 7 loads refund info and sends through submitRefund, 11 uses the deposit
 * variants, and any other type loads and sends nothing. createFormRefund keeps the response and
 * builds the form, whose callback adds ids to delIdList. submit then reconciles that set with the
 * "_dispose" values, so a record with zero amount is deleted and any other is sent in prList, and
 * merges the response's ids into the request map.
 */
package com.brarato.modules.billcenter.ui.activity

import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import com.brarato.modules.billcenter.ui.form.CreateBillRefundForm
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class BillRefundActivity : BaseBillSettlementActivity() {
    /**
     * 退款的对象
     */
    private var mResponse: PaymentRefundResponse? = null

    private val mContractId: Int by lazy {
        intent.getInt("contractId", -1)
    }

    private val mPaymentType: Int by lazy {
        intent.getInt("paymentType", -1)
    }

    /**
     * 删除的Id集合
     */
    private val delIdList = HashSet<Long>()

    override fun showTitleName(hasPay: Int) {
        setToolbar(
                when (mPaymentType) {
                    4, 7 -> "退款"
                    11 -> "退定"
                    else -> "未知"
                }
        )
    }

    override fun getPaymentInfo() {
        when (mPaymentType) {
            4, 7 -> {
                mPresenter.getPaymentRefundInfo(mContractId)
            }
            11 -> {
                mPresenter.getPaymentRefundDepositInfo(mContractId)
            }
        }
    }

    override fun createFormReceivable(response: PaymentInfoResponse) {
    }

    override fun createFormRefund(response: PaymentRefundResponse) {
        mResponse = response
        CreateBillRefundForm.create(
                mForm,
                response,
                mPaymentType == 4
                        || mPaymentType == 7
        ) {
            delIdList.add(it)
        }
    }

    override fun submit() {
        if (mForm.extIsNotValid()) {
            return
        }
        // The local copy lets the compiler smart-cast the mutable field to non-null for the rest
        // of the method.
        val mResponse = mResponse
        if (mResponse == null) {
            return
        }
        val submit = mForm.getValues(true)
        // 创建退账的处置方式
        val prList = ArrayList<PaymentRefundResponse.PrListBean>()
        // 遍历出参数
        for (p in submit.keys) {
            if (p.endsWith("_dispose")) {
                val rentPaymentRecordItem = submit[p] as PaymentRefundResponse.PrListBean
                // 如果金额为 0 则为清除
                if (rentPaymentRecordItem.amount != 0.0) {
                    // The removal runs before the id may be reset below, so a record that was
                    // cleared earlier and now has an amount comes off the delete set by its real
                    // id.
                    delIdList.remove(rentPaymentRecordItem.id)
                    // localTypeId 为 2 时把 id 置为 0
                    if (rentPaymentRecordItem.localTypeId == 2) {
                        // This changes the bean held in the value map, so the id sent in prList is
                        // 0.
                        rentPaymentRecordItem.id = 0
                    }
                    // 赋予创建的对象
                    prList.add(rentPaymentRecordItem)
                } else {
                    // 金额为 0 时添加到清除的id
                    delIdList.add(rentPaymentRecordItem.id)
                }
            }
        }
        if (submit.containsKey("total_amount")) {
            submit.remove("total_amount")
        }
        // 移除无用参数
        val iterator = submit.keys.iterator()
        // Keys are removed through the iterator because removing them from the map while looping
        // over it directly would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.endsWith("_dispose")) {
                iterator.remove()
            }
        }
        submit["prList"] = prList
        // 删除的id集合
        submit["delPrmIdList"] = delIdList
        // 合同id
        submit["contractId"] = mResponse.contractId
        // 支付记录id
        submit["paymentId"] = mResponse.paymentId
        // 租约类型
        submit["rentConType"] = mResponse.rentConType
        submit["ifNowPay"] = 1
        submit(submit)
    }

    private fun submit(submit: HashMap<String, Any?>) {
        // Types other than 4, 7 and 11 fall through without sending anything.
        when (mPaymentType) {
            4, 7 -> {
                val presenter = mPresenter as BillSettlementPresenter
                presenter.submitRefund(submit)
            }
            11 -> {
                val presenter = mPresenter as BillSettlementPresenter
                presenter.submitRefundDepositReceived(submit)
            }
        }
    }
}
