/*
 * Builds the form for paying or collecting a bill's records from a PaymentInfoResponse. It holds
 * an optional account-info row, one amount input per record with money pending, a balance row per
 * record, a running total, and fields for date, method, handler, proof images and remark. The
 * elements are linked by tags: an amount input uses its record id, its balance row uses the id
 * plus "_dispose", and the total uses ELEMENT_DEAL_TITLE. Editing an amount looks up those tags to
 * refresh the total and the record's balance, and each balance row's hide condition reads the same
 * input through showOrHide. Records with hasPay == 1 count as positive and all others as negative.
 */
package com.brarato.modules.billcenter.ui.form

import android.content.Context
import android.view.Gravity
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.formatNum
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.Employee
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.EditThreeElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.ReceiveElement
import com.brarato.ui.form.TextThreeElement
import com.brarato.ui.form.TxtElement
import java.math.BigDecimal
import java.util.Date
import org.litepal.LitePal

/**
 * 创建收款单form
 */
object CreateBillReceivablesForm {

    /**
     * Element tags, used with getElementByTag; for the method picker and handler rows, the tag is
     * also the key of the map their setValueToServer returns.
     */
    private const val ELEMENT_PAYDATE = "payDate"
    private const val ELEMENT_RECETYPE = "receType"
    private const val ELEMENT_APPLYUSERID = "applyUserId"
    private const val ELEMENT_DESCRIPTION = "description"
    private const val ELEMENT_DEAL_TITLE = "deal_title"
    private const val ELEMENT_DISPOSE_TITLE = "disposeTitle"

    fun create(form: Form, response: PaymentInfoResponse) =
        form.create {
            //根据hasPay判断账单条目是否收支混合，混合时金额不可修改
            val recordList = response.recordList ?: arrayListOf()
            val map = LinkedHashMap<Int, String>()
            recordList.forEach { map[it.hasPay] = "" }
            // The map only collects distinct hasPay values, so isSame is true when the records mix
            // hasPay == 1 with other values. For example, hasPay 1, 1, 0 gives two keys and true,
            // which disables every amount input below.
            val isSame = map.size > 1

            // The account-info row is added only when the response's own hasPay is not 1; tapping
            // it opens showDialogAccountInfo.
            if (response.hasPay != 1) {
                add(DividerElement.gap())
                add(
                    TextElement
                        .createInstance(null)
                        .setTitle("支付账户信息").setValue("查阅 >").setDecoration(false)
                        .onClick {
                            showDialogAccountInfo(form.context, response)
                        }
                )
            }

            add(TxtElement.lightTitle("费用明细"))
            add(
                TextThreeElement()
                    .setMidText("待处理")
                    .setTitle("类型")
                    .setValue("本次支付")
            )

            recordList.let { recordListBeans ->
                recordListBeans.forEach {

                    // A record whose leftPayment is exactly 0f gets no amount input. Its balance
                    // row is still added later, but showOrHide then finds no input and returns
                    // true, so that row stays hidden.
                    if (it.leftPayment == 0f) {
                        //无待处理金额的条目跳过
                        return@forEach //与下次循环的continue等效
                    }

                    // Each input starts at the full leftPayment, and its rule rejects anything
                    // larger. On every change, the total is rebuilt from all inputs, and the
                    // balance row gets leftPayment minus the entered value, both rounded half-up
                    // to two decimals. For example, 100.5 pending with 80 entered gives 20.5.
                    add(
                        EditThreeElement.eFloat(it.id.toString())
                            .setValueImgId(
                                if (it.hasPay == 1) {
                                    R.drawable.money_add
                                } else {
                                    R.drawable.money_reduce
                                }
                            )
                            .setMidText(
                                (if (it.hasPay == 1) {
                                    "+"
                                } else {
                                    "-"
                                }) + it.leftPayment.formatNum()
                            )
                            .setValue(it.leftPayment)
                            .disable(isSame)
                            .addRule(
                                Rule.maxFloat(it.leftPayment, "实际支付金额必须小于等于待处理金额", false)
                            )
                            .valueChange { element ->
                                element.value?.let { value ->

                                    (form.getElementByTag(ELEMENT_DEAL_TITLE) as? TextElement)?.setValue(
                                        nowMoneyCount(
                                            form,
                                            recordList
                                        )
                                    )

                                    (form.getElementByTag("${it.id}_dispose") as? ReceiveElement)?.setMid(
                                        BigDecimal(it.leftPayment.toDouble()).setScale(
                                            2,
                                            BigDecimal.ROUND_HALF_UP
                                        )
                                            .subtract(
                                                BigDecimal(value.toDouble())
                                                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                                            ).toDouble()
                                    )
                                }
                            }
                            .setTitle(it.typeName)
                    )
                }

                // The heading is hidden when the condition finds no ReceiveElement whose
                // needHidden() is false; the record ids are passed as the condition's tags.
                add(
                    TxtElement.lightTitle("余额处理").hidden({
                        it.filter { element -> element is ReceiveElement && !element.needHidden() }
                            .isEmpty()
                    }, *recordListBeans.map { it.id.toString() }.toTypedArray())

                )

                // Uses the same condition as the heading above, so the heading and this column
                // header show or hide together.
                add(
                    TextThreeElement(ELEMENT_DISPOSE_TITLE)
                        .setMidText("余额(元)")
                        .setTitle("类型")
                        .setValue("余额处理")
                        .hidden({
                            it.filter { element -> element is ReceiveElement && !element.needHidden() }
                                .isEmpty()
                        }, *recordListBeans.map { it.id.toString() }.toTypedArray())
                )


                // Every record, including those skipped above, gets a balance row built from its
                // pending amount, the response's paymentType and whether it is income. The row's
                // visibility follows its own amount input through showOrHide.
                recordListBeans.forEach {
                    //每个条目对应一个余额处理元素，余额不大于0时隐藏
                    add(

                        ReceiveElement.createInstance(
                            "${it.id}_dispose",
                            it.id,
                            it.leftPayment.toDouble(),
                            response.paymentType,
                            it.hasPay == 1
                        )
                            .setTitle(it.typeName)
                            .hidden(
                                Condition { f ->
                                    showOrHide(
                                        f,
                                        it.leftPayment,
                                        it.id.toString()
                                    )
                                }, it.id.toString()
                            )
                    )
                }

            }

            add(DividerElement.gap())
            // Starts from nowMoneyCountBase, which equals the sum of the inputs because each input
            // starts at its leftPayment. The field is disabled, so it changes only through the
            // inputs' valueChange.
            add(
                TextElement
                    .createInstance(ELEMENT_DEAL_TITLE)
                    .disable(true)
                    .setValue(nowMoneyCountBase(recordList))
                    .setTitle("本次处理(元)")
            )


            // Defaults to the moment the form is built.
            add(
                DateAndTimePickerElement
                    .newInstance(ELEMENT_PAYDATE)
                    .setValue(Date())
                    .setTitle("支付时间")
                    .setNoValueDisplayText("请选择")
            )

            // The option list depends on whether billType is 5, and the first option, if any, is
            // preselected. The server receives the selected ID, or null when nothing is chosen.
            val receTypeList = UserManager.receTypeList(response.billType == 5)
            add(
                PickerElement
                    .createInstance<IdentifiableModel>(ELEMENT_RECETYPE)
                    .setOptions(receTypeList)
                    .setOptionToString { it.description }
                    .setValue(receTypeList.firstOrNull())
                    .setTitle("支付方式")
                    .setValueToServer { element ->
                        hashMapOf(element.tag to element.value?.ID)
                    }
            )

            // Defaults to the user's default employee. The field is locked when the relevant
            // preference equals 1: the income lock when hasPay is 1, otherwise the outcome lock.
            // If the preference chain is null, the field stays editable.
            add(
                EmployeeElement(ELEMENT_APPLYUSERID)
                    .setValue(UserManager.getInstance().defaultEmployee)
                    .setNoValueDisplayText("请选择")
                    .setValueToServer { element ->
                        hashMapOf(element.tag to element.value?.employeeId)
                    }
                    .setTitle("经办人")
                    .disable((if (response.hasPay == 1) UserManager.getInstance().preference?.comm?.incomePerLock else UserManager.getInstance().preference?.comm?.outcomePerLock) == 1)
            )

            add(
                ImageSelectorElement("proofImages")
                    .setTitle("凭证")
                    .setDecoration(false)

            )
            add(DividerElement.gap())
            add(
                TextAreaElement
                    .createInstance(ELEMENT_DESCRIPTION)
                    .setHint("备注(选填)")
            )

        }

