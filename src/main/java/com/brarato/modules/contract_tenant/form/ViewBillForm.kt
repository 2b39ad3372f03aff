/*
 * Builds a form for recording payments already received on a tenant contract. create() adds
 * elements to a list in a fixed order and hands the whole list to the Form in one replaceElements
 * call. The switcher and the ViewBillElement are kept in fields so that the switcher's change
 * handler and the hidden conditions of later elements can read them. Because of this, billType()
 * must run before billList(), payType() and payCertificate(). Which elements show depends on
 * contractParam.action and contract fields, tested through isRenew, isReserve and isYFX.
 */
package com.brarato.modules.contract_tenant.form

import androidx.recyclerview.widget.RecyclerView

import com.brarato.common.UserManager
import com.brarato.ext.formatNum
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Condition
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.ScattCon
import com.brarato.modules.contract_tenant.element.ViewBillElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TxtElement

import io.reactivex.functions.Consumer

class ViewBillForm(
    recyclerView: RecyclerView,
    private val contractParam: ContractParam,
    private val onRefresh: (ScattCon) -> Unit,
) {
    val form: Form = Form(recyclerView.context, recyclerView)

    private val list = ArrayList<Element<*>>()

    /**
     * Read once when the form is constructed, so a permission change afterwards does not affect
     * this form.
     */
    private val hasPermission = UserManager.getInstance().hasPermission("FMBILL_P")

    /**
     * Stays null until billType() runs from create(), and is non-null after that.
     */
    private var switchElement: SwitcherElement<Pair<Int, String>>? = null

    val payTypeElement get() = switchElement

    /**是否续租*/
    private fun isRenew(): Boolean {
        // A contract counts as a renewal when action is 2, or when tagId is 5 and parentId is
        // positive.
        return contractParam.action == 2
                || (contractParam.contract.tagId == 5 && contractParam.contract.parentId > 0)
    }

    private fun isReserve(): Boolean {
        // Action 4 counts as a reservation only when conType is 25; actions 3 and 5 always count.
        return contractParam.action == 3
                || contractParam.action == 5
                || (contractParam.action == 4 && contractParam.contract.conType == 25)
    }

    private fun isYFX(): Boolean {
        // A null bookingId is treated as 0, so action 4 without a booking does not qualify.
        val conChangeYfx =
            contractParam.action == 4 && (contractParam.contract.bookingId
                ?: 0) > 0 && contractParam.contract.conType == 25
        return contractParam.action == 5 || conChangeYfx
    }

    var viewBillElement: ViewBillElement? = null
        private set

    fun create() {
        if (isYFX()) {
            val paid = contractParam.contract.paid ?: 0f
            // A null paid amount becomes 0f, and the tip is hidden in that case.
            list.add(TipElement().setTitle("租客已付定金 ${formatNum(paid)} 元至平台账户，合同生效后，该笔定金将转入贵司账户。").hidden(paid == 0f))
        }
        list.add(billType())
        if (!hasPermission) {
            // This title row is added only when the permission is missing, which is also when the
            // switcher is hidden.
            list.add(TxtElement.lightTitle(""))
        }
        list.add(payNumber())
        list.add(billList())
        list.add(payType())
        list.add(payCertificate())
        list.add(DividerElement.bottom())
        form.replaceElements(list)
    }

    private fun billType(): Element<*> {
        /**按账单勾选*/
        val type1 = Pair(3, "按账单勾选")

        /**已收款总额*/
        val type2 = Pair(1, "已收款总额")
        switchElement = SwitcherElement<Pair<Int, String>>("paidType")
        // The default value is type1, whose first value is 3, so the bill list starts in
        // check-bills mode.
        switchElement!!.setOptions(type1, type2)
            .setOptionToString { pair -> pair.second }
            .setValue(type1)
            .setTitle("已收款类型")
            .setValueToServer { element -> hashMapOf(element.tag to (element.value?.first ?: 3)) }
            .valueChange(Consumer {
                // Switching to total mode (first value 1) makes the bill list read-only and
                // retitles it as bill details.
                viewBillElement?.setEditable(it.value?.first == 3)
                viewBillElement?.setTitle(if (it.value?.first == 3) "勾选已收款账单" else "账单明细")
                viewBillElement?.reload()
            })
            .setDecoration(false)
            .hidden(!(hasPermission && !isReserve() && !isRenew()))
        return switchElement!!
    }

    /**已收款总额，按账单勾选时隐藏*/
    private fun payNumber(): Element<*> {
        val element = EditElement.eFloat("paid").setHint("请输入")
            .hidden(Condition { switchElement?.value?.first == 3 }, "paidType")
            .setTitle("已收款总额")
            .setDecoration(false)
        return element
    }

    private fun billList(): Element<*> {
        val showShouldPay = contractParam.contract.rentType == 1
        // This reads switchElement, so it relies on billType() having run first.
        viewBillElement = ViewBillElement("billList", isReserve() || isRenew(), showShouldPay, onRefresh)
        viewBillElement?.setTitle(if (switchElement?.value?.first == 3) "勾选已收款账单" else "账单明细")
        // Renewals and reservations always use the details title, whatever mode the switcher is
        // in.
        if (isRenew() || isReserve()) {
            viewBillElement?.setTitle("账单明细")
        }
        return viewBillElement!!
    }

    private fun payType(): Element<*> {
        val list = UserManager.receTypeList(false)
        // The first receipt type is used as the default value.
        return PickerElement.createInstance<IdentifiableModel>("receType").setOptions(list)
            .setOptionToString { it.description }
            .setTitle("收款类型")
            .setValueToServer { element -> hashMapOf(element.tag to (element.value?.ID ?: 0)) }
            .setValue(list[0])
            .hidden(
                Condition {
                    // In check-bills mode this is hidden until a bill is selected (first value
                    // null or 0); in total mode it is always shown.
                    val first = viewBillElement?.value?.first
                    (first == null || first == 0) && switchElement?.value?.first == 3
                },
                "billList",
                "paidType"
            )
    }

    private fun payCertificate(): Element<*> {
        return ImageSelectorElement("proofImages").setTitle("收款凭证")
            .hidden(
                Condition {
                    // This uses the same visibility rule as payType() and re-evaluates on the same
                    // two tags.
                    val first = viewBillElement?.value?.first
                    (first == null || first == 0) && switchElement?.value?.first == 3
                },
                "billList",
                "paidType"
            )
    }
}
