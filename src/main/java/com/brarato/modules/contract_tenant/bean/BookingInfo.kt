/*
 * Holds a booking record, the type getBookingInfo returns, and turns it into a ContractParam so a
 * contract can be prepared from the booking. convertToContractParams copies the room, address,
 * rent and payment fields into a ContractInfo and the guest identity fields into a FlatMateInfo,
 * then attaches both to one ContractParam.
 */
package com.brarato.modules.contract_tenant.bean

data class BookingInfo(val bizType: Int,
                       val bookingId: Int,
                       val buildingId: Int,
                       val depositType: Int,
                       val firstName: String,
                       val fullAddress: String,
                       val gender: Int,
                       val houseId: Int,
                       val idNum: String,
                       val idNumType: Int,
                       val mobilePhone: String,
                       val paid: Float,
                       val paymentCycle: Int,
                       val price: Float,
                       val rentEnd: String,
                       val rentStart: String,
                       val reserveTime: String,
                       val roomId: Int,
                       val status: Int
) {
    /**
     * Builds a new ContractParam on every call and leaves this booking unchanged; action,
     * contractType and paidType get fixed codes whatever the booking holds, and rentEnd is copied
     * into conRentEnd.
     */
    fun convertToContractParams(): ContractParam {
        return ContractParam().let { param ->
            param.action = 5
            param.contractType = 1
            val info = ContractInfo()
            val info1 = FlatMateInfo()
            info.bizType = bizType
            info.houseId = houseId
            info.roomId = roomId
            info.buildingId = buildingId
            info.addressFull = fullAddress

            info.paymentCycle = paymentCycle
            // 押金（月数）
            info.depositType = depositType
            // 已付款
            info.paid = paid
            info.paidType = 2
            // The deposit two lines below is price times depositType months, in Float: a price of
            // 2000.0 with depositType 2 gives 4000.0, and a depositType of 0 gives 0.0.
            info.price = price
            //  押金（元）
            info.deposit = price * depositType
            info.rentStart = rentStart
            info.conRentEnd = rentEnd
            info.reserveTime = reserveTime
            info.bookingId = bookingId

            // Only the name, phone, gender and ID fields carry over to the tenant record; every
            // other FlatMateInfo field stays as constructed.
            info1.firstName = firstName
            info1.mobilePhone = mobilePhone
            //住客性别
            info1.gender = gender
            info1.idNum = idNum
            info1.idNumType = idNumType
            param.contract = info
            param.flatmate = info1
            param
        }
    }
}
