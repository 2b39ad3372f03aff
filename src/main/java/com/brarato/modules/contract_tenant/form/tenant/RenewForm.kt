/*
 * Builds the contract-renewal form from a ContractBag and writes the tenant's edits back into the
 * shared info (contract) and mate (tenant) objects. prepareData must run before create, because
 * create reads info and mate to set each element's starting value. create appends elements to list
 * in display order and hands them to the form once. Value-change callbacks then find sibling
 * elements by tag ("preing", "rentType", "paymentCycle", "feeItems", "depositCon", "depositTip",
 * "idNum"), so renaming a tag silently breaks those links. Sub-screens started for result replace
 * or update info and mate, and additionalCheck blocks submission of an online renewal when tenant
 * details are missing.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.primary
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.form.utils.DateUtils
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.activity.EmergencyEditActivity
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.activity.MoreActivity
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.Emergency
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FmSign
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.ChannelElement
import com.brarato.modules.contract_tenant.element.CheckElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.litepal.ChannelData
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TxtElement

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlin.Pair
import kotlin.math.abs

import org.jetbrains.anko.intentFor
import org.litepal.LitePal

/** 续签 */
class RenewForm(context: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(context, form, data) {

    /**
     * The order matters: prepareData fills params, info and mate, create builds elements from
     * them, and only then is the listener told whether a next step exists.
     */
    init {
        prepareData()
        create()
        onNextStepChange?.invoke(hasNextStep())
    }

    /**
     * When the bag holds a contract, it becomes params and its contract is reset into a new
     * renewal record; with no contract, nothing here is assigned.
     */
    override fun prepareData() {
        data.contract?.let { bag ->
            params = bag
            params.action = data.action
            info = params.contract
            mate = params.flatmate
            info.tagId = 5
            // parentId takes the current contract's id, or 0 when that id is null.
            info.parentId = info.id?.toInt() ?: 0
            // Paid amounts, payment type and scattType start at zero for the new contract,
            // whatever the old one held.
            info.paid = 0f
            info.paidType = 0
            info.scattType = 0
            info.sginUserId = UserCache.getEmployeeId()
            // The sign date is today, formatted as yyyy-MM-dd, and the signer is the logged-in
            // employee.
            info.actSginTime = Date().format("yyyy-MM-dd")
            info.proofImages = listOf()
        }
    }

    private fun create() {
        // The offline promotion is the first channel whose channelType is 15; its discount
        // defaults to 0 when no such channel exists or the channel list is null.
        val offlinePromotion =
            data.channels?.firstOrNull { resp -> resp.channelType.toInt() == 15 }
        val promotion = offlinePromotion?.discount ?: 0
        list += PromotionElement("address")
            .setDesc(offlinePromotion)
            .setTitle(info.addressFull)

        // The gap divider is added only when there is no discount, so a promotion banner sits
        // directly above the next element.
        if (promotion == 0) {
            list += DividerElement.gap()
        }

        list += contractMedia()

        data.channels?.let { channels ->
            list += channel(channels)
        }

        list += ESealTipElement(data.company).apply {
            // Hidden when the medium is not online or the company gives no title; the check is
            // re-run whenever the "preing" element changes.
            hidden({ !isOnline() || title == null }, "preing")
        }

        list += sendMsg()

        // 合同信息
        list += TxtElement.lightTitle("合同信息")
        // Unlike its neighbours, contractDuration appends its element to list itself instead of
        // returning it.
        contractDuration(data.disableDates)
        list += payType()
        list += payCycle(data.price)
        list += payAmount(data.price)
        // Every deposit edit recomputes the deposit-difference tip that is added right after it.
        list += deposit(false).valueChange { setDepositTip() }
        list += depositTip()
        list += addFees() // 其他费用
        list += DividerElement.gap()
        list += payDate()

        list += DividerElement.gap()

        // 其他信息
        list += DividerElement.gap()
        list += more()
        list += DividerElement.gap()
        list += mates()
        list += emergencyContact()

        list += DividerElement.gap()
        list += signInfo()
        list += EditElement.eText("contractNum")
            .setHint("选填")
            .valueChange { e ->
                info.contractNum = e.value
            }
            .setValue(info.contractNum)
            .setTitle("合同编号")

        list += tenantSrc()

        list += DividerElement.bottom()

        // Elements are handed to the form only here; tag lookups in callbacks use safe casts, so a
        // missing element is skipped instead of failing.
        form.replaceElements(list)
    }

    private fun contractMedia(): Element<*> {
        // Each medium is a pair of contractType id and label; paper is 3 and electronic is 1.
        val paper = 3 to "纸质合同"
        val elec = 1 to "电子合同"

        val paperAuth = hasPermission("FMCONINFO_N")
        val eleAuth = hasPermission("FMCONINFO_NO")

        // Electronic is the default only with electronic permission and when the tenant has both a
        // phone number and an ID number; otherwise paper is used.
        val defContract = if (eleAuth) {
            when {
                mate.mobilePhone.isNullOrEmpty() -> paper

                mate.idNum.isNullOrEmpty() -> paper

                else -> elec
            }
        } else {
            paper
        }

        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(paper, elec)
            .setOptionToString { it.second }
            .onSwitch {
                // A bound contract (binding == 1) may switch freely, with none of the completeness
                // checks below.
                if (data.binding == 1) {
                    return@onSwitch true
                }

                // Returning false vetoes the switch and keeps the previous medium, while the
                // dialog offers to go and complete the tenant's data.
                if (it == elec) {
                    if (mate.mobilePhone.isNullOrEmpty()) {
                        showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                        return@onSwitch false
                    }

                    if (mate.idNum.isNullOrEmpty()) {
                        showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                        return@onSwitch false
                    }
                }

                // The ID-photo check applies only when the preferences require ID cards.
                if (it == elec && prefs.isIdCardRequired) {
                    if (mate.certifsImages.isNullOrEmpty()) {
                        showTipDialog("当前租客未上传证件照，暂不支持续签电子合同。请先上传证件照")
                        return@onSwitch false
                    }
                }

                true
            }
            .valueChange {
                // Lacking permission for the chosen medium flips the value back to the other
                // option when that one is permitted, and skips the updates below.
                if (it.value == paper && !paperAuth) {
                    showError("您暂无纸质合同权限")
                    if (eleAuth) it.setValue(elec)
                    return@valueChange
                }

                if (it.value == elec && !eleAuth) {
                    showError("您暂无电子合同权限")
                    if (paperAuth) it.setValue(paper)
                    return@valueChange
                }

                // Example: choosing electronic sets contractType to 1; the SMS checkbox is
                // re-ticked on every accepted change.
                params.contractType = it.value?.first ?: 1
                (form.getElementByTag("sendMsg") as? CheckElement)?.setValue(true)
            }
            .setValue(defContract)
            .setTitle("签约方式")
            .setDecoration(false)
    }

    private fun showTipDialog(msg: String) {
        // The trailing callback posts FillContractInfo to Flutter and closes this activity so the
        // data can be completed elsewhere.
        TipDialog(context)
            .show("提示",
                msg,
                "取消", "去完善"
            ) {
                NotificationKey.FillContractInfo.notifyFlutter()
                context.finish()
            }
    }

    private fun channel(channels: List<ChannelResponse>): Element<*> {
        // The default is the channel matching the contract's channelType, else the first one; an
        // empty list gives no default.
        val defChannel =
            channels.find { it.channelType == info.channelType }
                ?: channels.firstOrNull()

        // A cleared channel stores channelType 0.
        return ChannelElement("channelType", channels)
            .setValue(defChannel)
            .valueChange { e ->
                info.channelType = e.value?.channelType ?: 0

                // Choosing or clearing a channel re-evaluates the next step, locks the ID type,
                // and switches the cost and payment-cycle options to their channel variants.
                onNextStepChange?.invoke(hasNextStep())
                IdTypeElement.get(form)?.lock(hasChannel())
                costElement?.setChannel(hasChannel())
                payCycleElement?.setLeftData(prefs.getCycleOptions(hasChannel()))
                // With a channel, rent type is forced to 1, which payType also disables.
                if (hasChannel()) {
                    (form.getElementByTag("rentType") as? Element<Int>)?.setValue(1)
                }
            }
            .hidden({ !isOnline() }, "preing")
    }

    private fun sendMsg(): Element<*> {
        return CheckElement("sendMsg")
            .setTitle("短信通知租客完成合同绑定")
            .valueChange {
                // The checkbox state is stored as 1 or 0, and the element shows only while the
                // medium is not online.
                info.sendMsg = if (it.value == true) 1 else 0
            }
            .setValue(true)
            .hidden({ isOnline() }, "preing")
            .setDecoration(false)
    }

    private fun phone(): Element<*> {
        // The tenant's phone is shown read-only, with a phone-format rule and a required marker.
        return InputElement
            .phone("phone")
            .setTitle("手机号")
            .setValue(mate.mobilePhone)
            .setRequiredTitle(true)
            .disable(true)
            .addRule(Rule.phone("请输入有效的手机号", false))
            .setDecoration(false)
    }

    private fun ocrIdCard(): Element<*> {
        // A scan fills the name and ID number, sets ID type 1, and replaces the tenant's ID images
        // with the scanned one.
        return OcrElement(mate.authBinding == 1).onScan { out, image ->
            (form.getElementByTag("firstName") as? InputElement<Any?>)?.setValue(out.name)
            idNumElement?.setValue(out.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }

    private fun idCardType(): Element<*> {
        // Locked when the tenant is auth-bound (authBinding == 1) or a channel is set; only types
        // other than 1 enable the soft keyboard for the ID field.
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel())
            .valueChange { e ->
                mate.idNumType = e.value ?: 1
                idNumElement?.enableShowSoftInput(mate.idNumType != 1)
            }
    }

    /** 证件号码 */
    private fun idNum(): InputIdCardElement {
        // The second argument is true only for ID type 1, and it is fixed when the element is
        // built.
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setHint("请输入")
            showTip(
                "为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。"
            )
            setTitle("证件号码")
            setValue(mate.idNum)
            disable(mate.authBinding == 1)
            // Each edit stores the number on the tenant and passes it to parseIdNum.
            valueChange { e ->
                mate.idNum = e.value
                parseIdNum(e.value)
            }
            // Whether the field is required is decided once, at build time, from the medium at
            // that moment.
            if (isOnline()) {
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }
        }
    }

    /**
     * The lookup runs on each access and is null until the form holds an element tagged "idNum".
     */
    private val idNumElement: InputIdCardElement?
        get() = form.getElementByTag("idNum") as? InputIdCardElement

    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo")
            .action { editMorePersonalInfo() }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
            .apply {
                // The ID photo becomes a required field only when isIdPhotoRequired holds at build
                // time.
                if (isIdPhotoRequired()) {
                    setRequiredTitle(true)
                    addRule(Rule.required("请上传证件照"))
                }
            }
    }

    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        intent.putExtra("FlatMateInfo", mate as Serializable)
        intent.putExtra("isRenew", true)
        // On RESULT_OK with data, mate is replaced by the returned object, so later callbacks read
        // the edited tenant.
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    /**
     * 合同时长
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>) {
        // Options come from the preferred durations, with the 12-month entry pre-selected.
        val options = prefs.rentDuration.map { pair ->
            MonthItem(pair).apply {
                if (pair.first == 12) {
                    isSelected = true
                }
            }
        }.toList()

        // The new term starts the day after the old end date; raising DATE by one rolls past month
        // end, so the 31st of a 31-day month becomes the 1st of the next.
        val start = info.conRentEnd?.let {
            Calendar.getInstance()
                .apply {
                    time = it.toDate()
                    set(Calendar.DATE, get(Calendar.DATE) + 1)
                }.time
        }
        // The start date is fixed; the end date is locked only for users without super permission
        // when the preferences lock the duration.
        val el = RangeElement
            .newInstance("rentDuration", options)
            .setStartTitle("合同开始时间")
            .setEndTitle("合同结束时间")
            .setDisableRange(disableDates)
            .setStartDisable(true)
            .setEndDisable(
                !UserManager.getInstance().isSuperPermission && prefs.isRentDurationLocked
            )

            .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
            .valueChange { e ->
                e.value?.startDate?.let { info.rentStart = it.format() }
                // Only non-null dates are written back, so clearing one side keeps the previous
                // value in info.
                e.value?.endDate?.let { info.conRentEnd = it.format() }
            }
            .setValue(
                DoubleDate(
                    start ?: Date(),
                    DateUtils
                        .getDateStrLastMonthDate(start ?: Date(), 12)
                )
            )

        list += el
    }

    private fun payType(): Element<*> {
        // The options 1 and 2 are shown as their raw numbers.
        return PickerElement
            .createInstance<Int>("rentType")
            .setOptions(listOf(1, 2))
            .setOptionToString {
                "$it"
            }
            .valueChange { e ->
                info.rentType = e.value ?: 1
                // A rent-type change retitles the price, tells the cost element whether the term
                // is short, and refills the deposit only for type 1.
                setPriceTitle()
                costElement?.setShortTerm(!isLongTerm())
                if (e.value == 1) {
                    fillDeposit()
                }
            }
            .setValue(info.rentType)
            .setTitle("出租时长")
            .disable({ hasChannel() }, "channelType")
            .setDecoration(true)
    }

    /** 付款方式 */
    private fun payCycle(price: PriceResponse): Element<*> {
        val depositList = prefs.depositList
        val cycleOptions = prefs.getCycleOptions(hasChannel())
        val defCycle = prefs.findPayCycle(info.paymentCycle)
        // An unknown depositType still gets a bean carrying just its id, so custom deposit types
        // keep their id and display.
        val defDeposit = depositList.find { it.id == info.depositType }
            ?: PreferencesResponse.HobbyBean().apply { id = info.depositType }

        // the first value change comes from setting the initial value
        var isInit = true
        // The first valueChange comes from setValue below, and isInit skips it so the loaded price
        // and deposit are not recalculated on open.
        return DoublePickerElement
            .createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>("paymentCycle", cycleOptions)
            .setRightData(depositList)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected { it.setRightData(prefs.depositList) }
            .valueChange { e ->
                info.paymentCycle = e.value?.l?.id ?: 1
                info.depositType = e.value?.r?.id ?: info.depositType
                // After that first call, every cycle or deposit change refills price and deposit.
                if (!isInit) {
                    fillPrice(price)
                    fillDeposit()
                } else {
                    isInit = false
                }
            }
            .setDisplayValue { value ->
                val cycleName = value?.l?.name
                // Without a deposit name, the label comes from depositType: 0 shows no deposit, 99
                // a custom deposit, and for example 2 shows "押2".
                val depositName = value?.r?.name ?: when (info.depositType) {
                    0 -> "无押金"
                    99 -> "押金自定义"
                    else -> "押${info.depositType}"
                }
                cycleName + depositName
            }
            .setValue(DoubleValue.fromLR(defCycle, defDeposit))
            .setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private val payCycleElement: DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>?
        get() = form.getElementByTag("paymentCycle")
                as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>

    private val normalDeposit: Float
        get() {
            // The "depositCon" value is read as a Float, with 0 when the element or its value is
            // missing.
            val element = form.getElementByTag("depositCon") as? InputElement<Any?>
            return element?.value as Float? ?: 0f
        }

    /** 原押金与新押金（押金费用项加押金）的差额 */
    private val depositBalance: Float
        get() {
            var feeDeposit = 0f
            // Only fee items of type 0 count as deposit.
            costElement?.value?.forEach { item ->
                if (item.type == 0) {
                    feeDeposit += item.price ?: 0f
                }
            }
            // Example: old deposit 2000, deposit fees 300 and deposit field 1500 give 2000 - 1800
            // = 200.
            return info.deposit - (feeDeposit + normalDeposit)
        }

    private fun depositTip(): Element<*> {
        return TipElement("depositTip").hidden(true)
    }

    private fun setDepositTip() {
        val balance = depositBalance
        // A positive balance is shown as a reduction taken off the first rent bill, and a negative
        // one as an increase billed separately, using its absolute value.
        val tip = if (balance > 0) {
            "押金降价:${balance.formatNum()}元, 该差额将在新合同第一期租金账单里减免"
        } else {
            "押金涨价:${abs(balance).formatNum()}元, 该差额将生成押金差价账单"
        }
        (form.getElementByTag("depositTip") as? TipElement)?.apply {
            setTextColor(R.color.fontDark)
            setTitle(tip.primary)
            // The tip hides only when the balance is exactly zero; evaluateHidden and reload make
            // the new state visible.
            hidden(balance == 0f)
            evaluateHidden()
            reload()
        }
    }

    /**
     * 附加费用
     */
    private fun addFees(): Element<*> {
        // Any change to the fee items re-runs the deposit-difference calculation.
        return CostElement("feeItems")
            .onValueChange {
                // 重新计算差价
                setDepositTip()
            }
            .setValue(costList)
            .setTitle("其他费用")
            .setDecoration(false)
    }

    private val costElement: CostElement?
        get() = form.getElementByTag("feeItems") as? CostElement

    private fun payDate(): Element<*> {
        val advanceOptions = prefs.advanceOptions
        val advanceBean = prefs.findAdvanceType(info.advanceType)
        val advance = info.advance

        // Advance type 1 allows 0 to 30 days; other types allow the 1st to the 30th.
        val advanceIdRange =
            if (advanceBean?.id == 1) 0..30 else 1..30

        return DoublePickerElement
            .createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", advanceOptions)
            .setLeftOptionToString {
                it.name
            }
            .setRightData(advanceIdRange.toList())
            .setRightOptionToString {
                // The suffix is chosen from the initial advance type, and onLeftSelected replaces
                // this formatter when the left side changes.
                buildString {
                    if (advanceBean?.id == 1) {
                        append(it)
                        append("天收租")
                    } else {
                        append(it)
                        append("号收租")
                    }
                }
            }
            .onLeftSelected {
                // Changing the left side swaps the right-hand range to match; for types other than
                // 1 the new labels are bare numbers.
                if (it.leftValue?.id != 1) {
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString { i: Int ->
                        if (i == 0) "" else "$i"
                    }
                } else {
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString { i: Int -> "$i" }
                }
            }
            .valueChange { e ->
                info.advanceType = e.value?.l?.id ?: 0
                // A selected value without a right side stores advance 1, and no selection stores
                // 0.
                info.advance = e.value?.let { v -> v.r ?: 1 } ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                // The display joins the type's description, the day (1 when absent) and the suffix
                // that fits the type.
                buildString {
                    append(it.l?.description)
                    append("${it.r ?: 1}")
                    if (it.l?.id == 1) {
                        append("天收租")
                    } else {
                        append("号收租")
                    }
                }
            }
            .setValue(DoubleValue.fromLR(advanceBean, advance))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun more(): Element<*> {
        return ActionElement(
            "more"
        ).action {
            editMore()
        }
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)
    }

    /**
     * 更多信息
     */
    private fun editMore() {
        // The contract and a renew flag are passed, and on RESULT_OK info is replaced by the
        // returned contract.
        val intent = context.intentFor<MoreActivity>(
            "ContractInfo" to info,
            "isResetOrRenew" to true
        )
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    private fun mates(): Element<*> {
        return ActionElement(
            "mates"
        ).action { e ->
            editMates(e)
        }
            .setTitle("入住人")
            .setValue("${mate.checkInType + (mate.fmSignList?.size ?: 0)}人")
    }

    /**
     * 租客同住人
     */
    private fun editMates(e: ActionElement) {
        val intent = Intent(context, MatesActivity::class.java)
        intent.putExtra("mate", mate as Serializable)
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                // checkInType defaults to 1 when the result omits it.
                mate.checkInType = data.getIntExtra("checkInType", 1)
                val fmsStr = data.getString("FmSign")
                // Co-signers come back as a JSON string; an empty string gives an empty list, and
                // anything else is parsed with Gson as ArrayList<FmSign>.
                val fmSigns: ArrayList<FmSign> = if (fmsStr.isEmpty()) {
                    arrayListOf()
                } else {
                    Gson().fromJson(
                        fmsStr,
                        GsonType(ArrayList::class.java, FmSign::class.java)
                    )
                }
                mate.fmSignList = fmSigns

                e.setValue("${fmSigns.size + mate.checkInType}人")
            }
        }
    }

    /**
     * 紧急联系人
     */
    private fun emergencyContact(): Element<*> {
        // Only the first contact is shown, as name-mobile; with none, the hint "无" is displayed.
        val emergencyContact = mate.contact?.firstOrNull()?.let {
            "${it.contactName1}-${it.contactMobile1}"
        }

        return ActionElement("emergency")
            .setHint("无")
            .action { editEmergency(it) }
            .setValue(emergencyContact)
            .setTitle("紧急联系人")
            .setDecoration(false)
    }

    private fun editEmergency(e: ActionElement) {
        // The list is created first so that the result callback has a list to clear and add to.
        if (mate.contact == null) {
            mate.contact = arrayListOf()
        }

        val intent = context.intentFor<EmergencyEditActivity>(
            "emergency" to mate.contact?.firstOrNull()
        )
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                // Any RESULT_OK clears the contacts; returned data adds the edited contact, and no
                // data leaves none and blanks the label.
                mate.contact?.clear()
                if (data != null) {
                    val m = data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(m)
                    e.setValue("${m.contactName1}-${m.contactMobile1}")
                } else {
                    e.setValue("")
                }
            }
        }
    }

    private fun signInfo(): Element<*> {
        return ActionElement("").action {
            editSignInfo()
        }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    private fun editSignInfo() {
        // On RESULT_OK with data, the sign-info screen's returned contract replaces info.
        val intent = context.intentFor<SignInfoActivity>("ContractInfo" to info)
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    private fun tenantSrc(): Element<*> {
        // Sources are loaded from the local LitePal table and sorted by numeric channelId when
        // there is more than one.
        val origins = LitePal.findAll(ChannelData::class.java).apply {
            if (size > 1) {
                sortBy { it.channelId.toInt() }
            }
        }
        // The default is matched by comparing channelId with the tenant's origin as text; a
        // cleared choice stores origin 1.
        val defOrigins = origins.find { it.channelId == "${mate.origin}" }
        return PickerElement
            .createInstance<ChannelData>("")
            .setOptions(origins)
            .setOptionToString {
                it.name
            }
            .valueChange { e ->
                mate.origin = e.value?.channelId?.toInt() ?: 1
            }
            .setValue(defOrigins)
            .setTitle("租客来源")
            .setDecoration(false)
    }

    private fun setPriceTitle() {
        // A long-term lease shows monthly rent and a short-term lease total rent; reload applies
        // the new title.
        val priceTitle = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        (form.getElementByTag("price") as? InputElement<Any?>)?.apply {
            setTitle(priceTitle)
            reload()
        }
    }

    override fun additionalCheck(): Boolean {
        // At submission these checks repeat the medium switch's checks, so an online renewal still
        // fails if tenant data became incomplete after switching; bound contracts skip them.
        if (data.binding == 1) return true

        // 线上时
        if (isOnline()) {
            if (mate.mobilePhone.isNullOrEmpty()) {
                showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                return false
            }

            if (mate.idNum.isNullOrEmpty()) {
                showTipDialog("当前租客基本信息不完整，暂不支持续签电子合同。请先完善信息")
                return false
            }
        }

        // 线上时
        if (isOnline() && prefs.isIdCardRequired) {
            if (mate.certifsImages.isNullOrEmpty()) {
                showTipDialog("当前租客未上传证件照，暂不支持续签电子合同。请先上传证件照")
                return false
            }
        }

        return true
    }

    override fun hasNextStep(): Boolean {
        // A next step exists only when no channel is chosen.
        return !hasChannel()
    }
}
