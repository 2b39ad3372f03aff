/*
 * Builds the field list for the contract-creation form and installs it with one replaceElements
 * call, wiring fields together through callbacks that look sibling fields up by tag at run time.
 * Rent prices parsed from the DataBag's rentPrice JSON set the default monthly rent, decide
 * whether it may be edited and decide which deposit options the payment picker offers. The payment
 * picker, the monthly rent and the regular deposit share one rule: a right-hand value of 99 leaves
 * the deposit free, 0 fixes it at zero and any other value sets it to rent times that value.
 * setAuthInfo, setAuthInfoEditable and onOcrResult fill or unlock the name and credential fields
 * after phone authentication or an ID scan.
 */
package com.brarato.ui.form.create

import android.os.Bundle
import android.os.Parcelable

import androidx.core.os.bundleOf

import com.google.gson.Gson
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.pref
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.ext.toFloat
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.CommonBothHeader
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.ui.fragment.create.CredentialsFragment
import com.brarato.modules.contract.ui.fragment.create.MoreInfoFragment
import com.brarato.modules.contract.ui.fragment.model.MoreInfoValue
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.OutputInfo
import com.brarato.service.entity.response.RentPrice
import com.brarato.service.image.ServerImage
import com.brarato.service.image.URLImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.TxtElement

import java.util.Date

import org.litepal.LitePal

/**
 * Only the companion can construct it; each instance reads its DataBag once, derives prices and
 * permission flags as fields, and is used for a single create() call.
 */
class CreateContractForm private constructor(data: DataBag) {

    companion object {
        fun create(
            data: DataBag
        ) {
            CreateContractForm(data).create()
        }

        /**
         * Applies a phone-authentication result. When authBinding is 1, it copies the verified
         * first name and credentials in, locks the name, makes the credentials read-only and hides
         * the header's right-side action. Any other value unlocks all three and keeps what was
         * entered. Each element is looked up by tag and skipped if it is absent or of another
         * type, and each is reloaded so its view shows the change.
         */
        fun setAuthInfo(form: Form, flatmate: FlatmateResponse) {
            val auth = flatmate.authBinding == 1
            val firstNameElement: InputElement<Any?>? =
                form.getElementByTag("firstName") as? InputElement<Any?>
            val element: PushElement<CredentialValue>? =
                form.getElementByTag(
                    "ELEMENT_CREDENTIALS"
                ) as? PushElement<CredentialValue>
            val headerElement: CommonBothHeader? =
                form.getElementByTag(
                    "基本信息"
                ) as? CommonBothHeader
            // Falls back to a new CredentialValue so isAuth can still be recorded when nothing was
            // entered yet; the value is written back to the element even when auth is false.
            val value: CredentialValue =
                element?.value
                    ?: CredentialValue()
            value.isAuth = auth
            if (auth) {
                firstNameElement?.let { e -> e.value = flatmate.firstName }
                value.setAuth(flatmate)
            }
            element?.let { e -> e.value = value }
            firstNameElement?.disable(auth)
            firstNameElement?.reload()
            element?.setEditable(!auth)
            element?.reload()
            headerElement?.setRightShow(!auth)
            headerElement?.reload()
        }
    }

    private val form = data.form
    private val baseMyFragment = data.baseMyFragment
    private val contractActionEnum = data.contractActionEnum
    private val rentPrice = data.rentPrice
    /**
     * Slots follow payment-cycle IDs 1, 2, 3, 4, 6 and 12 in that order, and the slot for ID 4 is
     * always null. The whole list is null when the DataBag has no rentPrice, and any other slot is
     * null when its JSON is missing, unparsable or disabled.
     */
    private val rentPrices: ArrayList<RentPrice?>? = rentPrice?.let { rp ->
        arrayListOf(
            getRentPrice(rp.monthRe),
            getRentPrice(rp.monthTRe),
            getRentPrice(rp.quarterRe),
            null,
            getRentPrice(rp.halfYearRe),
            getRentPrice(rp.yearRe),
        )
    }
    /**
     * The default cycle picks defaultRentPrice here and is also the paymentCycle picker's initial
     * left value, so the rent field's starting value matches the cycle shown.
     */
    private val defaultCycle = UserManager.getDefaultFlCycle()
    /**
     * Uses the same ID-to-slot mapping as the payment picker callbacks. For example, a default
     * cycle ID of 6 reads slot 4, the half-year price; unknown IDs give null.
     */
    private val defaultRentPrice = rentPrices?.let { rps ->
        when (defaultCycle.ID) {
            1 -> rps[0]
            2 -> rps[1]
            3 -> rps[2]
            4 -> rps[3]
            6 -> rps[4]
            12 -> rps[5]
            else -> null
        }
    }
    /**
     * The rent field starts locked only when a default price exists and discountPermission()
     * returns 4; the cycle picker checks the same condition again on each change.
     */
    private val disablePrice =
        defaultRentPrice?.price != null && UserManager.getInstance().discountPermission() == 4

