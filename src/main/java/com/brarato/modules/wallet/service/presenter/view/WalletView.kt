/*
 * Lets a presenter hand the wallet screen one combined WalletInfoZip value.
 */
package com.brarato.modules.wallet.service.presenter.view

import com.brarato.modules.wallet.service.enity.response.WalletInfoZip

interface WalletView {
    /**
     * 收益与近六个月收入曲线
     */
    fun showWalletInfo(proceeds: WalletInfoZip)
}
