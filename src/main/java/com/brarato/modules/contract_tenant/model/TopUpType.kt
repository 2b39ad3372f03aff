/*
 * Selects what a top-up buys: real-name checks or electronic seals.
 */
package com.brarato.modules.contract_tenant.model

/**
 * 充值的种类：实名认证份数、电子签章份数
 */
enum class TopUpType {
    AUTH, SEAL
}
