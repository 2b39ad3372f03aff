/*
 * Builds the move-out settlement form for a rent bill into the given Form. It covers move-out
 * details, the refund and deduction rows, a computed total, an optional settle-now-or-book picker,
 * the pay date, the payment method, the payee account fields, proof images and a note. The total
 * row and the picker drive visibility: hideBank and hideProof conditions re-run when either tag
 * changes, and the picker's change handler retitles the pay date. The object keeps its two
 * callbacks in shared singleton fields, so every form built here calls whichever callbacks were
 * set last.
 */
package com.brarato.modules.billcenter.ui.form

import com.brarato.base.utils.NumberUtils
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextPickerElement
import com.brarato.form.model.helpers.Condition
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.service.entity.response.RentResponse
import com.brarato.service.permission.ContractPermission
import com.brarato.ui.form.CustomTextElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TitleElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.customElement.CustomerPickerElement
import java.math.BigDecimal
import java.util.Date
import kotlin.math.absoluteValue

object CreateBillRentForm {

    const val ELEMENT_EMPLOYEE = "applyUserId"
    const val ELEMENT_TOTAL_IN = "IN_TOTAL"
    const val ELEMENT_TOTAL_OUT = "OUT_TOTAL"
    const val ELEMENT_PROOFIMAGES = "proofImages"
    const val ELEMENT_TOTAL_AMOUNT = "total_amount"

    private const val ELEMENT_BANK_SUB = "bankSub"
    private const val ELEMENT_DESCRIPTION = "description"
    private const val ELEMENT_IFNOWPAY = "ifNowPay"
    private const val ELEMENT_INCOME_NAME = "payee"
    private const val ELEMENT_INCOME_ACCOUNT = "accountNo"
    private const val ELEMENT_RECE_TYPE = "receType"
    private const val ELEMENT_PAY_DATE = "payDate"
    private const val ELEMENT_RENT_END = "rentEnd"

    /**
     * Null until the setters run; each use goes through a safe call, so events fired before setup
     * are dropped silently.
     */
    private var infoRefreshMethod: ((String) -> Unit)? = null
    private var infoModifyMethod: ((String, Int) -> Unit)? = null

    fun setOnInfoRefresh(method: (String) -> Unit) {
        infoRefreshMethod = method
    }

    fun setOnInfoModify(method: (String, Int) -> Unit) {
        infoModifyMethod = method
    }

