/*
 * Holds the permission codes for bill actions and turns a bill's numeric payment type into
 * yes-or-no answers about which actions to offer. Each check builds or picks a code from a bill
 * family prefix and an action suffix such as _P, _F, _T, _V, _E or _M, then passes it to
 * hasPermission together with this object. Collecting, voiding and cancelling use explicit
 * per-type tables. Editing and date changes index the prefix list by paymentType - 1. No method
 * here changes any state.
 */
package com.brarato.modules.billcenter

import com.brarato.ext.hasPermission

object BillPermission {
    const val FMBILL_M = "FMBILL_M"//房租账单改日期
    const val FMBILL_E = "FMBILL_E"//房租账单修改
    const val FMBILL_P = "FMBILL_P"//房租账单收发租
    const val FMBILL_V = "FMBILL_V"//作废退租账单
    const val FMBILL_T = "FMBILL_T"//撤销退租

    const val COSTBILL_M = "COSTBILL_M"//其他账单改日期
    const val COSTBILL_E = "COSTBILL_E"//其他账单修改
    const val COSTBILL_P = "COSTBILL_P"//其他账单收发租
    const val COSTBILL_V = "COSTBILL_V"//作废退租账单
    const val COSTBILL_T = "COSTBILL_T"//撤销退租

    const val COSTBILLI_M = "COSTBILLI_M"

    const val FMDBILL_M = "FMDBILL_M"//租客支出改日期
    const val FMDBILL_P = "FMDBILL_P"//租客支出收发租

    const val FMTDBILL_M = "FMTDBILL_M"//租客支出改日期
    const val FMTDBILL_E = "FMTDBILL_E"//租客支出修改
    const val FMTDBILL_P = "FMTDBILL_P"//租客支出收发租


    const val FMTBILL_M = "FMTBILL_M"//房租账单改日期
    const val FMTBILL_E = "FMTBILL_E"//房租账单修改
    const val FMTBILL_P = "FMTBILL_P"//房租账单收发租
    const val FMTBILL_V = "FMTBILL_V"//作废退租账单
    const val FMTBILL_T = "FMTBILL_T"//撤销退租

    const val FMJBILL_M = "FMJBILL_M"//加款账单改日期
    const val FMJBILL_E = "FMJBILL_E"//加款账单修改
    const val FMJBILL_P = "FMJBILL_P"//加款账单收发租
    const val FMJBILL_D = "FMJBILL_D"//加款账单删除
    const val FMJBILL_V = "FMJBILL_V"//作废退租账单
    const val FMJBILL_T = "FMJBILL_T"
    const val FMJBILL_F = "FMJBILL_F"//退款账单

    const val FMJBILLI_M = "FMJBILLI_M"//所有房源账单改日期


    const val FLTBILL_M = "FLTBILL_M"//房租账单改日期
    const val FLTBILL_E = "FLTBILL_E"//房租账单修改
    const val FLTBILL_P = "FLTBILL_P"//房租账单收发租

    const val FLJBILL_M = "FLJBILL_M"//加款账单改日期
    const val FLJBILL_E = "FLJBILL_E"//加款账单修改
    const val FLJBILL_P = "FLJBILL_P"//加款账单收发租
    const val FLJBILL_D = "FLJBILL_D"//加款账单删除
    const val FLJBILL_F = "FLJBILL_F"//退款账单

    const val FLJBILLI_M = "FLJBILLI_M"//所有房源账单改日期


    const val HJBILLI_M = "HJBILLI_M"//所有房源账单改日期

    const val HJBILL_E = "HJBILL_E"//合计修改
    const val HJBILL_P = "HJBILL_P"//合计付款
    const val HJBILL_T = "HJBILL_T"//合计退租
    const val HJBILL_D = "HJBILL_D"//合计删除
    const val HJBILL_M = "HJBILL_M"//合计改日期
    const val HJBILL_F = "HJBILL_F"//合计退款
    const val HJBILL_V = "HJBILL_V"//合计作废

