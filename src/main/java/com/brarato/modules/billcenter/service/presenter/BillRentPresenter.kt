/*
 * Loads a contract's move-out detail, sorts its fee items into the two lists the view shows, then
 * submits the settlement and closes the screen. The fetched response goes to the private splitter,
 * which either refreshes totals only or builds the whole form, depending on the caller's flag.
 * stopRent picks the endpoint from the bill type, the entry point and the user's approval setting,
 * and submitSucceed runs after the call inside the same loading block.
 */
package com.brarato.modules.billcenter.service.presenter

import android.app.Activity

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.loading
import com.brarato.base.net.Net
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.ff.utils.notifyFlutter
import com.brarato.ff.utils.NotificationKey
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.presenter.view.BillRentView
import com.brarato.service.entity.response.RentResponse

import java.math.BigDecimal

class BillRentPresenter(
    private val activity: BaseActivity, private val mView: BillRentView, provider: LifecycleProvider<*>
) : BasePresenter<BillRentView>(provider) {

    /**
     * Pass isChangeUnRentTime as true when only the end date changed, so the view refreshes its
     * totals instead of rebuilding the form.
     */
    fun getUnrentDetail(contractId: Int, isChangeUnRentTime: Boolean, rentEnd:String?="") {
        activity.loading {
            val unrentDetail = Net.jsonRetrofit.create(BillService::class.java).getUnrentDetail(contractId, rentEnd)
            onNextGetUnrentDetailSucceed(unrentDetail, isChangeUnRentTime)
        }
    }

    private fun onNextGetUnrentDetailSucceed(it: RentResponse, isChangeUnRentTime: Boolean) {
        val prListIn = ArrayList<RentResponse.PrListBean>()
        val prListOut = ArrayList<RentResponse.PrListBean>()
        var moncost = BigDecimal("0.0")
        var cost = BigDecimal("0.0")

        // Each item's amount is copied into preAmount before sorting, including items whose hasPay
        // matches neither branch and so are left out of both lists.
        it.prList.forEach { bean ->
            bean.preAmount = bean.amount
            when (bean.hasPay) {
                1 -> {
                    prListIn.add(bean)
                    // Sums go through BigDecimal built from the amount's string form, so 0.1 plus
                    // 0.2 gives 0.3, not 0.30000000000000004; the totals become Double again only
                    // when handed to the view.
                    moncost =  moncost.add(BigDecimal(bean.amount.toString()))
                }
                2 -> {
                    prListOut.add(bean)
                    cost =  cost.add(BigDecimal(bean.amount.toString()))
                }
                else -> {
                }
            }
        }
        mView.setPreListIn(prListIn)
        mView.setPreListOut(prListOut)
        if (isChangeUnRentTime)
            mView.refreshPayment(moncost.toDouble(), cost.toDouble())
        else
            mView.createFormBillRent(it, moncost.toDouble(), cost.toDouble())
    }

    fun stopRent(
        values: Map<String, Any>,
        paymentType: RentFromWhereEnum,
        billType: Int,
    ) {
        val approval = UserManager.getInstance().preference?.fmContract?.unrentApproval
        activity.loading {
            // billType 5 always goes to stopRent, whatever the entry point or approval setting.
            if (billType == 5) {
                Net.jsonRetrofit.create(BillService::class.java).stopRent(values)
            } else {
                when (paymentType) {
                    RentFromWhereEnum.CHECK -> {//账单退款

                        if (approval != 1) {//是否开启审批,没开启是退款,开启审批是退租
                            Net.jsonRetrofit.create(BillService::class.java).refund(values)
                        } else {
                            Net.jsonRetrofit.create(BillService::class.java).unrent(values)
                        }
                    }
                    RentFromWhereEnum.RENT_CHECK -> {//账单退租

                        if (approval != 1) {
                            Net.jsonRetrofit.create(BillService::class.java).stopRent(
                                values
                            )
                        } else {
                            Net.jsonRetrofit.create(BillService::class.java).checkoutunrent(values)
                        }
                    }
                    else -> {

                    }
                }
            }
            // Reached for every paymentType, even those in the empty else branch, which send no
            // request.
            submitSucceed(paymentType)
        }
    }


    private fun submitSucceed(paymentType: RentFromWhereEnum) {
        showMsg(
            if (paymentType == RentFromWhereEnum.RENT_CHECK)
                "退租成功"
            else
                "结账成功"
        )
        activity.run {
            // RESULT_OK tells the opening screen the settlement went through; the contract-detail
            // notification is sent before finish closes the activity.
            setResult(Activity.RESULT_OK)
            //退租结算后,要求更新合同详情
            notifyFlutter(NotificationKey.UpdateContractDetail)
            finish()
        }
    }

}
