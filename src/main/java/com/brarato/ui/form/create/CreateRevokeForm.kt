/*
 * Builds the settlement form for a revoke and installs it with one replaceElements call at the
 * end. Existing refunds from the response become locked rows whose bill type comes from the user's
 * preferences, and their signed amounts add up to refundMoney. That total decides which lock
 * preference can disable the handler picker. A settlement-mode picker, shown only when the user
 * holds a permission for it, retitles the payDate element when its value changes.
 */
package com.brarato.ui.form.create

import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.Refund
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.RefundElement
import com.brarato.ui.form.RefundTitleElement
import com.brarato.ui.form.TxtElement

import java.util.Date

class CreateRevokeForm {
    companion object {

        /**
         * A null r or an empty prList adds no locked rows, and refundMoney stays 0.0.
         */
        fun create(form: Form, r: RefundResponse?) {
            val ebs: MutableList<Element<*>> = mutableListOf()

            val userManager = UserManager.getInstance()
            val bills: List<PreferencesResponse.BillListBean>? = userManager.preference?.billList

            ebs.add(TxtElement.lightTitle("结算清单"))
            ebs.add(RefundTitleElement.newInstance())

            var refundMoney = 0.0
            var prList: List<Refund>? = null
            // isNullOrEmpty on a null r is true, so the !! below is only reached with a non-empty
            // list.
            if (r?.prList.isNullOrEmpty().not()) {
                prList = r?.prList!!
                // tags are numbered only over the refunds that are shown
                var index = 0
                prList.forEach { refund ->
                    if (refund.typeId != null && bills != null) {
                        // This is null when no bill has a matching id, and the row is still shown.
                        refund.type = getTypeById(refund.typeId!!, bills)
                        // The locked rows use the refund_d prefix, so they never share a tag with
                        // the adder's refund_<index> rows. For example, if the second of three
                        // refunds has no typeId, the tags are refund_d0 and refund_d1.
                        val e = RefundElement.newInstance("refund_d$index")
                            .setCanDelete(false)
                            .setValue(refund)
                            .disable(true)
                        index++
                        ebs.add(e)
                        // A null amount adds nothing. For example, a paid 100 and an unpaid 30
                        // give a total of 70.
                        val money = refund.amount
                        money?.let {
                            // paid items add to the total, unpaid ones subtract
                            if (refund.hasPay == 1) {
                                refundMoney += money
                            } else {
                                refundMoney += (-money)
                            }
                        }
                    }
                }
            }

            // Editable refund rows are added by the user under the prList tag, and AddElement
            // supplies the index.
            ebs.add(AddElement.createElement("prList", AddElement.Adder { index ->
                RefundElement.newInstance("refund_$index")
            }, null))

            ebs.add(DividerElement.gap())

            // Mode 1 and mode 2 each need their own permission. Without either, no picker is added
            // and payDate keeps the actual-payment title.
            val receivable = ArrayList<Int>()
            if (UserManager.getInstance().hasPermission("FMCONINFOY_D")) {
                receivable.add(1)
            }
            if (UserManager.getInstance().hasPermission("FMCONINFOY_T")) {
                receivable.add(2)
            }

            if (receivable.isNotEmpty()) {
                ebs.add(
                    PickerElement.createInstance<Int>("ifNowPay")
                        .setOptions(receivable)
                        .setOptionToString { if (it == 2) "预约结算" else "立即结算" }
                        .valueChange {
                            // payDate is looked up when the value changes, after replaceElements
                            // has installed it. If no element under that tag is a
                            // DateAndTimePickerElement, nothing happens.
                            val element = form.getElementByTag("payDate")
                            if (element is DateAndTimePickerElement) {
                                element.setTitle(
                                    if (it.value == 2) {
                                        "预约支付时间"
                                    } else {
                                        "实际支付时间"
                                    }
                                )
                                element.reload()
                            }
                        }
                        .setTitle("结算时间")
                        .setValue(receivable[0])
                )
            }

            // The initial title follows the picker's default option, receivable[0], so the picker
            // and payDate agree before any change. The date starts at the current time.
            ebs.add(
                DateAndTimePickerElement.newInstance("payDate")
                    .setTitle(
                        if (receivable.isNotEmpty() && receivable[0] == 2)
                            "预约支付时间"
                        else
                            "实际支付时间"
                    )
                    .setValue(Date())
            )

            // t must not be empty, because t[0] is preselected below. Every option also needs a
            // non-null description for the label.
            val t = UserManager.receTypeList(false)

            ebs.add(
                PickerElement.createInstance<IdentifiableModel>("receType")
                    .setOptions(t)
                    .setOptionToString { bi -> bi.description!! }
                    .setTitle("支付方式")
                    .setValueToServer {
                        // Only the selected option's ID is sent under the element's tag.
                        hashMapOf(Pair(it.tag, it.value?.ID))
                    }
                    .setValue(t[0])
                    .setNoValueDisplayText("请选择")
            )

            // A positive refundMoney checks incomePerLock, and zero or a negative total checks
            // outcomePerLock. For example, a total of 70 locks the picker when incomePerLock is 1.
            // Missing preferences leave it enabled.
            ebs.add(
                EmployeeElement("applyUserId")
                    .setValue(UserManager.getInstance().defaultEmployee)
                    .setNoValueDisplayText("请选择")
                    .setValueToServer { element ->
                        hashMapOf(Pair(element.tag, element.value?.employeeId))
                    }
                    .setTitle("经办人")
                    .disable(
                        if (refundMoney > 0) UserManager.getInstance().preference?.comm?.incomePerLock == 1
                        else UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                    )
            )

            ebs.add(ImageSelectorElement("proofImages").setTitle("凭证"))

            ebs.add(DividerElement.gap())

            ebs.add(TextAreaElement.createInstance("description")
                .setHint("选填")
                .setTitle("备注"))

            form.replaceElements(ebs)
        }

        private fun getTypeById(
            typeId: Int,
            bills: List<PreferencesResponse.BillListBean>
        ): IdentifiableModel? {
            // Returns the first bill whose id equals typeId, or null when none matches.
            return bills.asSequence().filter {
                it.id == typeId
            }.elementAtOrNull(0)
        }
    }
}