    const val OJBILL_E = "OJBILL_E"//空置修改
    const val OJBILL_P = "OJBILL_P"//空置付款
    const val OJBILL_T = "OJBILL_T"//空置退租
    const val OJBILL_D = "OJBILL_D"//空置删除
    const val OJBILL_M = "OJBILL_M"//空置改日期
    const val OJBILL_F = "OJBILL_F"//空置退款
    const val OJBILL_V = "OJBILL_V"//空置作废


    const val FLDEBILL_M = "FLDEBILL_M"//租客支出改日期
    const val FLDEBILL_E = "FLDEBILL_E"//租客支出修改
    const val FLDEBILL_P = "FLDEBILL_P"//租客支出收发租

    const val FLBILL_M = "FLBILL_M"//房租账单改日期
    const val FLBILL_E = "FLBILL_E"//房租账单修改
    const val FLBILL_P = "FLBILL_P"//房租账单收发租


    const val OJBILLI_M = "OJBILLI_M"//所有房源账单改日期
    const val FLBILLI_M = "FLBILLI_M"//所有房源账单改日期
    const val FLBILLI_X = "FLBILLI_X"//所有房源账单查看

    const val FMDEBILL_M = "FMDEBILL_M"//租客支出改日期
    const val FMDEBILL_E = "FMDEBILL_E"//租客支出修改
    const val FMDEBILL_P = "FMDEBILL_P"//租客支出收发租

    const val FMBILLI_M = "FMBILLI_M"//所有房源账单改日期
    const val FMBILLI_X = "FMBILLI_X"//所有房源账单查看

    const val FMDEBILLI_M = "FMDEBILLI_M"//所有房源账单改日期
    const val FMDEBILLI_X = "FMDEBILLI_X"//所有房源账单查看

    const val FLDEBILLI_M = "FLDEBILLI_M"//所有房源账单改日期
    const val FLDEBILLI_X = "FLDEBILLI_X"//所有房源账单查看


    const val NOTICES_S = "NOTICES_S"//催一下权限
    const val NOTICES_R = "NOTICES_R"//催一下权限
    const val NOTICES_D = "NOTICES_D"//催一下权限

    /**
     * These are var with a private setter, so outside code can read them but not assign them.
     * Nothing in this object assigns them, so they keep their initial strings.
     */
    var NOTICEF_R = "NOTICEF_R"//催一下权限
        private set
    var NOTICEF_D = "NOTICEF_D"//催一下权限
        private set
    var NOTICEF_S = "NOTICEF_S"//催一下权限
        private set

    /**
     * Bill family prefixes indexed by paymentType - 1, so type 1 maps to FMBILL and type 13 to
     * FLDEBILL. canEdit and canChangeDate add _E or _M to the prefix. Example: paymentType 6 gives
     * list[5], FLBILL, and the code FLBILL_E. The order matches the type numbers used in
     * canOperate for every type from 1 to 13. A type above 13 makes list.get throw
     * IndexOutOfBoundsException, while null, 0 or a negative type stops at the guard and gives
     * false.
     */
    val list = listOf("FMBILL",
            "COSTBILL",
            "FMDBILL",
            "FMTBILL",
            "FMJBILL",
            "FLBILL",
            "FLTBILL",
            "FLJBILL",
            "HJBILL",
            "OJBILL", "FMTDBILL", "FMDEBILL", "FLDEBILL")


