/*
 * Loads what the withdraw screen needs with two independent requests. Each creates its
 * WalletService from Net.rxRetrofit, passes the lifecycle provider to enqueue and hands its result
 * to the view, and the two results can arrive in either order.
 */
package com.brarato.modules.wallet.service.presenter

import android.content.Context
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.presenter.view.WithdrawCashView

/**
 * **描述:** 提现 P 层：银行卡与可提现金额
 */
class WithdrawCashPresenter(
        context: Context,
        private val mView: WithdrawCashView,
        provider: LifecycleProvider<*>
) : BasePresenter<WithdrawCashView>(provider) {

    fun getBankInfo() {
        Net.rxRetrofit.create(WalletService::class.java).getBankInfo().enqueue(provider) {
            mView.getBanksSucceed(it)
        }
    }

    fun getProceedInfo() {
        Net.rxRetrofit.create(WalletService::class.java).getProceedsInfo().enqueue(provider) {
            mView.getProceedSucceed(it)
        }
    }
}
