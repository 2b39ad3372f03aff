/*
 * Drives a bill settlement screen: it loads receivable or refund data into the view and submits
 * the completed form. Each call runs inside the activity's loading block, creates a BillService
 * from the JSON Retrofit client and passes the result to BillSettlementView. getPaymentInfo stores
 * the contract id and paid flag, which submitReceivable later reads to choose its next step. For
 * the contract-binding branch to be possible, getPaymentInfo must have finished first.
 */
package com.brarato.modules.billcenter.service.presenter

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.presenter.view.BillSettlementView
import com.brarato.service.image.ImageManager

import java.util.HashMap

class BillSettlementPresenter(
    private val activity: BaseActivity,
    private val mView: BillSettlementView,
    provider: LifecycleProvider<*>
) : BasePresenter<BillSettlementView>(provider) {
    /**
     * Stays 0 until getPaymentInfo loads, so an earlier submitReceivable always ends with the
     * success dialog.
     */
    private var hasPay: Int = 0
    private var mContractId: Int = 0

    fun getPaymentInfo(paymentId: Int) {
        activity.loading {
            val apiService = Net.jsonRetrofit.create(BillService::class.java)
            val data = apiService.getPaymentInfo(paymentId)
            mContractId = data.contractId
            hasPay = data.hasPay
            mView.showTitleName(hasPay)
            mView.createFormReceivable(data)
        }
    }

    fun getPaymentRefundInfo(contractId: Int) {
        activity.loading {
            val apiService = Net.jsonRetrofit.create(BillService::class.java)
            val data = apiService.getPaymentRefund(contractId)
            // Refund forms pass -1 as the title state instead of a paid flag.
            mView.showTitleName(-1)
            mView.createFormRefund(data)
        }
    }

    fun getPaymentRefundDepositInfo(contractId: Int) {
        activity.loading {
            val apiService = Net.jsonRetrofit.create(BillService::class.java)

            // Uses the deposit endpoint but fills the same refund form as getPaymentRefundInfo.
            val data = apiService.getPaymentRefundDeposit(contractId)
            mView.showTitleName(-1)
            mView.createFormRefund(data)
        }
    }

    fun submitReceivable(values: HashMap<String, Any?>) {
        activity.loading {
            // Gets the same map before it is posted, so any change it makes to the map is sent.
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            val appService = Net.jsonRetrofit.create(BillService::class.java)
            appService.paymentReceived(values)
            // A paid bill that belongs to a contract continues to contract binding
            if (hasPay == 1 && mContractId != 0) {
                // For example, with hasPay 1 and contract 42, binding opens with contractId 42 and
                // channelType 0.
                activity.startFlutter(page = Page.BindingContract, "contractId" to mContractId, "channelType" to 0)
                // Finishing here skips the success dialog on this path.
                activity.finish()
            } else {
                submitSucceed()
            }
        }
    }

    fun submitRefund(values: HashMap<String, Any?>) {
        activity.loading {
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            val appService = Net.jsonRetrofit.create(BillService::class.java)
            appService.paymentRefundReceived(values)
            submitSucceed()
        }
    }

    fun submitRefundDepositReceived(values: HashMap<String, Any?>) {
        activity.loading {
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            val appService = Net.jsonRetrofit.create(BillService::class.java)
            appService.paymentRefundDepositReceived(values)
            submitSucceed()
        }
    }

    /**
     * Shared last step for every submission that does not open contract binding.
     */
    private fun submitSucceed() {
        mView.showSubmitSuccessDialog()
    }

}
