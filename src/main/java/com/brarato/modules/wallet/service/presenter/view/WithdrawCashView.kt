/*
 * WithdrawCashPresenter calls these, one per finished request; the bank list is typed nullable, so
 * implementations must handle null.
 */
package com.brarato.modules.wallet.service.presenter.view

import com.brarato.modules.wallet.service.enity.response.BankInfoResponse
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo

interface WithdrawCashView {
    fun getBanksSucceed(banks: List<BankInfoResponse>?)

    fun getProceedSucceed(r: WalletProceedsInfo)
}
