/*
 * Carries the errorCode and message strings of a ModifyPayPs reply.
 */
package com.brarato.modules.wallet.service.enity.response

data class ModifyPayPsResponse(
        /**
         * 是否有权限标示（预留功能，当然人都有权限）
         */
        val errorCode: String,
        val message: String
)
