/*
 * Builds a read-only booking summary from an IntegratedContractResponse. It adds disabled display
 * elements for the tenant's identity, the contract period, the rent type and payment terms, the
 * deposit, the advance payment, the down payment and the booking times. In the same pass it fills
 * the caller's values map with the underlying data under fixed string keys. The elements are
 * collected in display order and passed to the form in a single replaceElements call at the end,
 * so the form shows nothing new until both the map and the list are complete.
 */
package com.brarato.ui.form.create

import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement.disable
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract_tenant.element.IdNumElement
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import org.litepal.LitePal

/**
 *
 * 初始加载合同界面的摘要
 */
class CreateBookInfoForm {

    companion object {

        fun create(form: Form, r: IntegratedContractResponse, values: MutableMap<String, Any?>) {
            val contract = r.contract
            val flatmate = r.flatmate

            val elements = mutableListOf<Element<*>>()
            elements.add(TxtElement.lightTitle("基本信息"))
            elements.add(disable("姓名", flatmate.firstName))
            elements.add(disable("电话号码", flatmate.mobilePhone))

            // Matches the flatmate's numeric certificateCode as a string against idcardTypeId in
            // the local LitePal table and keeps only the first match; when nothing matches, the
            // type line is omitted and the credential gets a null type.
            val idCardTypeData =
                LitePal.findAll(IdCardTypeData::class.java).asSequence().filter { it.idcardTypeId == flatmate.certificateCode.toString() }.elementAtOrNull(0)
            idCardTypeData?.let {
                elements.add(disable("证件类型", it.name))
            }
            elements.add(
                IdNumElement()
                    .showAlert(r.flatmate.certificateCode == 4)
                    .setValue(flatmate.idNum)
                    .setTitle("证件号").disable(true)
                    .setDecoration(false)
            )

            values["firstName"] = flatmate.firstName
            values["mobilePhone"] = flatmate.mobilePhone
            // The credential entry is stored only when idNum is non-empty, so consumers must
            // tolerate its absence.
            if (EmptyUtils.isNotEmpty(flatmate.idNum)) {
                values["ELEMENT_CREDENTIALS"] =
                    CredentialValue(flatmate.idNum, null, null, flatmate.gender)
                        .apply { idcardTypeData = idCardTypeData }
            }

            elements.add(TxtElement.lightTitle("合同周期"))
            elements.add(disable("合同周期", "${contract.rentStart.replace("-", "/")}—${contract.rentEnd.replace("-", "/")}"))

            val startDate = contract.rentStart.toDate()
            val endDate = contract.rentEnd.toDate()
            // The end date is left null whenever isOpenContractFixed(false) is true, so RENT then
            // carries only the start date.
            values["RENT"] = DoubleDate(
                startDate,
                if (UserManager.getInstance().isOpenContractFixed(false)) null else endDate
            )

            // Only 1 (monthly) and 2 (daily) are handled; any other rentType adds no type elements
            // and no rentType entry.
            when (contract.rentType) {
                1 -> {
                    //月租
                    elements.add(disable("类型", "月租"))
                    values["rentType"] = 1

                    val paymentCycle = UserManager.cycleList(false).asSequence()
                        .filter { it.ID == contract.paymentCycle }
                        .elementAtOrNull(0)
                    // 0 maps to no deposit, 99 to a custom deposit, and any other count is
                    // prefixed, so 2 becomes "押2".
                    val depositType =
                        if (contract.depositType == 0) "无押金"
                        else if (contract.depositType == 99) "押自定义"
                        else "押${contract.depositType}"
                    // Shown as "cycle description/deposit text", or just the deposit text when no
                    // payment cycle matches.
                    elements.add(disable("付款方式", paymentCycle?.let { "${paymentCycle.description}/${depositType}" } ?: depositType))

                    paymentCycle?.let {
                        values["paymentCycle"] = DoubleValue.fromLR(it, contract.depositType)
                    }
                    elements.add(disable("月租金", "${contract.price} 元"))
                }
                2 -> {
                    //日租
                    elements.add(disable("类型", "日租"))
                    elements.add(disable("总租金（元）", "${contract.price} 元"))
                    values["price"] = contract.price
                    values["rentType"] = 2
                }
            }

            //展示日租,月租需展示常规押金。
            val depositCon = contract.depositCon
            // A blank string or the empty array "[]" adds no regular deposit line and no
            // DEPOSIT_NORMAL entry.
            if (EmptyUtils.isNotEmpty(depositCon) && depositCon != "[]") {
                DepositFeeConOperate.getDepositsFromCon(depositCon, false)?.let {
                    elements.add(
                        disable("常规押金", "${it.price} 元")
                    )
                    values["DEPOSIT_NORMAL"] = it.price
                }
            }
            // Price is stored for every rent type; for daily rent this rewrites the same value
            // already set above.
            values["price"] = contract.price

            val advanceTypeModel = UserManager.getInstance().preference?.fmContract?.advanceList?.asSequence()
                ?.filter { it.id == contract.advanceType }
                ?.elementAtOrNull(0)
            val doubleValue = DoubleValue.fromLR(advanceTypeModel, contract.advance)
            // Stays blank unless both the advance type and the advance are present. An id of 1
            // appends "天收租" and any other id appends "号收租", so an advance of 5 with id 1 reads as
            // the description followed by "5天收租".
            val des = if (doubleValue.l == null || doubleValue.r == null) "" else "${doubleValue.l!!.description}${doubleValue.r}${if (doubleValue.l!!.id == 1) "天收租" else "号收租"}"
            elements.add(disable("支付时间", des).setDecoration(false))
            values["advanceType"] = doubleValue

            elements.add(TxtElement.lightTitle("定金"))
            // A null paid amount displays as 0, but the paid entry below is written only when the
            // amount is non-null.
            elements.add(disable("定金", "${contract.paid ?: 0}元"))
            values["paidType"] = contract.paidType

            val receTypeModel = UserManager.receTypeList(false).asSequence()
                .filter { it.ID == contract.receType }
                .elementAtOrNull(0)
            elements.add(disable("支付方式", receTypeModel?.description))

            contract.paid?.let {
                values["paid"] = it.toFloat()
            }

            values["receType"] = contract.receType
            values["proofImages"] = contract.proofImages

            elements += DividerElement.gap()

            elements.add(disable("预定时间", contract.reserveTime))
            elements.add(disable("预计签约时间", contract.sginTime).setDecoration(false))
            // actSginTime is set only for a non-empty sginTime; a non-empty value that toDate
            // cannot parse throws NullPointerException.
            if (contract.sginTime?.isNotEmpty() == true) {
                values["actSginTime"] = contract.sginTime!!.toDate() ?: throw NullPointerException()
            }
            elements += DividerElement.gap()

            form.replaceElements(elements)

        }
    }
}
