/*
 * Submits a tenant contract built from ContractParam to one of several ContractApi endpoints,
 * picked by the action code, and then routes the user based on the result. The params are turned
 * into a JSON tree once, at construction. Before postContract sends that tree inside a loading
 * call, checkDeliver may strip its meter readings, and any error goes to ServiceLimit. onFinish
 * then shows a modify tip or an approval-pending tip, or opens the sign-code page, and every path
 * ends by setting RESULT_OK and finishing the activity.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity.RESULT_OK
import android.content.Intent

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.onError
import com.brarato.base.ui.BaseActivity
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.view.ServiceLimit
import com.brarato.modules.contract_tenant.view.SuccessTip
import com.brarato.ui.activity.MainActivity

import org.jetbrains.anko.internals.AnkoInternals

class TenantContractModel(
    val context: BaseActivity,
    val params: ContractParam
) {
    private val api = Net.jsonRetrofit.create(ContractApi::class.java)

    private val action = params.action

    /**
     * Falls back to 0 when the contract has no id; it is only passed to the endpoints for actions
     * 1 to 4.
     */
    private val contractId = params.contract.id ?: 0

    private val isOnline = params.contractType == 1

    private val modifyType = params.contract.type

    private val sendSms = params.contract.sendMsg

    /**
     * The tree is a snapshot of params taken at construction, so checkDeliver edits this tree and
     * never params itself.
     */
    private val json = Gson().toJsonTree(params).asJsonObject

    /**
     * 交付且抄表 设置空
     */
    private fun checkDeliver() {
        val contract = params.contract
        // Renewals always send livingCost unchanged.
        if (params.isRenew) return

        // Null when livingCost is null, and true when any non-prepaid fee lacks a feeMeter. For
        // example, two postpaid fees where one has a null feeMeter give true, so livingCost is
        // cleared.
        val isDeliver = contract.livingCost?.filter { !it.isPrePay }?.map { it.feeMeter }?.contains(null)

        // 已交付且抄表数据已填全，保留
        if (contract.deliverNow && isDeliver != null && !isDeliver) {
            return
        }

        // 未交付或抄表数据未填全，置空
        json.get("contract").asJsonObject.run {
            remove("livingCost")
            add("livingCost", JsonArray())
        }

    }

    fun postContract() {
        // Must run before the request so that the JSON sent already has the cleared livingCost.
        checkDeliver()
        context.loading {
            // Any action outside 0 to 4 yields null here, so this block calls no onFinish.
            when (action) {
                0 -> api.newFmContract(json)
                1 -> api.resetFmContract(contractId, json)
                2 -> api.renewFmContract(contractId, json)
                3 -> api.signContract(contractId, json)
                4 -> api.modifyContract(contractId, json)
                else -> null
            }?.contractResModel?.let {
                onFinish(it.contractId, it.fmCheck == 1)
            }

            // Action 5 uses its own endpoint, whose response carries contractId and fmCheck
            // directly.
            if (action == 5) {
                api.signFromYFX(json).let {
                    onFinish(it.contractId, it.fmCheck == 1)
                }
            }
        }.onError { code, msg -> ServiceLimit.show(context, code, msg) }
    }

    private fun onFinish(id: Int, check: Boolean) {
        if (action == 4) {
            showModifyAlert()
            return
        }
        // Only online contracts with fmCheck == 1 wait for approval; all others open the sign-code
        // page.
        if (isOnline && check) {
            showCheckAlert()
            return
        }
        notifyFlutter(NotificationKey.CloseContractDetail)
        context.startFlutter(
            Page.ContractSignCode,
            "contractId" to id,
            "haveSendSms" to sendSms
        )
        context.setResult(RESULT_OK)
        context.finish()
    }

    // 审核中弹窗

    private fun showCheckAlert() {
        SuccessTip(context)
            .show("提交成功！", "请等待管理员审批") {
                notifyFlutter(NotificationKey.CloseContractDetail)
                val intent = AnkoInternals.createIntent(context, MainActivity::class.java, arrayOf())
                // CLEAR_TASK together with NEW_TASK empties the back stack, so MainActivity starts
                // as the only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                context.setResult(RESULT_OK)
                context.finish()
            }
    }

    private fun showModifyAlert() {
        SuccessTip(context)
            .show("修改成功！", if (modifyType == 4) "请等待租客确认" else "请等待管理员审批") {
                notifyFlutter(NotificationKey.UpdateUnConfirmDetail)
                context.setResult(RESULT_OK)
                context.finish()
            }
    }
}