    /**
     * amountOut is shown negated and amountIn positive, and the total is amountIn minus amountOut,
     * so a positive total means collecting and a negative one means paying out.
     */
    fun create(
        form: Form,
        detail: RentResponse,
        amountIn: Double,
        amountOut: Double,
        paymentType: RentFromWhereEnum
    ) {
        form.create {


            // The options of the settlement picker; when this list is empty the picker is omitted,
            // and the pay-date title and both hide conditions fall back to their no-picker cases.
            val payNowList = ContractPermission.payNowOrBookPayPermission(detail.billType)

            add(TxtElement.lightTitle("退租信息"))

            add(CustomerPickerElement.createRentConType()
                .setValue(
                    when {
                        // A contract type of 0 and the RENT_CHECK entry point both force the
                        // initial value to 1; the field is locked for CHECK or when the type is
                        // 15.
                        detail.rentConType == 0 -> 1
                        paymentType == RentFromWhereEnum.RENT_CHECK -> 1
                        else -> detail.rentConType
                    }
                )
                .disable(
                    paymentType == RentFromWhereEnum.CHECK
                            || detail.rentConType == 15
                )
            )
            // The decorate-flag picker exists only for RENT_CHECK on bills of type 1.
            if (paymentType == RentFromWhereEnum.RENT_CHECK && detail.billType == 1) {
                add(
                    CustomerPickerElement.createDecorateFlag().setValue(detail.decorateFlag)
                )
            }
            add(
                DatePickerElement.createInstance(ELEMENT_RENT_END)
                    .setValue(detail.rentEnd?.toDate("yyyy-MM-dd"))
                    .valueChange {
                        // The picked date is re-formatted with the same pattern it was parsed with
                        // before refreshing; a cleared date triggers no refresh.
                        it.value?.let { date -> infoRefreshMethod?.invoke(date.format("yyyy-MM-dd")) }
                    }
                    .disable(detail.unrentId != null)
                    .setDecoration(false)
                    .setTitle("实际退租时间")
            )
            add(DividerElement.gap())

            add(TextPickerElement
                .createInstance(ELEMENT_TOTAL_OUT)
                .setTitle(if (detail.billType == 1) "应退租客金额" else "业主扣除公寓金额")
                .setValue("-${NumberUtils.formatNum(amountOut)}")
                .onClick {
                    // Passes the row title and code 2 for the outgoing amount; the incoming row
                    // below passes code 1.
                    infoModifyMethod?.invoke(
                        if (detail.billType == 1) "应退租客金额" else "业主扣除公寓金额",
                        2
                    )
                })

            add(TextPickerElement
                .createInstance(ELEMENT_TOTAL_IN)
                .setTitle(if (detail.billType == 1) "扣除租客金额" else "业主应退公寓金额")
                .setValue("+${NumberUtils.formatNum(amountIn)}")
                .onClick {
                    infoModifyMethod?.invoke(
                        if (detail.billType == 1) "扣除租客金额" else "业主应退公寓金额",
                        1
                    )
                })

            // The difference goes through BigDecimal built from each Double's string, so 0.3 minus
            // 0.1 yields 0.2 rather than 0.19999999999999998. The subtitle shows the absolute
            // value with a direction word, and equal amounts fall into the pay wording with 0.0.
            add(
                CustomTextElement
                    .createInstance(ELEMENT_TOTAL_AMOUNT)
                    .setSubTitle(
                        "(${if (detail.billType == 1) "向租客" else "向业主"}" +
                                "${if (amountIn > amountOut) "收取" else "支付"} ¥${BigDecimal(amountIn.toString())
                                    .subtract(BigDecimal(amountOut.toString()))
                                    .toDouble().absoluteValue})"
                    )
                    .setValue(
                        BigDecimal(amountIn.toString())
                            .subtract(BigDecimal(amountOut.toString()))
                            .toDouble()
                            .toString()
                    )
                    .setTitle("总计")
                    .setDecoration(false)
                    .disable(
                        if (amountIn - amountOut > 0) {
                            // A positive total checks the income lock and any other total, zero
                            // included, checks the outcome lock; a missing preference compares
                            // null to 1 and leaves the field editable.
                            UserManager.getInstance().preference?.comm?.incomePerLock == 1
                        } else {
                            UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                        }
                    )
            )
            add(DividerElement.gap())

            // Payment-type ids used throughout this form are 1 for pay now and 2 for a booked
            // payment.
            if (payNowList.isNotEmpty()) {
                add(PickerElement
                    .createInstance<Int>(ELEMENT_IFNOWPAY)
                    .setOptions(payNowList)
                    .setOptionToString { id ->
                        val total =
                            ((form.getElementByTag(ELEMENT_TOTAL_AMOUNT) as? CustomTextElement)?.value
                                ?: "0").toDouble()
                        when (id) {
                            1 -> if (total > 0) "现在收款" else "现在付款"
                            else -> if (total > 0) "预约收款" else "预约付款"
                        }
                    }
                    .valueChange {
                        when (it.value) {
                            // Only value 2 gives the booked-time title; 1, null or any other value
                            // gives the actual-time title, and reload redraws it.
                            2 -> form.getElementByTag(ELEMENT_PAY_DATE)
                                ?.setTitle("预约支付时间")
                                ?.reload()
                            else -> form.getElementByTag(ELEMENT_PAY_DATE)
                                ?.setTitle("实际支付时间")
                                ?.reload()
                        }

                        when (it.value) {
                            // Shows proof images only for value 1, matching the hideProof
                            // condition.
                            1 -> form.getElementByTag(ELEMENT_PROOFIMAGES)
                                ?.hidden(false)
                                ?.evaluateHidden()
                            else -> form.getElementByTag(ELEMENT_PROOFIMAGES)
                                ?.hidden(true)
                                ?.evaluateHidden()
                        }

                    }
                    .setValue(payNowList[0])
                    .setTitle("结算时间")
                )
            }


