/*
 * Holds one meter record as a data class, where the constructor fields drive equals, hashCode,
 * toString and copy. The three body properties hold editing state outside those, and clone copies
 * every field.
 */
package com.brarato.modules.meter.service.entity

data class MeterRecorderInfo(var address1: String, var address2: String, var addressFull: String,var bizType:Int,
                             var building: String?, var cell: String?, var commonType: Int, var contractId: Int = 0,
                             var costHouseId: Int, var costTypeId: Int, var currDate: String?, var currScale: Float = 0F,
                             var deliveryStatus: Int, var ename: String, var estateId: Int, var estateName: String,
                             var flamateName: String?, var flatmateId: Int, var houseId: Int, var inteligentFlag: Int,
                             var meterId: Int, var prePayment: Int, var room: String, var roomId: Int,
                             var serialNum: String?, var type: Int, var deviceType: Int, var unitPrice: Float,
                             val existCurrentMonth:Int, val floor:String):Cloneable{
    var parameter: Int = 0// 参数
    /**
     * Body properties are left out of equals and copy, so copy() resets these to their defaults
     * while clone() keeps them.
     */
    var inputScale:Float = 0F //用户输入的当前读数
    var isChanged:Boolean = false //用户是否编辑

    /**
     * Object.clone works here only because the class implements Cloneable.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        //实现的是浅克隆
        return super.clone()
    }
}
