/*
 * Shows a bill preview for the contract passed in the intent, then submits it. On start it builds
 * the form and requests the payment preview with scattType 4, then fills the bill element and the
 * total from the response. A form edit calls onRefresh, which replaces the contract's scattCon and
 * requests the preview again. The create button validates the form, copies its values into
 * contractParam.contract, uploads any proof images and posts the contract.
 */
package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.NumberUtils
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.PreviewPaymentResponse
import com.brarato.modules.contract_tenant.bean.ScattCon
import com.brarato.modules.contract_tenant.form.ViewBillForm
import com.brarato.modules.contract_tenant.model.TenantContractModel
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.ImageSelectorElement
import kotlinx.android.synthetic.main.activity_view_bill.*
import kotlinx.coroutines.launch

class ViewBillActivity : BaseActivity() {

    private lateinit var form: ViewBillForm
    private lateinit var contractParam: ContractParam

    /**
     * Stored under the key isFirstEditBill, and reads as true while no Boolean is stored there.
     */
    private var isFirstEditBill by PrefDelegate(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("账单预览(2/2)")

        // The non-null cast fails if the extra is missing.
        contractParam = intent.getSerializableExtra("values") as ContractParam

        form = ViewBillForm(recyclerView, contractParam) {
            onRefresh(it)
        }
        form.create()

        btn_create.onClick { dealData() }

        getPaymentList(contractParam.contract)

        isFirstEditBill = true
    }

    private fun getPaymentList(param: ContractInfo) {
        param.scattType = 4
        loading {
            val response = Net.jsonRetrofit.create(ContractApi::class.java).getPaymentList(param)
            getPaymentListSucceed(response)
        }
    }

    private fun getPaymentListSucceed(r: PreviewPaymentResponse) {
        r.paymentPreviewList?.run {
            // Empties the element's current value before the new preview data is loaded into it.
            form.viewBillElement?.setValue(0 to arrayListOf())
            form.viewBillElement?.setOriginData(
                this,
                r.hasDeposit == 1,
                form.payTypeElement?.value?.first == 3
            )


            // With hasDeposit 1 the amount comes from the list's second entry, otherwise from its
            // first. Only that entry's first payment is used, and only the first scattCon is
            // changed.
            contractParam.contract.scattCon?.let {
                if (it.isNotEmpty()) {
                    val amount =
                        this[if (r.hasDeposit == 1) 1 else 0].payments?.first()?.amount
                    it.first().amount = amount
                }
            }

            // Adds up every entry's amount: entries of 1000 and 500 give 1500 before formatting.
            val total = this.map {
                it.amount
            }.reduce { acc, i -> acc + i }
            tx_total_price.text = NumberUtils.formatNum(total)
        }
    }

    private fun dealData() {

        val form = form.form
        if (form.extIsNotValid()) {
            return
        }

        val result: Map<String, Any?> = form.getValues(false)

        (result["paid"] as Float?)?.let { contractParam.contract.paid = it }

        (result["paidType"] as Int?)?.let { contractParam.contract.paidType = it }

        (result["billList"] as Pair<Number?, ArrayList<ScattCon>>?)?.let { a ->
            if (contractParam.contract.paidType == 3) {
                // For paidType 3, the paid amount comes from the bill list's number rather than
                // from the paid field.
                contractParam.contract.paid = a.first?.toFloat()
            }
            // An empty bill list keeps the contract's existing scattCon.
            if (a.second.isNotEmpty()) {
                contractParam.contract.scattCon = a.second
            }
        }
        (result["receType"] as Int?)?.let { contractParam.contract.receType = it }

        val scattCon = contractParam.contract.scattCon
        // Copies each amount into price. With no scattCon, the contract is posted with scattType 0
        // instead of the 4 used for the preview.
        if (!scattCon.isNullOrEmpty()) {
            scattCon.forEach { it.price = it.amount }
        } else {
            contractParam.contract.scattType = 0
        }

        // The upload finishes before posting, so the posted contract carries its result in
        // proofImages.
        launch {
            val proofImages = (form.getElementByTag("proofImages") as? ImageSelectorElement)?.value
            if (!proofImages.isNullOrEmpty()) {
                contractParam.contract.proofImages = ImageManager.uploadAsync("bill_proof", proofImages)
            }

            TenantContractModel(this@ViewBillActivity, contractParam).postContract()
        }
    }

    private fun onRefresh(scattCon: ScattCon?) {
        // Clearing first means a null argument requests the preview with an empty list, or with
        // null if there was no list, not the old entries.
        contractParam.contract.scattCon?.clear()
        if (scattCon != null) {
            contractParam.contract.scattCon = arrayListOf(scattCon)
        }
        getPaymentList(contractParam.contract)
    }

    override fun buildView(): Int {
        return R.layout.activity_view_bill
    }
}