    /**
     * 收发租  租金 1   费用 2  过渡租客 7 合计 9 空置 10
     */
    fun canOperate(paymentType: Int?, leftPayment: Float?, hasPay: Int?): Boolean {
        // Each clause pairs one payment type with one permission code and a state test. Types 1,
        // 2, 3, 6, 12 and 13 need a nonzero leftPayment, and a null leftPayment also passes
        // because null != 0f is true. Types 5, 8, 9 and 10 split on hasPay: 1 needs the _P code, 2
        // needs the _F code, and any other value fails. Types 4, 7 and 11 need only the _P code.
        // Example: type 9 with hasPay 2 passes only when HJBILL_F is granted. A null paymentType
        // fails every clause.
        return (hasPermission(BillPermission, FMBILL_P) && paymentType != null && paymentType == 1 && leftPayment != 0f) ||
                (hasPermission(BillPermission, COSTBILL_P) && paymentType != null && paymentType == 2 && leftPayment != 0f) ||
                (hasPermission(BillPermission, FMDBILL_P) && paymentType != null && paymentType == 3 && leftPayment != 0f) ||
                (hasPermission(BillPermission, FMDEBILL_P) && paymentType != null && paymentType == 12 && leftPayment != 0f) ||
                (hasPermission(BillPermission, FMJBILL_P) && paymentType != null && paymentType == 5 && hasPay != null && hasPay == 1) ||
                (hasPermission(BillPermission, FLJBILL_P) && paymentType != null && paymentType == 8 && hasPay != null && hasPay == 1) ||
                (hasPermission(BillPermission, HJBILL_P) && paymentType != null && paymentType == 9 && hasPay != null && hasPay == 1) ||
                (hasPermission(BillPermission, OJBILL_P) && paymentType != null && paymentType == 10 && hasPay != null && hasPay == 1) ||
                (hasPermission(BillPermission, FLBILL_P) && paymentType != null && paymentType == 6 && leftPayment != 0f) ||
                (hasPermission(BillPermission, FLDEBILL_P) && paymentType != null && paymentType == 13 && leftPayment != 0f) ||
                (hasPermission(BillPermission, FMJBILL_F) && paymentType != null && paymentType == 5 && hasPay != null && hasPay == 2) ||
                (hasPermission(BillPermission, FLJBILL_F) && paymentType != null && paymentType == 8 && hasPay != null && hasPay == 2) ||
                (hasPermission(BillPermission, HJBILL_F) && paymentType != null && paymentType == 9 && hasPay != null && hasPay == 2) ||
                (hasPermission(BillPermission, OJBILL_F) && paymentType != null && paymentType == 10 && hasPay != null && hasPay == 2) ||
                (hasPermission(BillPermission, FMTBILL_P) && paymentType != null && paymentType == 4) ||
                (hasPermission(BillPermission, FLTBILL_P) && paymentType != null && paymentType == 7) ||
                (hasPermission(BillPermission, FMTDBILL_P) && paymentType != null && paymentType == 11)
    }

    /**
     * 作废菜单
     * 租金 1  费用 2
     */
    fun canVoid(paymentType: Int? = 0) = when (paymentType) {
        // Only types 1, 2, 4, 5, 9 and 10 can return true, each through its _T code. Null, the
        // default 0 and every other type give false.
        1 -> isGrant(FMBILL_T)
        2 -> isGrant(COSTBILL_T)
        4 -> isGrant(FMTBILL_T)
        5 -> isGrant(FMJBILL_T)
        9 -> isGrant(HJBILL_T)
        10 -> isGrant(OJBILL_T)
        else -> false
    }

    /**
     * 作废
     * 租金 1  费用 2
     */
    fun canCancel(paymentType: Int? = 0) = when (paymentType) {
        // Covers the same types as canVoid, but checks each one against its _V code, so the two
        // actions can be granted separately.
        1 -> isGrant(FMBILL_V)
        2 -> isGrant(COSTBILL_V)
        4 -> isGrant(FMTBILL_V)
        5 -> isGrant(FMJBILL_V)
        9 -> isGrant(HJBILL_V)
        10 -> isGrant(OJBILL_V)
        else -> false
    }

    /**
     * 租金 1  费用 2 调账 3  过渡租客 7 退租 4
     */
    fun canEdit(paymentType: Int? = 0) =
            paymentType != null && paymentType > 0 && hasPermission(BillPermission, "${list[paymentType - 1]}_E")

    /**
     * 租金 1  费用 2
     */
    fun canChangeDate(paymentType: Int? = 0) =
            paymentType != null && paymentType > 0 && hasPermission(BillPermission, "${list[paymentType - 1]}_M")

    /**
     * Shorthand that canVoid and canCancel use to check one code against this object.
     */
    private fun isGrant(permission: String) = hasPermission(BillPermission, permission)

    /**
     * Only NOTICES_S is checked here; the other NOTICE codes play no part in this result.
     */
    fun canPrompt() = hasPermission(BillPermission, NOTICES_S)


}
