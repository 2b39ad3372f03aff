/*
 * Opens TenantContractActivity for one contract flow, passing the flow code as the "action" extra
 * along with the business type, house, room and contract ids. reset, renew and reserve start it
 * for a result and finish the calling BaseActivity only on RESULT_OK. create and modify just start
 * it, so the caller stays open.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity
import android.content.Context

import com.brarato.base.ui.BaseActivity
import com.brarato.ext.startForResult
import com.brarato.modules.contract_tenant.activity.TenantContractActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 * These constants are the values sent in the "action" extra.
 */
object ContractAction {
    const val CREATE = 0
    const val RESET = 1
    const val RENEW = 2
    const val RESERVE = 3
    const val MODIFY = 4
    const val YFX = 5

    /**
     * 新建合同
     */
    fun create(
        context: Context, landlordType: Int, houseId: Int, roomId: Int = 0,
        buildingId: Int = 0, address: String = "", tenantName: String? = null, phone: String? = null
    ) {
        // The default roomId and buildingId of 0 are sent as they are, and tenantName and phone
        // may be sent as null extras.
        context.startActivity<TenantContractActivity>(
            "action" to CREATE,
            "bizType" to landlordType,
            "houseId" to houseId,
            "roomId" to roomId,
            "buildingId" to buildingId,
            "addressFull" to address,
            "fullName" to tenantName,
            "mobilePhone" to phone
        )
    }

    //重新合同
    fun reset(
        context: BaseActivity, bizType: Int,
        houseId: Int, roomId: Int, contractId: Int
    ) {
        // intentFor only builds the Intent, so startForResult can launch it and receive its result
        // code.
        val intent = context.intentFor<TenantContractActivity>(
            "action" to RESET,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "contractId" to contractId
        )
        // Any other result, such as a cancel, leaves the caller open.
        context.startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) context.finish()
        }
    }

    /**
     * This is the same flow as reset, except it also sends the binding extra.
     */
    fun renew(
        context: BaseActivity, bizType: Int, houseId: Int, roomId: Int, contractId: Int, binding: Int
    ) {
        val intent = context.intentFor<TenantContractActivity>(
            "action" to RENEW,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "binding" to binding,
            "contractId" to contractId
        )
        context.startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) context.finish()
        }
    }

    /**
     * This uses the same result handling as reset, but sends the RESERVE action.
     */
    fun reserve(
        context: BaseActivity, bizType: Int, houseId: Int, roomId: Int, contractId: Int
    ) {
        val intent = context.intentFor<TenantContractActivity>(
            "action" to RESERVE,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "contractId" to contractId
        )
        context.startForResult(intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) context.finish()
        }
    }

    /**
     * It takes a plain Context and does not wait for a result. The modifyFlag value is forwarded
     * unchanged.
     */
    fun modify(
        context: Context, bizType: Int, houseId: Int, roomId: Int, contractId: Int, modifyFlag: Int
    ) {
        context.startActivity<TenantContractActivity>(
            "action" to MODIFY,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "modifyFlag" to modifyFlag,
            "contractId" to contractId
        )
    }

}
