/*
 * Builds the refund settlement form for a deposit or booking payment from a PaymentRefundResponse.
 * It adds a header, one editable cost row per PrListBean tagged "<id>_dispose", a total row, and
 * payment-detail fields that start hidden when the total is zero. The cost-row callbacks and the
 * helper methods below change the shared prList beans and the row elements, then call
 * changeTotalMoney to rewrite the total from the rows' current entered values. The total row's
 * valueChange listener hides or shows the payment fields and sets the handler lock. The helpers
 * look rows up by tag, so they only work after create has added those rows.
 */
package com.brarato.modules.billcenter.ui.form

import android.content.Context
import android.view.Gravity
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.formatNum
import com.brarato.ext.getAlert
import com.brarato.ext.RichText
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextCharSequenceElement
import com.brarato.form.model.TextElement
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.CostSettlementElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TextThreeElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.rule.CostSettlementRangeRule
import org.litepal.LitePal
import java.util.Date

/**
 * Builds the settlement form shown when refunding a deposit or a booking payment.
 */
object CreateBillRefundForm {

    /**
     * Public tag, so code outside this object can find the total row; most other tags are private.
     */
    const val ELEMENT_TOTAL_AMOUNT = "total_amount"

    private const val ELEMENT_APPLYUSERID = "applyUserId"
    private const val ELEMENT_PAYDATE = "payDate"
    private const val ELEMENT_DESCRIPTION = "description"
    const val ELEMENT_PROOFIMAGES = "proofImages"
    private const val ELEMENT_RECETYPE = "receType"

