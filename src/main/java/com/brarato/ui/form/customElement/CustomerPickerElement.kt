/*
 * Builds configured form picker elements: each factory in the companion object creates one element
 * and sets its options, how options are shown, its starting value, its title and, for some, how
 * the selection becomes a map sent to the server. The factories share only the key constants and
 * UserManager, so they can be called in any order. Default employee and lock state are read from
 * UserManager at call time.
 */
package com.brarato.ui.form.customElement

import com.brarato.common.UserManager
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.Employee

import org.litepal.LitePal
import org.litepal.extension.findAll

class CustomerPickerElement {
    companion object {
        /**
         * Each constant is the key handed to exactly one factory below.
         */
        private const val ELEMENT_RENT_CONTYPE = "rentConType"
        private const val ELEMENT_DECORATE_FLAG = "decorateFlag"
        private const val ELEMENT_EMPLOYEE = "applyUserId"
        private const val ELEMENT_RECE_TYPE = "receType"
        private const val ELEMENT_BANKID = "bankId"

        fun createRentConType(): Element<Int> {
            // The stored value is the integer code itself; the label lambda only changes what is
            // displayed.
            return PickerElement.createInstance<Int>(ELEMENT_RENT_CONTYPE)
                .setOptions(
                    listOf(
                        1,
                        5,
                        10,
                        17,
                        20
                    )
                )
                .setOptionToString {
                    // Any code without its own branch, such as a value set from elsewhere, shows
                    // the else label.
                    when (it) {
                        1 -> "到期"
                        5 -> "违约"
                        10 -> "转租"
                        15, 17 -> "换房"
                        20 -> "协议退租"
                        else -> "未知"
                    }
                }
                .setTitle("退租原因")
        }

        fun createDecorateFlag(): Element<Int> {
            return PickerElement.createInstance<Int>(ELEMENT_DECORATE_FLAG)
                .setOptions(
                    listOf(
                        1,
                        2,
                        3
                    )
                )
                .setOptionToString {
                    when (it) {
                        1 -> "未知"
                        2 -> "未知"
                        3 -> "未知"
                        else -> "未知"
                    }

                }
                .setTitle("退租后状态")
        }

        /**
         * isIncome picks the preference flag that locks the picker: incomePerLock == 1 when true,
         * outcomePerLock == 1 otherwise. If preference or comm is null, the comparison is false
         * and the picker stays enabled.
         */
        fun createApplyUserId(isIncome: Boolean): Element<Employee> {
            return EmployeeElement(ELEMENT_EMPLOYEE)
                .setValue(UserManager.getInstance().defaultEmployee)
                .setNoValueDisplayText("请选择")
                .setValueToServer {
                    // Sends the selected employee's employeeId under the element's tag, or null
                    // when none is selected.
                    hashMapOf(it.tag to it.value?.employeeId)
                }
                .setTitle("经办人")
                .disable(
                    if (isIncome)
                        UserManager.getInstance().preference?.comm?.incomePerLock == 1
                    else UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                )
        }

        fun createBankId(): Element<BankData> {
            // Options are all BankData rows in the local LitePal database, read once here, so
            // banks saved later appear only after the element is rebuilt.
            return PickerElement.createInstance<BankData>(ELEMENT_BANKID)
                .setOptions(LitePal.findAll<BankData>())
                .setOptionToString { it.name }
                .setValue(null)
                .setValueToServer {
                    // The element starts with no value, so this sends null until a bank is chosen.
                    hashMapOf(it.tag to it.value?.bankId)
                }
                .setNoValueDisplayText("请选择")
                .setTitle("开户行")
        }

        /**
         * The list must not be empty: its first entry becomes the default value, and an empty list
         * throws IndexOutOfBoundsException.
         */
        fun createReceType(receTypeList: List<IdentifiableModel>): Element<IdentifiableModel> =
            PickerElement.createInstance<IdentifiableModel>(ELEMENT_RECE_TYPE)
                .setOptions(receTypeList)
                .setOptionToString { it.description }
                .setValue(receTypeList[0])
                .setTitle("支付方式")
                .setValueToServer {
                    // The server gets the chosen item's ID, not its description.
                    hashMapOf(it.tag to it.value?.ID)
                }


    }
}
