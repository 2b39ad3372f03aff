package com.brarato.modules.approval.constant

/**
 * Review states of a contract approval, by the status code the server filters on.
 */
enum class ContractStatusEnum(val status: Int) {
    PENDING(0),
    PASSED(1),
    REJECTED(2)
}
