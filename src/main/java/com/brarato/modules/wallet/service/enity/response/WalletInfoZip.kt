/*
 * Bundles wallet proceeds details with a list of float values.
 */
package com.brarato.modules.wallet.service.enity.response

data class WalletInfoZip(val walletProceedsInfo: WalletProceedsInfo, val list: List<Float>)
