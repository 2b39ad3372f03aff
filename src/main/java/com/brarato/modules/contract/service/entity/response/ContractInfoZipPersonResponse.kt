/*
 * Joins a contract and its signer, fetched in two requests, into one Serializable object;
 * roomItems is read through from the contract.
 */
package com.brarato.modules.contract.service.entity.response

/**
 * 合同与签约人两次请求的合并结果
 */
data class ContractInfoZipPersonResponse(
    val contractInfoResponse: ContractInfoResponse,
    val contractPersonResponse: ContractPersonResponse
) : java.io.Serializable {
    val roomItems: String?
        get() = contractInfoResponse.roomItems
}
