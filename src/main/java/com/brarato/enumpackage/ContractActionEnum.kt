package com.brarato.enumpackage

/**
 * What a contract screen is opened for; passed as a Serializable extra ("actionType").
 */
enum class ContractActionEnum {
    ACTION_CREATE,          //新签
    ACTION_RESET,           //修改
    ACTION_RENEW,           //续租
    ACTION_BOOK_TO_CREATE   //预定转签约
}
