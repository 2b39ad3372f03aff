/*
 * Loads the wallet's proceeds info and its income series as two requests and hands them to the
 * view together. Observable.zip pairs one emission from each into a WalletInfoZip, and enqueue
 * ties the call to the lifecycle provider before passing the pair to mView.showWalletInfo.
 */
package com.brarato.modules.wallet.service.presenter

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.enity.response.WalletInfoZip
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.modules.wallet.service.presenter.view.WalletView
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * **描述:** 钱包 P 层
 *
 */
class WalletPresenter(private val mView: WalletView, provider: LifecycleProvider<*>)
    : BasePresenter<WalletView>(provider) {

    /**
     * 获取信息
     */
    fun getInfo() {
        val info = Net.rxRetrofit.create(WalletService::class.java).getProceedsInfo()
        val dataSet = Net.rxRetrofit.create(WalletService::class.java).proceedsIncome
        // zip emits only after both sources have emitted, so the view sees neither part alone; if
        // either request errors, the zipped stream errors and showWalletInfo is not reached.
        val app = Observable.zip(info, dataSet, BiFunction { t1: WalletProceedsInfo, t2: List<Float> ->
            WalletInfoZip(t1, t2)
        })
        app.enqueue(provider) { proceeds ->
            mView.showWalletInfo(proceeds)
        }
    }

}
