/*
 * Builds the rent-fee modify form on a given Form: a fee-type picker, start and end date pickers,
 * an amount input and, outside add mode, a read-only note area. When a PrListBean is passed, its
 * canModify, canAmountModify, isDeposit and stored values set each element's first value,
 * visibility and enabled state. With a null bean, the form opens editable with defaults. Each
 * amount edit calls onAmountChange, which rewrites the note element found through ELEMENT_TAG_DOC.
 */
package com.brarato.modules.billcenter.ui.form

import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse.BillListBean
import com.brarato.service.entity.response.RentResponse.PrListBean
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import java.util.Date

/**
 * 其他费用(房租费用修改) 表单元素
 */
object CreateBillRentModifyForm {

    //元素 tag
    const val ELEMENT_TAG_TYPE = "elementTagType"
    const val ELEMENT_TAG_START = "startTimeElement"
    const val ELEMENT_TAG_END = "endTimeElement"
    const val ELEMENT_TAG_MONEY = "moneyElement"
    /**
     * onAmountChange finds the note area through this tag, so it must stay equal to the tag the
     * area is created with.
     */
    const val ELEMENT_TAG_DOC = "docElement"

    /**
     * 生成表单
     * @param form 表单视图
     * @param prListBean
     * @param isAdd boolean 创建表单 还是 更新表单
     * @param actRentEnd 到期时间
     */
    fun create(form: Form, prListBean: PrListBean?, isAdd: Boolean, actRentEnd: String) {
        form.create {
            // A missing bean means a fresh entry, so everything is editable and nothing counts as
            // a deposit.
            val canModify = prListBean?.canModify() ?: true
            val isDeposit = prListBean?.isDeposit ?: false

            add(DividerElement.gap())

            //费用类型
            PickerElement.createInstance<IdentifiableModel>(ELEMENT_TAG_TYPE).let { element ->
                val values = UserManager.billList()
                // 如果类型不存在 创建一个
                val value: IdentifiableModel? =
                    if (values.indexOfFirst { it.ID == prListBean?.typeId } == -1
                        && prListBean != null
                    ) {
                        // The bean's type is absent from the cached bill list, so an option is
                        // built from its typeId and typeName; it becomes the value but is not
                        // added to the options.
                        BillListBean().apply {
                            id = prListBean.typeId
                            name = prListBean.typeName
                        }
                    } else if (values.indexOfFirst { it.ID == prListBean?.typeId } == -1) {
                        // Reached when the bean is null and no option matches; first() throws
                        // NoSuchElementException if the bill list is empty.
                        values.first()
                    } else {
                        values[values.indexOfFirst { it.ID == prListBean?.typeId }]
                    }
                element.setOptions(values)
                    .setOptionToString { it.description }
                    .setValue(value)
                    .setTitle("费用类型")
                    .setValueToServer(Convert translate@{
                        // Sends one entry mapping the element tag to the selected option's ID, or
                        // null when nothing is selected.
                        return@translate hashMapOf<String, Any?>(it.tag to it.value?.ID)
                    })
                    .addRule(Rule.required("请选择费用类型"))
                    .disable(!canModify)
                add(element)
            }

            //设置开始时间
            DatePickerElement.createInstance(ELEMENT_TAG_START).let { element ->
                val value: Date? = if (prListBean != null && prListBean.rentStart != null) {
                    prListBean.rentStart.toDate("yyyy-MM-dd")
                } else {
                    null
                }

                // Both date pickers cap selection at actRentEnd. With canModify true and no stored
                // date, the value defaults to today. hidden() reads as isDeposit || (!canModify &&
                // value == null), so deposits always hide the picker. A locked bean without a date
                // also hides it: canModify false and rentStart null give a hidden, disabled, empty
                // picker.
                element.setMaxDate(actRentEnd.toDate("yyyy-MM-dd"))
                    .setValue(if (canModify && value == null) Date() else value)
                    .setTitle("开始时间")
                    .hidden(isDeposit || !canModify && value == null)
                    .disable(!canModify)
                add(element)
            }

            //设置结束时间
            DatePickerElement.createInstance(ELEMENT_TAG_END).let { element ->
                val value: Date? = if (prListBean != null && prListBean.rentEnd != null) {
                    prListBean.rentEnd.toDate("yyyy-MM-dd")
                } else {
                    null
                }
                element.setMaxDate(actRentEnd.toDate("yyyy-MM-dd"))
                    .setValue(if (canModify && value == null) Date() else value)
                    .hidden(isDeposit || !canModify && value == null)
                    .setTitle("结束时间")
                    .disable(!canModify)
                add(element)
            }

            //设置金额
            InputElement.float(ELEMENT_TAG_MONEY).let { element ->
                val canAmountModify = prListBean?.canAmountModify() ?: true
                // canAmountModify is checked apart from canModify, so a bean can lock the type and
                // dates yet leave the amount editable.
                element
                    .setHint("必填")
                    .setMaxSizeEnable(true, 7, 2)
                    .onValueChange {
                        onAmountChange(form, prListBean, it ?: 0.0f)
                    }
                    .setTitle("金额")
                    .setValue(
                        if (prListBean != null && prListBean.amount == 0.0) {
                            // A new form starts empty (null), so the required rule forces input;
                            // an existing zero amount shows as 0.
                            0.0f
                        } else if (prListBean == null) {
                            null
                        } else {
                            prListBean.amount.toFloat()
                        }
                    )
                    .addRule(Rule.required("请填写金额"))
                    .setDecoration(!isAdd)
                    .disable(!canAmountModify)
                add(element)
            }

            //退租时说明
            if (!isAdd) {
                TextAreaElement.createInstance(ELEMENT_TAG_DOC)
                    .setTitle("注释")
                    .also { element ->
                        add(
                            element.setValue(prListBean?.remark).setDecoration(false).disable(true)
                        )
                    }
            }
        }
    }

    /**
     * 金额修改事件处理
     * @param form 表单视图
     * @param prListBean
     * @param value 金额
     */
    private fun onAmountChange(form: Form, prListBean: PrListBean?, value: Float) {
        // Only beans with payType 3 rewrite the note. illegalAmount is the deposit minus the
        // entered amount: preAmount 1000 and value 800 give 200, so the note shows 800 refunded
        // with 200 deducted. Any value at or above preAmount gives the full-refund text instead.
        if (prListBean == null) return
        if (prListBean.payType == 3) {
            val illegalAmount = prListBean.preAmount - value
            // The safe cast leaves docElement null when no text area is found under the tag, as in
            // add mode, and the update is then skipped.
            val docElement = form.getElementByTag(ELEMENT_TAG_DOC) as? TextAreaElement
            docElement?.setValue(
                if (illegalAmount > 0) {
                    "实退${value}元,(押金${prListBean.preAmount}元-需扣除违约金${illegalAmount}元)"
                } else {
                    "全款退押金${prListBean.preAmount}元·无违约金"
                }
            )
        }
    }
}