    /**
     * The bank name comes from the local LitePal BankData table, matched on bankId. Any payee,
     * account or bank value that is null or empty is shown as "未填写".
     */
    private fun showDialogAccountInfo(context: Context, response: PaymentInfoResponse) {
        val bankName = LitePal.where("bankId = ?", response.bankId.toString())
            .findFirst(BankData::class.java)?.name
        val text =
            "收款人: ${if (response.payee.isNullOrEmpty()) "未填写" else response.payee}" +
                    "\n收款账号: ${if (response.accountNo.isNullOrEmpty()) "未填写" else response.accountNo}" +
                    "\n银行: ${if (bankName.isNullOrEmpty()) "未填写" else bankName}"
        TipDialog(context).negativeTxt(null).show(
            "支付账户信息",
            text,
            Gravity.START,
            5f.dp.toFloat()
        )
    }

    /**
     * 计算本次处理的金额
     */
    private fun nowMoneyCount(form: Form, recordListBeans: List<RecordListBean>): String {
        // Sums plain Float values, so the result is not rounded before formatNum.
        var sum = 0f
        recordListBeans.forEach {
            // A record with no input element (leftPayment 0) or a null value is skipped and adds
            // nothing to the sum.
            val value = (form.getElementByTag(it.id.toString()) as? EditThreeElement<Float>)?.value
            if (value != null) {
                if (it.hasPay == 1) sum += value else sum -= value
            }
        }
        return sum.formatNum()
    }


    /**
     * 计算账单总共金额
     */
    private fun nowMoneyCountBase(recordListBeans: List<RecordListBean>): String {
        // Signed sum of pending amounts. For example, an income record of 100 and an expense
        // record of 30 give 70.
        var sum = 0f
        recordListBeans.forEach {
            if (it.hasPay == 1) {
                sum += it.leftPayment
            } else {
                sum -= it.leftPayment
            }
        }
        return sum.formatNum()
    }


    /**
     * @param  form
     * @param  money 剩余金额
     * @param  tag 对应金额输入元素的tag
     */
    private fun showOrHide(form: Form, money: Float, tag: String): Boolean {
        // Returns true (hide) when the input is missing or has no value. Otherwise the row is
        // hidden when money minus the entered value, each rounded half-up to two decimals, is at
        // most zero. For example, 50 pending with 50 entered gives 0 and hides the row, while 30
        // entered leaves 20 and shows it.
        return (form.getElementByTag(tag) as? EditThreeElement<Float>)?.value?.let {
            BigDecimal(money.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                .subtract(BigDecimal(it.toString()).setScale(2, BigDecimal.ROUND_HALF_UP))
                .toDouble() <= 0
        } ?: true
    }

}
