/*
 * Serializable deposit entry made of a type and a price, with index defaulting to 0.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

data class DepositCon(
        val type: Int,
        val price: Float,
        val index: Int = 0
) : Serializable
