/*
 * Holds the result of a tenant contract query as two nested data classes, one for the contract
 * terms and one for the tenant's profile, and both carry houseId, roomId and bizType.
 */
package com.brarato.modules.contract_tenant.bean

/**
 * @description: 房客签约信息查询。
 */
data class ContractResponse(val contractResModel: ContractRes, val flatmateResModel: FlatmateRes) {
    /**
     * Rent dates are held as plain strings and money amounts as Float, with no parsing or rounding
     * done here.
     */
    data class ContractRes(
            val contractId: Int,
            val houseId: Int,
            val roomId: Int,
            val estateId: Int,
            val bizType: Int,

            val rentStart: String,
            val rentEnd: String,
            val conRentEnd: String,

            val price: Float,
            val rentType: Int,
            val paymentCycle: Int,
            val sginTime: String,
            val receType: Int,
            val paidType: Int,
            val paid: Float,
            val cycleType: Int,
            val fmCheck: Int
    )

    /**
     * The String? fields default to null and may be left out when constructing, while firstName
     * and the Int fields must be given.
     */
    data class FlatmateRes(
            val flatmateId: Int,
            val houseId: Int,
            val roomId: Int,
            val bizType: Int,
            val firstName: String,
            val photoUrl: String? = null,
            val mobilePhone: String? = null,
            val birthday: String? = null,
            val company: String? = null,
            val occupation: Int,
            val gender: Int,
            val country: Int,
            val newRecordKey: String? = null
    )

}
