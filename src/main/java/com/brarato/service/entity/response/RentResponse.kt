/*
 * Holds a rent record with its list of payment items, and the rules for whether each item may be
 * edited, deleted or accepted against an end date. An item with a relateId cannot be modified, and
 * if it also has payType 3 it counts as a deposit and cannot be deleted. Items are Serializable
 * and Cloneable so they can be passed around and copied before a change.
 */
package com.brarato.service.entity.response

import com.brarato.ext.toDate
import java.io.Serializable
import java.util.Date

class RentResponse {
    var address: String? = null
    var bankId: Int = 0
    var firstName: String? = null
    var paidDeposit: Double = 0.toDouble()
    var unPayed: Int = 0
    var rentEnd: String? = null
    var prList: List<PrListBean> = arrayListOf()
    var rentConType: Int = 0
    var decorateFlag: Int = 2
    var payee: Any? = null
    var rentStart: String? = null
    var conRentEnd: String? = null
    var unPaidPayment: Double = 0.toDouble()
    var unrentId: Int? = null
    var unPaidPaymentCount: Int = 0
    var billType: Int = 0
    var remark: String? = null
    var paymentId: Int = 0
    var accountNo: Any? = null

    class PrListBean : Serializable, Cloneable {
        var id: Any? = null
        var companyId: Int = 0
        var contractId: Int = 0
        var paymentId: Int = 0
        var bizType: Int = 0
        var billType: Int = 0
        var status: Int = 0
        var typeId: Int = 0
        var amount: Double = 0.0
        var leftPayment: Double = 0.0
        var recePayment: Double = 0.0
        var hasPay: Int = 0
        var paySource: Int = 0
        var subTypeId: Int = 0
        var costId: Int = 0
        var cycle: Int = 0
        var rentEnd: String? = null
        var rentStart: String? = null
        var payDay: Int = 0
        var payMonth: Int = 0
        var unitFee: Double = 0.0
        var description: Any? = null
        var createUserId: Int = 0
        var updateUserId: Any? = null
        var finishTime: Long? = null
        var createTime: Long? = null
        var updateTime: Long? = null
        var remark: String? = null
        var typeName: String? = null
        var payTime: Any? = null
        var parentSignId: Any? = null
        var payType: Int = 0
        var costStr: Any? = null
        var actionDesc: Any? = null
        var operType: Any? = null
        var deducPayment: Any? = null
        var dingJinPayment: Any? = null
        var paidPayment: Any? = null
        var payed: Any? = null
        var itemList: List<*>? = null
        var isAdd: Boolean = false
        var preAmount: Double = 0.0
        var position: Int = 0
        var isDel: Boolean = false
        var relateId: Int? = null
        var shareFlag: Int? = null
        var defPaymentCon: String? = null
        var defPaymentList: List<DefPayment>? = null

        /** A shallow copy, so a submission can change its amount and leave the edited item as it is. */
        public override fun clone(): PrListBean = super.clone() as PrListBean

        fun canModify(): Boolean = relateId == null

        /**
         * Amount editing depends only on defPaymentCon, so it is checked apart from canModify,
         * which looks at relateId.
         */
        fun canAmountModify(): Boolean = defPaymentCon == null

        fun canDelete(): Boolean = !isDeposit

        /**
         * A deposit needs both a relateId and payType 3; a related item with another payType can
         * still be deleted.
         */
        val isDeposit: Boolean
            get() = relateId != null && payType == 3

        /**
         * Returns empty text when either date is null or empty, so a half range is never shown.
         */
        val duration: String
            get() = if (this.rentStart.isNullOrEmpty() || this.rentEnd.isNullOrEmpty()) "" else "${this.rentStart} 至 ${this.rentEnd}"

        // Invalid only when actEnd lies before rentEnd
        fun isValidDate(actEnd: Date?): Boolean {
            // A set relateId, a shareFlag of 0 or an empty rentEnd each pass without comparing
            // dates.
            return if (this.relateId != null) true
            else if (shareFlag != null && shareFlag == 0) true
            else if (this.rentEnd.isNullOrEmpty()) true
            else
                actEnd?.compareTo(toDate(this.rentEnd!!, "yyyy-MM-dd")).let {
                    // A null actEnd leaves the chain null and counts as valid; otherwise compareTo
                    // gives 0 when actEnd equals rentEnd, which passes, and a negative value when
                    // it is earlier, which fails.
                    if (it == null) true
                    else it >= 0
                }
        }
    }
}