            // Defaults to now; the initial title must agree with payNowList[0], which the picker
            // uses as its initial value.
            add(DateAndTimePickerElement.newInstance(ELEMENT_PAY_DATE)
                .setValue(Date())
                .setTitle(
                    if (payNowList.isNotEmpty() && payNowList[0] == 2) "预约支付时间"
                    else "实际支付时间"
                )
            )



            // Bills of type 5 get a different payment-method list.
            val receTypes = UserManager.receTypeList(detail.billType == 5)


            /**********************客户收款方式*********************/
            add(CustomerPickerElement.createReceType(receTypes))
            /**********************客户收款方式*********************/


            add(
                CustomerPickerElement.createApplyUserId(amountIn > amountOut)
                    .setDecoration(false)
            )
            // The collecting-or-paying flag passed above uses a strict comparison, so equal
            // amounts count as paying.
            add(DividerElement.gap())

            // The whole account block, title and divider included, shares the hideBank condition
            // so it appears and disappears as one unit.
            add(TitleElement("收款账户信息").hideBank())
            add(
                EditElement
                    .eText(ELEMENT_INCOME_NAME)
                    .setHint("选填")
                    .setTitle("收款人")
                    .hideBank()
            )
            add(
                EditElement
                    .eText(ELEMENT_INCOME_ACCOUNT)
                    .setHint("选填")
                    .setTitle("收款账户")
                    .hideBank()
            )
            add(CustomerPickerElement.createBankId().hideBank())
            add(
                EditElement
                    .eText(ELEMENT_BANK_SUB)
                    .setHint("选填")
                    .setTitle("支行")
                    .setDecoration(false).hideBank()
            )
            add(DividerElement.gap().hideBank())

            // The proof title, selector and divider share the hideProof condition.
            add(TitleElement("已结账凭证").hideProof())
            add(
                ImageSelectorElement(ELEMENT_PROOFIMAGES)
                    .setTitle("凭证").hideProof()
                    .setDecoration(false)
            )
            add(DividerElement.gap().hideProof())

            add(
                TextAreaElement
                    .createInstance(ELEMENT_DESCRIPTION)
                    .setHint("退租或支付等相关信息可以在这里备注哦~")
                    .setTitle("备注")
                    .setDecoration(false)
            )
            add(DividerElement.bottom())
        }
    }

    /**
     * Hidden only when the picker exists and its value is not 1; without a picker the proof
     * section always stays visible. The listed tags make the condition re-evaluate when the picker
     * or the total changes.
     */
    fun Element<*>.hideProof(): Element<*> {
        return hidden(
            Condition {
                val picker = (it.getElementByTag(ELEMENT_IFNOWPAY)) as? PickerElement
                picker != null && picker.value != 1
            },
            ELEMENT_IFNOWPAY, ELEMENT_TOTAL_AMOUNT
        )
    }

    /**
     * Hidden when pay now (1) is chosen; otherwise hidden while the total is zero or positive. The
     * account fields thus show only for a booked or picker-less payout, for example in 100 and out
     * 250 giving "-150.0".
     */
    fun Element<*>.hideBank(): Element<*> {
        return hidden(
            Condition {
                if (((it.getElementByTag(ELEMENT_IFNOWPAY)) as? PickerElement<*>)?.value == 1)
                    true
                else
                    NumberUtils.parse(((it.getElementByTag(ELEMENT_TOTAL_AMOUNT)) as? CustomTextElement)?.value).toDouble() >= 0
            }
            ,
            ELEMENT_IFNOWPAY, ELEMENT_TOTAL_AMOUNT
        )
    }
}