    /**
     * Fills the form in place; removeMethod receives a bean id when a deleted item is not a local
     * one (localTypeId other than 2).
     */
    fun create(
        form: Form,
        response: PaymentRefundResponse,
        isPaymentRefund: Boolean,
        removeMethod: (billId: Long) -> Unit,
    ) {
        form.create {

            // The account info row appears only for payment refunds; booking refunds skip it.
            if (isPaymentRefund) {
                + DividerElement.gap()
                + TextElement
                    .createInstance(null)
                    .setTitle("支付账户信息")
                    .setValue("查阅 >")
                    .setDecoration(false)
                    .onClick { showDialogAccountInfo(form.context, response) }
            }

            + DividerElement.gap()
            + TextElement
                .createInstance(null)
                .setDecoration(false)
                .setValue(response.paidDeposit.toString())
                .setTitle(if (isPaymentRefund) "已付押金(元)" else "已收定金(元)")

            + TxtElement.lightTitle(if (isPaymentRefund) "退租结算" else "退定结算")

            + TextThreeElement()
                .setMidText("收支")
                .setTitle("类别")
                .setValue("金额(元)")

            // The starting total counts an item with hasPay 1 as income and any other hasPay as
            // expense, for example 100 in and 30 out gives 70.
            var amount = 0.0
            (response.prList ?: arrayListOf()).let { prList ->
                prList.forEach { prListBean ->
                    if (prListBean.hasPay == 1) {
                        amount += prListBean.amount
                    } else {
                        amount -= prListBean.amount
                    }

                    + CostSettlementElement
                        .createInstance(
                            "${prListBean.id}_dispose",
                            prListBean
                        )
                        .setTitleImgId(R.drawable.icon_del_item)
                        .setValueImgId(
                            if (prListBean.hasPay == 1) R.drawable.money_add
                            else R.drawable.money_reduce
                        )
                        .setMidText(
                            if (prListBean.hasPay == 1) form.context.getString(R.string.pay_in)
                            else form.context.getString(R.string.pay_out)
                        )
                        .setClickable(false)
                        .setonMidClick {
                            // The middle picker switches the item between income and expense and
                            // then recalculates the total.
                            showMidPicker(form, prList, prListBean)
                        }
                        .setonTitleClick {
                            showTitlePicker(form, prList, prListBean)
                        }
                        .setonTitleDelClick {
                            // Deletion asks for confirmation first and may call removeMethod.
                            delItem(form, prList, prListBean, removeMethod)
                        }
                        .setEdtValue(prListBean.amount.toFloat())
                        .valueChange { e ->
                            val displayValue = e.value
                            // Writes the entered number back into the item's amount; an unreadable
                            // entry becomes 0.0 before the total is recalculated.
                            val value = (e as? CostSettlementElement)?.getEdtValue()
                            displayValue?.amount = value?.toDouble() ?: 0.0
                            changeTotalMoney(form, prList)
                        }
                        .setTitle(prListBean.typeName)
                        .addRule(
                            CostSettlementRangeRule(
                                0f,
                                form.context.getString(R.string.rule_cost_money)
                            )
                        )
                        .disable(prListBean.status == 1 || prListBean.relateId != null)
                }
            }
            // Rounds to two decimals, for example 70.456 becomes Math.round(7045.6) = 7046,
            // divided by 100 gives 70.46.
            amount = Math.round(amount * 100) / 100.0

            + DividerElement.gap()

            + TextCharSequenceElement.createInstance(ELEMENT_TOTAL_AMOUNT).apply {
                setTitle("总额(元)")
                setValue(
                    RichText(
                        amount.formatNum(),
                        "${" *该笔为".trim()}${if (amount > 0) "收款" else "付款"}总额".getAlert()
                    )
                )
                // The listener decides only from the first four characters of the displayed value,
                // so "0.00" hides the payment fields while "10.00" ("10.0") shows them.
                valueChange { e ->
                    val value = e.value
                    // A zero total needs no payment details
                    val hide = value?.subSequence(0, 4)?.toString() == "0.00"
                    form.getElementByTag(ELEMENT_PAYDATE)?.hidden(hide)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_RECETYPE)?.hidden(hide)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_PROOFIMAGES)?.hidden(hide)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_DESCRIPTION)?.hidden(hide)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_APPLYUSERID)?.hidden(hide)
                        ?.disable(
                            value?.subSequence(0, 4)?.toString()?.toDoubleOrNull().let {
                                if ((it ?: 0.0) > 0) {
                                    UserManager.getInstance().preference?.comm?.incomePerLock == 1
                                } else {
                                    UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                                }
                            }
                        )?.reload()
                }
            }
            + DateAndTimePickerElement
                .newInstance(ELEMENT_PAYDATE)
                .setValue(Date())
                .setTitle("实际支付时间")
                .setNoValueDisplayText("请选择")
                .hidden(amount == 0.0)
            + PickerElement
                .createInstance<IdentifiableModel>(tag = ELEMENT_RECETYPE)
                .also {
                    // billType 5 chooses which receive-type list is used; the default is the
                    // configured one, or the first option when none is configured.
                    val list = UserManager.receTypeList(response.billType == 5)
                    val defaultRaceType =
                        UserManager.getDefaultRaceType(response.billType == 5)
                            ?: list.firstOrNull()
                    it.setTitle("支付方式")
                    it.setOptions(list)
                    it.setOptionToString {
                        it.description
                    }
                    it.setValue(defaultRaceType)
                    // Sends only the chosen option's ID under the element tag.
                    it.setValueToServer { e ->
                        hashMapOf(
                            e.tag to e.value?.ID
                        )
                    }
                    it.hidden(amount == 0.0)
                }
            + EmployeeElement(tag = ELEMENT_APPLYUSERID)
                .also {
                    // A positive total uses the income lock setting and a zero or negative total
                    // uses the outcome lock, the same rule the total listener applies later.
                    val disable = if (amount > 0) {
                        UserManager.getInstance().preference?.comm?.incomePerLock == 1
                    } else {
                        UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                    }
                    it.setTitle("经办人")
                    it.setValue(UserManager.getInstance().defaultEmployee)
                    it.setNoValueDisplayText("请选择")
                    it.setValueToServer { element ->
                        hashMapOf(
                            element.tag to element.value?.employeeId
                        )
                    }
                    it.disable(disable)
                    it.hidden(amount == 0.0)
                }
            + ImageSelectorElement(tag = ELEMENT_PROOFIMAGES)
                .setTitle("凭证")
                .hidden(amount == 0.0)
            + TextAreaElement.createInstance(ELEMENT_DESCRIPTION)
                .setHint("备注(选填)")
                .hidden(amount == 0.0)
        }
    }

    /**
     * Shows the payee, account number and bank name in a dialog, with the "未填写" placeholder for
     * any blank value.
     */
    internal fun showDialogAccountInfo(context: Context, response: PaymentRefundResponse) {
        val payee = response.payee
            .let {
                if (it.isNullOrEmpty()) "未填写" else it
            }
        val accountNo = response.accountNo
            .let {
                if (it.isNullOrEmpty()) "未填写" else it
            }

        // Looks up the bank name in the local LitePal BankData table by bankId; if no row matches,
        // the name is null and the placeholder is shown.
        val bankData = LitePal
            .where("bankId = ?", response.bankId.toString())
            .findFirst(BankData::class.java)
            ?.name

        val msg = "收款人: $payee\n收款账号: $accountNo\n银行: ${
            bankData.let {
                if (it.isNullOrEmpty()) "未填写" else it
            }
        }"
        TipDialog(context)
            .negativeTxt(null)
            .show("支付账户信息", msg, Gravity.START, 5f.dp.toFloat())
    }

    /**
     * Runs only after the user confirms. It removes the row element, then the bean, then
     * recalculates the total, so the deleted row no longer counts.
     */
    internal fun delItem(
        form: Form,
        prList: MutableList<PaymentRefundResponse.PrListBean>,
        prListBean: PaymentRefundResponse.PrListBean,
        removeMethod: (billId: Long) -> Unit
    ) {
        TipDialog(
            form.context
        ).show("是否要删除该费用项") {
            form.deleteFormElement(form.getElementByTag("${prListBean.id}_dispose"))
            val iterator = prList.iterator()
            // An explicit iterator is used so iterator.remove is safe during the loop; every entry
            // equal to prListBean is removed, and removeMethod is called once per removal.
            for (x in iterator) {
                if (x == prListBean) {
                    iterator.remove()
                    if (prListBean.localTypeId != 2) {
                        removeMethod(prListBean.id)
                    }
                }
            }
            changeTotalMoney(form, prList)
        }
    }

    /**
     * Lists the bill cost types and preselects the item's current typeId; indexOfFirst gives -1
     * when that type is not in the list.
     */
    internal fun showTitlePicker(
        form: Form,
        prList: List<PaymentRefundResponse.PrListBean>,
        prListBean: PaymentRefundResponse.PrListBean
    ) {
        val findAll = UserManager.getBillCostList()
        SinglePicker(form.context, findAll.map { it.description }
            .toList()).apply {
            setSelection(findAll.indexOfFirst { it.ID == prListBean.typeId })
            show { index, _ ->
                val element =
                    form.getElementByTag("${prListBean.id}_dispose") as? CostSettlementElement
                element?.let {
                    it.setTitle(findAll[index].description)
                    it.reload()
                    // Keeps the bean and the element's item on the same typeId, and updates
                    // shareFlag from the new type.
                    prListBean.typeId = findAll[index].ID
                    prListBean.shareFlag = shareFlag(prListBean.typeId)
                    it.item.typeId = prListBean.typeId
                    changeTotalMoney(form, prList)
                }
            }
        }
    }

    /**
     * Index 0 marks the item as income (hasPay 1) and index 1 as expense (hasPay 2), updating both
     * the element's item and the bean before the total is recalculated.
     */
    internal fun showMidPicker(
        form: Form,
        prList: List<PaymentRefundResponse.PrListBean>,
        prListBean: PaymentRefundResponse.PrListBean
    ) {
        val element =
            form.getElementByTag("${prListBean.id}_dispose")
                    as?
            CostSettlementElement
        element?.let {
            val titles = listOf(
                form.context.getString(R.string.pay_in),
                form.context.getString(R.string.pay_out)
            )
            SinglePicker(form.context, titles).apply {
                // Preselects by comparing the row's current middle text with the two localized
                // labels.
                setSelection(titles.indexOf(element.getMidText()))
                show { index, item ->
                    it.setMidText(item)

                    when (index) {
                        0 -> {
                            it.setValueImgId(R.drawable.money_add)
                            // Sets the same value again so the row shows the new icon.
                            it.setValue(it.value)
                            it.item.hasPay = 1
                            prListBean.hasPay = 1
                        }
                        1 -> {
                            it.setValueImgId(R.drawable.money_reduce)
                            it.setValue(it.value)
                            it.item.hasPay = 2
                            prListBean.hasPay = 2
                        }
                    }
                    it.reload()

                    changeTotalMoney(form, prList)
                }
            }
        }
    }

    /**
     * Sums the rows' entered values rather than the bean amounts; a bean without a matching row is
     * skipped.
     */
    internal fun changeTotalMoney(
        form: Form,
        prList: List<PaymentRefundResponse.PrListBean>,
    ) {
        var amount = 0.0f
        prList.forEach {
            val element =
                form.getElementByTag("${it.id}_dispose")
                        as?
                        CostSettlementElement
            element?.let { costSettlementElement ->
                val displayValue: Float = costSettlementElement.getEdtValue()
                // Uses the same sign rule as create, for example 100.0 in and 30.25 out gives
                // 69.75.
                if (it.hasPay == 1) {
                    amount += displayValue
                } else {
                    amount -= displayValue
                }
            }
        }
        // Rounds the Float to two decimals the same way create rounds the Double total.
        amount = Math.round(amount * 100) / 100f

        val element =
            form.getElementByTag(ELEMENT_TOTAL_AMOUNT)
                    as?
                    TextCharSequenceElement

        // Replaces the total row's text and its income or payment label; a zero total gets the
        // payment label.
        element?.setValue(
            RichText(
                amount.formatNum(),
                (" *该笔为".trim() + (if (amount > 0) "收款" else "付款") + "总额").getAlert()
            )
        )
    }

    /**
     * Returns 1 when the configured shareFeeType collection contains typeId, and 0 otherwise,
     * including when no preference is loaded.
     */
    internal fun shareFlag(typeId: Int): Int {
        UserManager.getInstance().preference?.comm?.shareFeeType?.run {
            return if (contains(typeId)) 1 else 0
        }
        return 0
    }
}
