/*
 * Shows a reservation's details: each time the screen starts it fetches the integrated contract
 * for the intent's id, fills a form from it and relabels two buttons depending on whether the
 * reservation is confirmed. The sign and revoke buttons branch on that flag. Confirmed
 * reservations lead to signing or revoking the booking. Unconfirmed ones lead to resending or
 * cancelling the invitation, using recordId. The cached response and recordId are set only after a
 * successful fetch, so actions taken earlier see null or 0.
 */
package com.brarato.modules.reserve.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.getInt
import com.brarato.ext.hasPermission
import com.brarato.ext.startForResult
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.form.helper.Form
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.reserve.api.ReserveService
import com.brarato.service.permission.ContractPermission
import com.brarato.ui.form.create.CreateBookInfoForm

import kotlinx.android.synthetic.main.activity_book_info.*

import org.jetbrains.anko.intentFor

class ReserveDetailActivity : BaseActivity() {

    val bookId by lazy { intent.getInt("id") }
    private val form by lazy { Form(this, recyclerView) }
    private val values = hashMapOf<String, Any?>()
    /**
     * Starts as true, so before the first successful fetch both buttons take the confirmed
     * branches.
     */
    private var isConfirmed = true
    var recordId = 0

    override fun buildView() = R.layout.activity_book_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("预定详情")

        // The empty view becomes visible only after a failed fetch, and tapping it retries.
        empty_view.setOnClickListener {
            getIntegratedContractInfo()
        }

        btn_sign.setOnClickListener {
            if (isConfirmed) sign() else sendAgain()
        }

        btn_revoke.setOnClickListener {
            if (isConfirmed) cancelConfirmed() else cancelUnConfirmed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Fetching in onStart rather than once in onCreate reloads the data whenever the screen
        // returns to the foreground, for example after the screens opened from sign() close.
        getIntegratedContractInfo()
    }

    private fun sendAgain() {
        hasPermission(this, "FMCONRFIRM_D", R.string.tip_no_revoke_resend_permission) {
            TipDialog(this).show("确认操作", "是否再次发送邀请短信?") {
                loading {
                    // The request runs inside loading, and the success message is shown only after
                    // the call returns.
                    Net.jsonRetrofit.create(ReserveService::class.java)
                        .reSendReserve(recordId)
                    showMsg("发送成功")
                }
            }
        }
    }

    private fun cancelUnConfirmed() {
        hasPermission(this, "FMCONRFIRM_D", R.string.tip_no_revoke_reverse_permission) {
            TipDialog(this).show("确认操作", "是否确认取消邀请?") {
                loading {
                    Net.jsonRetrofit.create(ReserveService::class.java)
                        .cancelReserve(recordId)
                    showMsg("取消成功")
                    finish()
                }
            }
        }
    }

    private fun sign() {
        hasPermission(
            this,
            ContractPermission.hasCreateTenantPermission(),
            R.string.tip_no_sign_permission
        ) {
            // Does nothing while no response has been loaded. Otherwise it passes the contract's
            // business type, house, room and id to the reserve signing flow.
            response?.contract?.apply {
                ContractAction.reserve(this@ReserveDetailActivity, bizType, houseId, roomId, id)
            }
        }
    }

    private fun cancelConfirmed() {
        // Holding either of the two permission codes is enough to revoke.
        val permission = hasPermission(this, "FMCONINFOY_D") ||
            hasPermission(this, "FMCONINFOY_T")

        hasPermission(this, permission, R.string.tip_no_revoke_book_permission) {
            val paid = response?.contract?.paid
            // Only a paid amount of exactly 0 revokes in place. A non-zero amount, or null when
            // nothing is loaded, opens ReserveCancelActivity, and this screen closes only if that
            // returns RESULT_OK.
            if (paid == 0f) {
                TipDialog(this).show("确认操作", "是否确认撤销预定?") {
                    loading {
                        Net.jsonRetrofit.create(ContractService::class.java)
                            .bolt(bookId, mutableMapOf())
                        toast("撤销成功")
                        // Asks the Flutter side to refresh its reservation list before this screen
                        // closes.
                        notifyFlutter(NotificationKey.RefreshReserveList)
                        finish()
                    }
                }
            } else {
                startForResult(
                    intentFor<ReserveCancelActivity>("bookId" to bookId)
                ) { resultCode, _ ->
                    if (resultCode == Activity.RESULT_OK) {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * 获取合同信息
     */
    private fun getIntegratedContractInfo() {
        Net.rxRetrofit.create(ContractService::class.java)
            .integratedContract(bookId)
            .enqueue(this, { getContractInfoSucceed(it) }, {
                // A failure only reveals the empty view, and the previously filled form and
                // buttons stay as they were.
                empty_view.visibility = View.VISIBLE
            })
    }

    private fun getContractInfoSucceed(response: IntegratedContractResponse) {
        this.response = response
        empty_view.visibility = View.GONE
        val contract = response.contract
        //填充form
        fillForm(response)

        // Status 2 marks a confirmed reservation, and any other value is handled as an unconfirmed
        // invitation.
        isConfirmed = contract.preConcertStatus == 2
        recordId = contract.recordId

        btn_sign.text = if (isConfirmed) "签约" else "再次发送"
        btn_revoke.text = if (isConfirmed) "撤销" else "取消邀请"
        // Server-driven button states are applied only to confirmed reservations. Unconfirmed ones
        // keep whatever visibility and clickability the buttons already had.
        if (isConfirmed) {
            setButtonStatus(btn_revoke, contract.btnBolt)
            setButtonStatus(btn_sign, contract.btnCreate)
        }
    }


    private var response: IntegratedContractResponse? = null

    //**********************************表单控件部分*****************************************//
    private fun fillForm(r: IntegratedContractResponse) {
        // The same values map is passed on every refresh, so it persists across reloads.
        CreateBookInfoForm.create(form, r, values)
    }

    //****************************************************************************//

    /**
     * 设置按钮状态
     */
    private fun setButtonStatus(button: Button?, status: Int) {
        // 1 shows and enables the button, 2 hides it without touching clickability, and 3 shows it
        // but disables clicks. Any other code leaves the button unchanged.
        when (status) {
            1 -> {
                button?.visibility = View.VISIBLE
                button?.isClickable = true

            }
            2 -> {
                button?.visibility = View.GONE
            }
            3 -> {
                button?.visibility = View.VISIBLE
                button?.isClickable = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the form after the activity's own teardown.
        form.onDestroy()
    }
}
