/*
 * Holds the view state of one bill row: its payment, the selection and editability flags, and a
 * deposit flag. The merged-row constructor also fills isMerged, item1, item2 and scattType, which
 * stay null when either of the other constructors is used.
 */
package com.brarato.modules.contract_tenant.bean

class BillViewBean {

    var isSelected: Boolean = false
    var isEditable: Boolean = true

    var payment: PaymentResponse? = null
    var hasDeposit: Boolean = false

    var isMerged: Boolean? = null
    var item1: PaymentResponse? = null
    var item2: PaymentResponse? = null
    var scattType: Int? = null

    constructor()

    constructor(payment: PaymentResponse, hasDeposit: Boolean) {
        this.payment = payment
        this.hasDeposit = hasDeposit
    }

    constructor(isMerged: Boolean,
                payment: PaymentResponse,
                item1: PaymentResponse?,
                item2: PaymentResponse?,
                scattType: Int?,
                hasDeposit: Boolean
    ) {
        this.isMerged = isMerged
        this.payment = payment
        this.item1 = item1
        this.item2 = item2
        this.scattType = scattType
        this.hasDeposit = hasDeposit

    }

}
