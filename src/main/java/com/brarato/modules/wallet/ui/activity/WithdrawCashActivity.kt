/*
 * Withdraws cash from the wallet to a bound bank card. onCreate asks the presenter for the bank
 * list, and every onStart clears the amount and refetches the proceeds info. The presenter
 * callbacks fill in the card views, the picker labels and the available-amount hint. The withdraw
 * button checks the entered amount against available_Vol and opens WithdrawDialog for a password.
 * It then posts the amount, the selected card id and the password's MD5 hash, and on success opens
 * the notice screen and finishes. currentBankIndex is shared by the picker, fillBankInfo and the
 * request.
 */
package com.brarato.modules.wallet.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.MD5
import com.brarato.base.utils.ViewUtils
import com.brarato.base.utils.toast
import com.brarato.ext.onClick
import com.brarato.form.adapter.ElementDecoration
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.enity.response.BankInfoResponse
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.modules.wallet.service.enity.response.WithdrawCashResponse
import com.brarato.modules.wallet.service.presenter.WithdrawCashPresenter
import com.brarato.modules.wallet.service.presenter.view.WithdrawCashView
import com.brarato.modules.wallet.ui.popupwindow.WithdrawDialog
import kotlinx.android.synthetic.main.activity_withdraw_cash_layout.*

/**
 *  提现
 */

class WithdrawCashActivity : BaseMvpActivity<WithdrawCashView, WithdrawCashPresenter>(), WithdrawCashView {

    // Stays null until getBanksSucceed runs, and currentBankIndex indexes into it.
    private var banks: List<BankInfoResponse>? = null
    private var currentBankIndex = 0

    private var proceedsInfoResponse: WalletProceedsInfo? = null
    private var withdrawDialog :WithdrawDialog? =null

    // Picker labels are built in the same order as banks, so picker index i maps to banks[i].
    private val bankStr = ArrayList<String>()

    override fun createPresenter(): WithdrawCashPresenter = WithdrawCashPresenter(this, this, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("提现")
        initViewClick()

        mPresenter.getBankInfo()

        editAmount()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the screen, so the amount is cleared and the available balance
        // is refetched each time.
        edit_money.setText("")
        mPresenter.getProceedInfo()
    }


    override fun getBanksSucceed(banks: List<BankInfoResponse>?) {
        this.banks = banks
        // A null or empty list leaves currentBankIndex, the card views and the labels unchanged.
        if (banks != null && banks.isNotEmpty()) {
            currentBankIndex = 0
            fillBankInfo()
            banks.forEach {
                // Positional destructuring takes the third component as the bank name and the
                // fifth as the tail number, so it depends on BankInfoResponse's component order.
                val (_, _, bankName, _, tailNumber) = it
                bankStr.add("$bankName 尾号 $tailNumber")
            }
        }
    }





    override fun getProceedSucceed(r: WalletProceedsInfo) {
        proceedsInfoResponse = r
        if (r != null) {
            // The hint shows the available amount, and tx_tip shows the instant-arrival limit and
            // the T+1/T+2 arrival rules.
            setAmountHint("可提现金额${r.available_Vol}元")
            tx_tip.text="可实时到账金额："+ r.canQuickBalance +"元\n若转出金额大于“可实时到账金额”，按以下规则到账：\n(" +
                    "i)15:00前提现：T+1到账\n(" +
                    "ii)15:00后提现：T+2到账\nT:交易日,周末和节假日不属于T日（交易日）"

        }
    }

    private fun setAmountHint(hint: String) {
        edit_money.hint = ViewUtils.smallHint(14, hint)
    }

    private fun editAmount() {
        edit_money.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Mirrors the raw text into tx_amount on every change, without parsing it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                tx_amount.text = s

            }
        })
    }

    private fun fillBankInfo() {
        banks?.let {
            // Takes the third, fourth and eighth components as name, account and icon.
            val (_, _, bankName, bankAcount, _, _, _, icon) = it[currentBankIndex]
            Glide.with(context).asBitmap().load(icon).into(img_bank)
            tx_bank_name.text = bankName
            tx_bank_no.text = bankAcount
        }
    }

    private fun initViewClick() {
        constraint_bank_info.onClick {
            pickBank()
        }

        tx_withdraw_all.onClick {
            // Does nothing until the proceeds info has arrived.
            proceedsInfoResponse?.let { edit_money.setText("${it.available_Vol}") }
        }

        btn_withdraw.onClick {
            val s = edit_money.text.toString()
            // Blank or unparsable input becomes 0, so "" or "abc" triggers the toast, while "12.5"
            // gives 12.5.
            val amount = if (s.isNotEmpty()) s.toFloatOrNull() ?: 0f else 0f
            if(amount<=0){
                toast("请输入提现金额")
                return@onClick
            }
            // Without proceeds info the upper-bound check is skipped.
            proceedsInfoResponse?.let {
                if (amount > it.available_Vol) {
                    toast("可提现金额最高为${it.available_Vol}")
                    return@onClick
                }
            }
            withDrawCash(amount)
        }
    }

    private fun pickBank() {
        MaterialDialog.Builder(this).title("请选择银行卡")
                .titleGravity(GravityEnum.CENTER)
                .itemsGravity(GravityEnum.CENTER)
                .itemsColor(Color.parseColor("#4d4d4d"))
                .items(bankStr)
                .itemsCallback { _, _, i, _ ->
                    currentBankIndex = i
                    fillBankInfo()
                }
                .build().let {
                    // Preselects the card currently shown.
                    it.selectedIndex = currentBankIndex
                    it.recyclerView.addItemDecoration(ElementDecoration())
                    it.show()
                }
    }

    /**
     * 提现
     */
    private fun withDrawCash(cash: Float) {
        // The show callback receives the entered password, and the dialog is kept so
        // withdrawSucceed can dismiss it.
        WithdrawDialog(this, cash).show {
            withDrawCash(cash,it)
        }.let {
            withdrawDialog = it
        }
    }

    /**
     * 提现
     */
    private fun withDrawCash(cash: Float, password:String) {

        // bindBankId is null if no banks have loaded, and the password is sent only as its MD5
        // hash.
        val param = mapOf("applicationVol" to cash,
                "bindBankId" to banks?.get(currentBankIndex)?.id,
                "transpw" to MD5.getMD5(password)
        )

        Net.rxRetrofit.create(WalletService::class.java).withdrawCash(param)
                .enqueue(this){
                    withdrawSucceed(it)
                }
    }

    private fun withdrawSucceed(r: WithdrawCashResponse) {
        // Finishing after starting the notice screen means Back does not return to this form.
        withdrawDialog?.dismiss()
        WalletWithDrawNoticeActivity.actionStart(context, r.message)
        finish()
    }

    override fun buildView(): Int = R.layout.activity_withdraw_cash_layout
}
