/*
 * Carries the contract and tenant ids that signFromYFX returns, along with fmCheck.
 */
package com.brarato.modules.contract_tenant.bean

data class BookingSingResponse(val contractId: Int, val flatmateId: Int, val fmCheck: Int)
