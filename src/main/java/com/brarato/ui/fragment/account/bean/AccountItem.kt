/*
 * Holds one account item and converts it between three shapes: the map loaded into the form, the
 * map the form returns, and a flat Server object whose own map drops null fields.
 */
package com.brarato.ui.fragment.account.bean

import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.service.entity.litepal.IdentifiableModel

import java.io.Serializable

class AccountItem : Serializable {

    var type: IdentifiableModel? = null
    var hasPay: Int = 1
    private var unitFee: Float? = null
    var amount: Float? = null
    var rentDate: DoubleDate? = null
    var description: String? = null

    /**
     * Only non-null fields are added, while hasPay always is; for a new item with amount 12.5 the
     * result is {"hasPay" to 1, "amount" to 12.5}.
     */
    fun toFormValue(): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        type?.let {
            map["typeId"] = it
        }
        map["hasPay"] = hasPay
        unitFee?.let {
            map["unitFee"] = it
        }
        amount?.let {
            map["amount"] = it
        }
        // The date range is stored whole under "RENT", whereas formValueToAccountItem reads its
        // two ends from separate "rentStart" and "rentEnd" strings.
        rentDate?.let {
            map["RENT"] = it
        }
        description?.let {
            map["description"] = it
        }

        return map
    }

    /**
     * A missing or null key leaves that field unchanged, except rentDate, which is always
     * replaced; a value of the wrong type makes its cast throw ClassCastException.
     */
    fun formValueToAccountItem(formValue: Map<String, Any?>) {
        formValue["typeId"]?.let {
            type = it as IdentifiableModel
        }
        formValue["hasPay"]?.let {
            hasPay = it as Int
        }
        formValue["unitFee"]?.let {
            unitFee = it as Float
        }
        formValue["amount"]?.let {
            amount = it as Float
        }
        // A new DoubleDate is built on every call, so an end absent from the form is left
        // unassigned and any earlier range is discarded.
        rentDate = DoubleDate().apply {
            formValue["rentStart"]?.let {
                startDate = (it as String).toDate()
            }
        }.apply {
            formValue["rentEnd"]?.let {
                endDate = (it as String).toDate()
            }
        }
        formValue["description"]?.let {
            description = it as String
        }

    }

    /**
     * Flattens the type to its ID and each date to its formatted string, passing null through
     * wherever a part is missing.
     */
    fun toServer() = AccountItem.Server(
            type?.ID,
            hasPay,
            unitFee,
            amount,
            rentDate?.startDate?.format(),
            rentDate?.endDate?.format(),
            description)

    class Server(
            var typeId: Int?,
            var hasPay: Int,
            private var unitFee: Float?,
            var amount: Float?,
            var rentStart: String?,
            var rentEnd: String?,
            var description: String?) {

        // Like toFormValue, this leaves out null fields but always includes hasPay.
        fun toServerValue(): Map<String, Any> {
            val map = hashMapOf<String, Any>()
            typeId?.let {
                map["typeId"] = it
            }
            map["hasPay"] = hasPay
            unitFee?.let {
                map["unitFee"] = it
            }
            amount?.let {
                map["amount"] = it
            }
            rentStart?.let {
                map["rentStart"] = it
            }
            rentEnd?.let {
                map["rentEnd"] = it
            }
            description?.let {
                map["description"] = it
            }
            return map
        }
    }
}