    /**
     * Persisted through pref with false as the default, so the swipe tip appears at most once
     * across openings of the form, not once per form.
     */
    private var shareFirstAddKEY by pref(false)

    /**
     * Collects the fields in display order and hands them to the form at the end. Callbacks
     * registered here run later and find their siblings by tag, so the tags used in the callbacks
     * must match the tags given to the elements.
     */
    private fun create() {
        val elements = mutableListOf<Element<*>>()
        elements.add(
            OcrElement(false).onScan(this::onOcrResult).setTitle("基本信息")
        )

        elements.add(
            PhoneElement(false)
                .onValueChange { }
                .onAuth {
                    // A successful phone lookup fills and locks the identity fields; onReactivate
                    // undoes this through setAuthInfoEditable.
                    setAuthInfo(form, it)
                }
                .onReactivate {
                    setAuthInfoEditable(form)
                }
                .setDecoration(true)
        )

        elements.add(
            InputElement.text("firstName")
                .showTip("若证件信息不符，请联系客服。")
                .setHint("必填")
                .setTitle("姓名")
                .setRequiredTitle(true)
                .addRule(Rule.required("请填写姓名"))
        )
        // A tap opens CredentialsFragment with the element itself in the bundle under pushElement,
        // the same key onOcrResult uses when it opens that page.
        elements.add(
            PushElement.createElement<CredentialValue>("ELEMENT_CREDENTIALS")
                .setTitle("证件信息")
                .setNoValueDisplayText("选填")
                // the ID type and number held, or the hint while there are none
                .setDisplayValue { listOfNotNull(it.idcardTypeData?.name, it.idNum).joinToString(" ").ifEmpty { "选填" } }
                .onClick {
                    baseMyFragment.start(
                        CredentialsFragment.newInstance(
                            bundleOf("pushElement" to it)
                        )
                    )
                })
        // 更多信息 (国籍、职业、单位), filled by the edit pages and hidden on a renewal
        elements.add(
            PushElement.createElement<MoreInfoValue>("ELEMENT_MORE_INFORMATION")
                .setTitle("更多信息")
                .setNoValueDisplayText("选填")
                .setDisplayValue { listOfNotNull(it.countryData?.countryName, it.jobData?.name, it.company).joinToString(" ").ifEmpty { "选填" } }
                .onClick { baseMyFragment.start(MoreInfoFragment.newInstance(bundleOf("pushElement" to it))) })

        elements.add(
            TxtElement.lightTitle("银行信息")
        )

        elements.add(
            EditElement.eText("payee")
                .setHint("选填")
                .setTitle("收款人"),
        )

        elements.add(
            EditElement.eText("bankNo")
                .setHint("选填")
                .setTitle("收款账号")
        )

        // Options are every BankData row in the local LitePal database at build time; only the
        // chosen bank's bankId is sent, under the bankId tag.
        elements.add(
            PickerElement.createInstance<BankData>("bankId")
                .setOptions(LitePal.findAll(BankData::class.java))
                .setOptionToString { it?.name.orEmpty() }
                .setValueToServer { hashMapOf(it.tag to it.value?.bankId) }
                .setNoValueDisplayText("请选择")
                .setTitle("银行"),
        )

        elements.add(
            TxtElement.lightTitle("合同周期")
        )

        // ContractPrefs supplies the month choices for the contract end and whether the end date
        // is locked; a super-permission user can always edit the end.
        val maxRentDuration = ContractPrefs()
        // The rule requires both dates, and the pair is sent as two separate keys, rentStart and
        // rentEnd, each passed through the format extension.
        elements.add(
            DoubleDatePickerElement2
                .newInstance(
                    "RENT",
                    maxRentDuration.ownerRentDuration.map { MonthItem(it) }
                )
                .setStartTitle("合同开始时间")
                .setEndTitle("合同结束时间")
                .setEndDisable(!UserManager.getInstance().isSuperPermission && maxRentDuration.isRentDurationLocked)
                .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
                .setValueToServer { hashMapOf("rentStart" to it.value?.startDate?.format(), "rentEnd" to it.value?.endDate?.format()) }
        )

        // Fixed at 1 and disabled, so the contract is always sent with rentType 1.
        elements.add(
            PickerElement.createInstance<Int>("rentType")
                .setOptions(listOf(1, 2))
                .setOptionToString { if (it == 1) "长租" else "短租" }
                .disable(true)
                .setTitle("类型")
                .setValue(1)
        )

        // Right-hand values of the payment picker: 99 is the custom deposit (displayed as 自定义), 0
        // is no regular deposit, and 1 to 12 are multiples of the monthly rent. onLeftSelected
        // later mutates this same list object and hands it back to the picker.
        var payOptions = mutableListOf(99, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
        // When the default price is locked, the custom option is removed, so the deposit can only
        // be a fixed multiple of the locked rent.
        if (rentPrices != null && defaultRentPrice?.price != null) {
            if (UserManager.getInstance().discountPermission() == 4) {
                if (payOptions.contains(99)) {
                    payOptions.remove(99)
                }
            }
        }
        // The left value is the payment cycle and the right value the deposit code; they are sent
        // as paymentCycle and depositType, and the picker starts at the default cycle with
        // multiple 1.
        elements.add(
            DoublePickerElement.createInstance<IdentifiableModel, Int>("paymentCycle", UserManager.cycleList(false))
                .setRightData(payOptions)
                .setLeftOptionToString { it.description }
                .setRightOptionToString { it.toString() }
                .onLeftSelected { element ->
                    when (element.leftValue?.ID) {
                        1 -> 0
                        2 -> 1
                        3 -> 2
                        4 -> 3
                        6 -> 4
                        12 -> 5
                        else -> -1
                    }.let {
                        // Reached with the chosen cycle's slot index. For example, ID 12 gives
                        // slot 5: if the yearly price exists and discountPermission() is 4, 99 is
                        // dropped and the handler returns early. In every other case, including
                        // unmapped IDs, 99 is put back at the front so the custom deposit is
                        // offered again.
                        if (it >= 0) {
                            if (rentPrices?.get(it)?.price != null) {
                                if (UserManager.getInstance().discountPermission() == 4) {
                                    if (payOptions.contains(99)) {
                                        payOptions.remove(99)
                                    }
                                    element.setRightData(payOptions)
                                    return@onLeftSelected
                                }
                            }
                            if (!payOptions.contains(99)) {
                                payOptions.add(0, 99)
                            }
                        } else {
                            if (!payOptions.contains(99)) {
                                payOptions.add(0, 99)
                            }
                        }
                        element.setRightData(payOptions)
                    }
                }
                .onLeftChanged {
                    // Runs when the cycle changes. It copies that cycle's price into the rent
                    // field and locks the field under discountPermission 4, but only when a value
                    // resulted. With no rentPrices or an unmapped ID, the field is cleared and
                    // unlocked.
                    val priceElement =
                        form.getElementByTag("price") as? EditElement<Float>
                    when (it.ID) {
                        1 -> 0
                        2 -> 1
                        3 -> 2
                        4 -> 3
                        6 -> 4
                        12 -> 5
                        else -> -1
                    }.let {
                        if (rentPrices != null && it >= 0) {
                            priceElement?.let { el ->
                                el.value = rentPrices[it]?.price.toFloat()
                            }
                            priceElement?.value?.let { _ ->
                                priceElement.disable(
                                    UserManager.getInstance().discountPermission() == 4
                                )
                            } ?: run {
                                priceElement?.disable(false)
                            }
                        } else {
                            priceElement?.value = null
                            priceElement?.disable(false)
                        }
                    }
                }
                .setValueToServer { hashMapOf("paymentCycle" to it.value?.l?.ID, "depositType" to it.value?.r) }
                .valueChange { element ->
                    element.value?.let { v ->
                        val depositElement =
                            form.getElementByTag("DEPOSIT_NORMAL") as? EditElement<Float>
                        val priceElement =
                            form.getElementByTag("price") as? EditElement<Float>
                        // 99 unlocks the regular deposit for free entry, and 0 sets it to 0 and
                        // locks it. Any other value locks it at rent times the multiple: for
                        // example, rent 2500 with 2 gives 5000, and an empty rent gives null.
                        when (v.r) {
                            99 -> {
                                depositElement?.disable(false)
                                depositElement?.reload()
                            }
                            0 -> {
                                // 常规押金默认 0
                                depositElement?.value = 0f
                                depositElement?.disable(true)
                            }
                            else -> {
                                // 默认倍数计算
                                depositElement?.disable(true)
                                depositElement?.value = priceElement?.value?.let {
                                    it * v.r.toFloat()
                                }
                            }
                        }
                    }
                }
                .setDisplayValue {
                    (it?.l to (it?.r?.toString() ?: "自定义")).let { (l, r) -> "${l?.description.orEmpty()} $r" }
                }
                .setTitle("付款方式")
                .setValue(DoubleValue.fromLR(defaultCycle, 1))
        )

        // Keeps the deposit in step with the rent. While the picker's right value is a multiple,
        // each rent change recomputes the deposit (for example, 1800 with 3 gives 5400), and
        // clearing the rent clears the deposit. With 99 or 0, the deposit is left unchanged.
        elements.add(
            EditElement.eFloat("price")
                .setHint("必填")
                .addRule(Rule.minFloat(0.1f, "月租金必须大于0.1", "请填写月租金"))
                .setTitle("月租金（元）")
                .valueChange { price ->
                    val deposit = form.getElementByTag("DEPOSIT_NORMAL") as? EditElement<Float>
                    val paymentCycle =
                        form.getElementByTag("paymentCycle") as? DoublePickerElement<IdentifiableModel, Int>
                    paymentCycle?.value?.let { pc ->
                        when (pc.r) {
                            99, 0 -> {}
                            else -> {
                                price.value?.let { p ->
                                    deposit?.value = p * pc.r.toFloat()
                                }
                                if (price.value == null) {
                                    deposit?.value = null
                                }
                            }
                        }
                    }
                }
                .setValue(defaultRentPrice?.price.toFloat())
                .disable(disablePrice)
        )

        // Starts at the default price, which matches the payment picker's initial multiple of 1,
        // and stays locked until 99 is chosen.
        elements.add(
            EditElement.eFloat("DEPOSIT_NORMAL")
                .setHint("选填")
                .setTitle("常规押金")
                .setValue(defaultRentPrice?.price.toFloat())
                .disable(true)
        )

        // 支付时间
        val rldResponse = UserManager.getDefaultFlAdvance()
        // Days 1 to 31, offered only while the left option has ID 1.
        val payDays = (1..31).toMutableList()
        // The initial right-option labels depend on the default advance's ID at build time; later
        // left selections replace both the list and the labels.
        elements.add(
            DoublePickerElement.createInstance<IdentifiableModel, Int>("advanceType", UserManager.advanceList(true))
                .setRightData(payDays)
                .setRightOptionToString { if (rldResponse.ID == 1) "${it}号" else "${it}天" }
                .onLeftSelected { element ->
                    if (element.leftValue?.ID == 1) {
                        // For ID 1, the right list is the day of the month. Any other type clears
                        // the selection and offers only 0, labelled 当天.
                        element.setRightData(payDays)
                            .setRightOptionToString { "${it}号" }
                    } else {
                        element.setValue(null)
                            .setRightData(listOf(0))
                            .setRightOptionToString { "当天" }
                    }
                }
                .setLeftOptionToString { it?.description.orEmpty() }
                .setValueToServer {
                    // advance is sent as a string and falls back to "0" when no right value is
                    // set.
                    hashMapOf("advanceType" to it.value?.l?.ID, "advance" to (it.value?.r?.toString() ?: "0"))
                }
                .setDisplayValue {
                    // The summary shows 0 as 当天 and any other value as N号, independent of the
                    // option labels in use.
                    it?.r?.let { value ->
                        if (value == 0) "当天" else "${value}号"
                    }.orEmpty()
                        .let { r -> "${it?.l?.description.orEmpty()} $r" }
                }
                .setNoValueDisplayText("请选择")
                .addRule(Rule.required("请填写支付时间"))
                .setTitle("支付时间")
                .setValue(DoubleValue.fromLR(rldResponse, rldResponse.advance))
        )

        // Regular deposit is excluded because it has its own field; the header and adder appear
        // only when another deposit type exists.
        UserManager.depositList(true).filter { it.description != "常规押金" }.apply {
            if (this.isNotEmpty()) {
                elements.add(TxtElement.lightTitle("押金"))

                val depositTypes = this
                // The adder is asked for index i and returns null past the end of the list. Each
                // field it creates is a float tagged amount plus the type ID, so ID 7 gives
                // amount7.
                elements.add(AddElement.createElement("depositCon", AddElement.Adder { i -> val t = depositTypes.getOrNull(i) ?: return@Adder null
                    depositTypes.firstOrNull { it.ID == t.ID }?.description?.let {
                        EditElement.eFloat("amount" + t.ID).setHint("选填").setTitle(it)
                    }
                }, null).onClick { showTipAtFirstAdd() })
            }
        }

        elements.add(TxtElement.lightTitle("加收费用"))
        val addFeeList = UserManager.addFeeList(true)
        val feeOnCycleList = UserManager.feeOnCycleList(true)
        // One-off fees and per-cycle fees form one index range, with one-off fees first; the Pre
        // hook passes each value through unchanged.
        elements.add(
            AddElement.createElement(
                "feeCon",
                AddElement.Adder { i -> val t = (addFeeList + feeOnCycleList).getOrNull(i) ?: return@Adder null
                    (addFeeList + feeOnCycleList).firstOrNull { it.ID == t.ID }?.description?.let {
                        EditElement.eFloat("amount" + t.ID).setHint("选填").setTitle(it)
                    }
                },
                AddElement.Pre { it }
            ).onClick { showTipAtFirstAdd() })

        // The paid-amount section appears only with the FLBILL_P permission, and only when
        // creating or resetting a contract.
        if (UserManager.getInstance()
                .hasPermission("FLBILL_P") && (contractActionEnum == ContractActionEnum.ACTION_CREATE || contractActionEnum == ContractActionEnum.ACTION_RESET)
        )  {
            elements.add(
                TxtElement.lightTitle("已付金额")
            )

            // Defaults to 3, which keeps every hidePay field hidden until 1 is chosen.
            elements.add(
                PickerElement.createInstance<Int>("paidType")
                    .setOptions(listOf(3, 1))
                    .setOptionToString { if (it == 3) "已付款，无需记录" else "记录已付款" }
                    .setValue(3)
                    .setTitle("类型"),
            )

            // Prefers the configured default receipt type. Otherwise it takes the first type not
            // named 押金, 加收费用 or 关联账单支出, and then the first type in the list, which is null for an
            // empty list.
            val recList = UserManager.receTypeList(true)
            val receType = UserManager.getDefaultRaceType(true)
                ?: recList.asSequence()
                    .filter { it.description != "押金" && it.description != "加收费用" && it.description != "关联账单支出" }
                    .elementAtOrNull(0)
            elements.add(
                PickerElement.createInstance<IdentifiableModel>("receType")
                    .setOptions(recList)
                    .setOptionToString { it.description }
                    .setTitle("支付方式")
                    .setValueToServer { hashMapOf(it.tag to it.value?.ID) }
                    .setValue(receType ?: recList.getOrNull(0))
                    .hidePay()
                ,
            )
            elements.add(
                EditElement.eFloat("paid")
                    .setHint("选填")
                    .hidePay()
                    .setTitle("已付金额")
            )
            elements.add(
                ImageSelectorElement("proofImages")
                    .hidePay()
                    .setTitle("凭证")
            )

        }

        elements.add(DividerElement.gap())
        // Starts with the default employee and sends that employee's userName under the sginUserId
        // tag.
        val empElement =
            (EmployeeElement("sginUserId").setValue(UserManager.getInstance().defaultEmployee)
                .setNoValueDisplayText("请选择")
                .setValueToServer { hashMapOf(it.tag to it.value?.userName) }
                .setTitle("签约人")
                    as? Element<*>)

        elements.add(empElement as Element<*>)

        // Defaults to the moment the form is built.
        elements.add(
            DatePickerElement.createInstance("actSginTime")
                .setNoValueDisplayText("请选择")
                .setTitle("签约时间")
                .setValue(Date())
        )

        // Parallel lists: a tag ID's label is found at that ID's index, so 10 is at index 2 and
        // shows 转租. The default is 1, 新签.
        val tagIds = listOf(1, 5, 10, 15)
        val tagNames = listOf("新签", "续租", "转租", "换房")
        elements.add(
            PickerElement.createInstance<Int>("tagId").setOptions(tagIds)
                .setOptionToString { tagId -> tagNames[tagIds.indexOf(tagId)] }
                .setValue(tagIds[0])
                .setTitle("合同类型")
        )
        elements.add(
            ImageSelectorElement("contractImages")
                .setTitle("合同附件")
        )
        elements.add(
            EditElement.eText("contractNum")
                .setHint("选填").setTitle("合同编号")
        )
        elements.add(DividerElement.gap())
        elements.add(
            TextAreaElement.createInstance("remark")
                .setHint("备注（选填）")
                .setTitle("合同备注")
        )
        elements.add(DividerElement.gap())

        // Only after this call can the callbacks above find their sibling fields by tag.
        form.replaceElements(elements)
    }

    /**
     * Triggered by taps on either adder; the flag is set before the message is shown, so the tip
     * appears only once.
     */
    private fun showTipAtFirstAdd() {
        if (!shareFirstAddKEY) {
            shareFirstAddKEY = true
            "左滑可删除".showMsg()
        }
    }

    // Hidden unless "paidType" asks for the payment to be recorded
    private fun Element<*>.hidePay(): Element<*> {
        // The condition reads paidType, and the tag passed with it names that field; any paidType
        // other than 1, including the default 3, hides the element.
        this.hidden(Condition { form -> form.getValue<Int>("paidType") != 1 }, "paidType")
        return this
    }


    /**
     * Parses one rent-price JSON string; a disabled entry, a parse error or a null string all give
     * null. The return inside apply leaves getRentPrice itself, not just the lambda.
     */
    private fun getRentPrice(rentPriceValue: String?): RentPrice? {
        return try {
            Gson().fromJson<RentPrice?>(rentPriceValue, RentPrice::class.java)?.apply {
                if (!this.enable) {
                    return null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reverses setAuthInfo when the phone is reactivated. The name and credentials are cleared
     * only if the stored credentials were marked authenticated, so manually entered data survives.
     * The name, credentials and header action are then unlocked and reloaded.
     */
    private fun setAuthInfoEditable(form: Form) {
        val firstNameElement: InputElement<Any?>? =
            form.getElementByTag("firstName") as? InputElement<Any?>
        val element: PushElement<CredentialValue>? =
            form.getElementByTag(
                "ELEMENT_CREDENTIALS"
            ) as? PushElement<CredentialValue>
        val value: CredentialValue =
            element?.value
                ?: CredentialValue()
        if (value.isAuth) {
            firstNameElement?.let { e -> e.value = null }
            element?.let { e -> e.value = CredentialValue() }
        }
        firstNameElement?.disable(false)
        firstNameElement?.reload()
        element?.setEditable(true)
        element?.reload()
        val headerElement: CommonBothHeader? =
            form.getElementByTag(
                "基本信息"
            ) as? CommonBothHeader
        headerElement?.setRightShow(true)
        headerElement?.reload()
    }

    /**
     * Applies an ID-card scan. It puts the scanned name in the name field, replaces any existing
     * credentials with a new value built from the scan, and opens the credentials page for review.
     */
    private fun onOcrResult(info: OutputInfo, serverImage: ServerImage) {
        val firstNameElement: InputElement<Any?>? =
            form.getElementByTag("firstName") as? InputElement<Any?>
        val element: PushElement<CredentialValue>? =
            form.getElementByTag(
                "ELEMENT_CREDENTIALS"
            ) as? PushElement<CredentialValue>
        firstNameElement?.value = info.name
        val value = CredentialValue()
        value.idNum = info.num
        value.birthday = info.birth.toDate()
        value.certifsImages =
            listOf(URLImage(serverImage.name, serverImage.fileName, serverImage.extName))
        // Only 女 maps to 0; any other sex text becomes 1.
        value.gender = if (info.sex == "女") 0 else 1
        // The ID type is the local IdCardTypeData row with idcardTypeId 1, or null if no such row
        // exists.
        value.idcardTypeData = LitePal.where("idcardTypeId = ?", "1")
            .findFirst(IdCardTypeData::class.java)
        // The page opens only when the credentials element exists; the element is passed as a
        // Parcelable under pushElement, the key the tap handler also uses.
        element?.let {
            it.value = value
            val bundle = Bundle()
            bundle.putParcelable("pushElement", it as Parcelable)
            baseMyFragment.start(
                CredentialsFragment.newInstance(
                    bundle
                )
            )
        }
    }
}
