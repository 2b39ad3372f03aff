/*
 * Shows a tenant contract form, then previews or submits it. The contract data is built from the
 * launching intent and loaded under a loading indicator, and its action code picks the form
 * subclass. Preview turns the form result into JSON with Gson, removes some fields and opens the
 * returned HTML in WebActivity. Next runs a flatmate ID check, then ESealChecker, then
 * AuthManager, before nextStep either opens ViewBillActivity or posts the contract. Until the form
 * exists, both button handlers return without doing anything.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.os.Bundle

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.startForResult
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.modules.contract_tenant.form.tenant.ModifyForm
import com.brarato.modules.contract_tenant.form.tenant.NewForm
import com.brarato.modules.contract_tenant.form.tenant.RenewForm
import com.brarato.modules.contract_tenant.form.tenant.ResetForm
import com.brarato.modules.contract_tenant.form.tenant.SignForm
import com.brarato.modules.contract_tenant.form.tenant.YFXForm
import com.brarato.modules.contract_tenant.model.AuthManager
import com.brarato.modules.contract_tenant.model.ESealChecker
import com.brarato.modules.contract_tenant.model.TenantContractModel
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.ui.activity.WebActivity

import kotlinx.android.synthetic.main.activity_new_contract.*

import org.jetbrains.anko.startActivity

class TenantContractActivity : BaseActivity() {
    /**
     * Stays null until loading completes, and also when the action code is unknown.
     */
    private var form: BaseContractForm? = null

    override fun buildView() = R.layout.activity_new_contract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nextBtn.setOnClickListener { onNextClick() }
        previewBtn.setOnClickListener { previewContract() }
        loadData()
    }

    private fun loadData() {
        val data = ContractBag(intent)
        // invokeOnCompletion also fires when loading fails or is cancelled, so createForm runs in
        // those cases too.
        loading { data.load() }.invokeOnCompletion {
            createForm(data)
        }
    }

    private fun createForm(data: ContractBag) {
        val form1 = Form(this, recycleView)
        // For example, action 3 gives SignForm; any code outside 0 to 5 leaves form null.
        form = when (data.action) {
            0 -> NewForm(this, form1, data)
            1 -> ResetForm(this, form1, data)
            2 -> RenewForm(this, form1, data)
            3 -> SignForm(this, form1, data)
            4 -> ModifyForm(this, form1, data)
            5 -> YFXForm(this, form1, data)
            else -> null
        }
        // Channel changes recompute the title and button text from the callback's flag, just as
        // the initial setup at the end of this method does.
        form?.setOnChannelChange {
            setToolbar(data.getTitle(it))
            nextBtn.text = data.getNextText(it)
        }
        form?.onPurchase { toPurchase(it) }
        // A null form counts as having no next step.
        val hasNextStep = form?.hasNextStep() ?: false
        setToolbar(data.getTitle(hasNextStep))
        nextBtn.text = data.getNextText(hasNextStep)
    }

    /**
     * The type argument is not used; every purchase opens the same Flutter page.
     */
    private fun toPurchase(type: TopUpType) {
        startFlutter(this, Page.Purchase)
    }

    private fun previewContract() {
        val result = form?.result ?: return
        val element = Gson().toJsonTree(result).asJsonObject
        // For a renewal, both fields are removed from the JSON; when delivery is not immediate,
        // livingCost is removed as well.
        if (result.isRenew) {
            element["contract"].asJsonObject.apply {
                remove("livingCost")
                remove("roomItems")
            }
        }
        if (!result.contract.deliverNow) {
            element["contract"].asJsonObject.apply {
                remove("livingCost")
            }
        }
        network {
            // WebActivity starts only after the preview request returns.
            val html = Net.jsonRetrofit.create(ContractApi::class.java)
                    .previewContract(element).contractHtml
            startActivity<WebActivity>("title" to "合同预览", "web" to html)
        }
    }

    private fun onNextClick() {
        val form = form ?: return
        val result = form.result ?: return

        // contract type 3 needs the flatmate's id number before the binding message can be sent
        if (result.contractType == 3 && result.flatmate.idNum.isNullOrEmpty()) {
            showBinding(result)
            return
        }

        // This is deferred so that ESealChecker decides whether the auth check and nextStep run at
        // all.
        val checkAuth = {
            AuthManager(this).checkAuth(form.needCheckAuth(), result) {
                nextStep(result)
            }
        }

        // The third argument is true only for action 4.
        ESealChecker().check(this, form.isOnline(), result.action == 4, checkAuth)
    }

    private fun showBinding(result: ContractParam) {
        TipDialog(this).onNegative {
            // Choosing to skip clears sendMsg, so the contract continues without the binding
            // message.
            result.contract.sendMsg = 0
            nextStep(result)
        }.show("信息完善", "证件信息未填写完整，无法发送绑定邀请短信！请先去完善证件信息。"
                , "暂不绑定", "去完善") {
            // The other button only focuses the ID number input, so the user must press Next
            // again.
            form?.focusIdNumInput(recycleView)
        }
    }

    internal fun nextStep(result: ContractParam) {

        // This changes the shared result in place, so depositType 99 reaches both the bill screen
        // and the direct post.
        if (result.contract.rentType == 2) {
            result.contract.apply { depositType = 99 }
        }
        if (form?.hasNextStep() == true) {
            // Only RESULT_OK closes this screen, passing RESULT_OK back; any other code leaves the
            // form open.
            startForResult<ViewBillActivity>("values" to result) { resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            // With no next step, the contract is posted straight from here.
            TenantContractModel(this, result).postContract()
        }
    }


}
