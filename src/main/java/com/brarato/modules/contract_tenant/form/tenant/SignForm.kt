/*
 * Builds the tenant signing form from a ContractBag, binding each field to the shared contract
 * (`info`), tenant (`mate`) and request (`params`) state that the base form holds. The init block
 * must call prepareData before create, because create reads `info` and `mate` to seed every
 * element. Elements are collected in `list` and installed with a single form.replaceElements call.
 * After that, value-change callbacks locate sibling elements by tag and adjust their rules, titles
 * and options. Several sub-editors open activities for a result and replace the shared objects
 * with the ones returned.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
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
import com.brarato.modules.contract_tenant.element.AuthTipElement
import com.brarato.modules.contract_tenant.element.ChannelElement
import com.brarato.modules.contract_tenant.element.CheckElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.litepal.ChannelData
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.PreferencesResponse.CycleListBean
import com.brarato.service.entity.response.PreferencesResponse.HobbyBean
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TxtElement

import java.util.ArrayList
import java.util.Date

import kotlin.Pair

import org.jetbrains.anko.intentFor
import org.litepal.LitePal

/**
 * Signing form whose next-step availability depends on whether a channel is chosen: hasNextStep is
 * false as soon as hasChannel() is true.
 */
class SignForm(
    context: BaseActivity,
    form: Form,
    data: ContractBag
) : BaseContractForm(context, form, data) {

    /**
     * Order matters: create seeds elements from the state prepareData sets, and listeners get the
     * initial next-step flag only after the elements exist.
     */
    init {
        prepareData()
        create()

        onNextStepChange?.invoke(hasNextStep())
    }

    /**
     * Everything here happens only when data.contract is present; otherwise params, info and mate
     * are left untouched.
     */
    override fun prepareData() {
        data.contract?.let {
            params = it
            params.action = data.action
            info = params.contract

            mate = params.flatmate

            info.run {
                // A new sign always starts with SMS on, scattType 0, the current employee as
                // signer and today as the sign date in yyyy-MM-dd.
                sendMsg = 1
                scattType = 0
                sginUserId = UserCache.getEmployeeId()
                actSginTime = Date().format("yyyy-MM-dd")

                // Fees are preselected as included in the rent when the preferences mark them both
                // shown and hobby; only their ids are kept.
                rentContainFee = ContractPrefs().getContainFees()
                    .filter { it.isShow && it.isHobby }
                    .map { it.id } as ArrayList<Int>
            }
        }
    }

    /**
     * Elements are added in display order, and none can be found by tag until replaceElements at
     * the end. Callbacks that look up siblings therefore only see them after the form is
     * installed.
     */
    private fun create() {

        // A channel with channelType 15 supplies the promotion banner. Its discount decides the
        // spacing below: with no such channel, or a discount of 0, a gap divider follows.
        val promotion = data.channels?.find { it.channelType == 15 }
        val discount = promotion?.discount ?: 0
        val promotionElement = PromotionElement("address").setDesc(promotion).setTitle(info.addressFull)

        list.add(promotionElement)
        if (discount == 0) {
            list.add(DividerElement.gap())
        }

        list.add(contractMedia())

        data.channels?.let {
            list.add(channel(it))
        }

        // The e-seal tip is hidden unless the contract is online and the tip has a title. It is
        // tied to the signing-method switcher, tagged "preing".
        val storeTip = ESealTipElement(data.company).apply {
            hidden({ !isOnline() || title == null }, "preing")
        }
        list.add(storeTip)

        list.add(sendMsg())
        // This gap only shows for online contracts, so the layout matches the channel picker and
        // e-seal tip above it.
        list.add(DividerElement.gap().hidden({ !isOnline() }, "preing"))

        list.add(phone())
        list.add(ocrIdCard())

        // The name field is locked when the tenant's account is already auth-bound (authBinding
        // 1), matching the OCR and ID fields.
        val nameElement = InputElement
            .text("firstName")
            .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            .onValueChange { mate.firstName = it }
            .setExcludeEnable(true)
            .setValue(mate.firstName)
            .setTitle("承租人姓名")
            .setRequiredTitle(true)
            .disable(mate.authBinding == 1)
            .addRule(Rule.required("请输入承租人姓名"))
        list.add(nameElement)

        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())


        // realNameCount falls back to 0 when the company is absent. The tip gets the current
        // ID-type and online state, and changeAuthTip updates it later.
        val authElement = AuthTipElement(data.company?.realNameCount ?: 0).apply {
            setIdType(isIdType())
            setOnline(isOnline())
        }

        list.add(authElement)

        list.add(TxtElement.lightTitle("合同信息"))

        // Adds its element to `list` itself instead of returning one.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))

        list.add(payAmount(data.price))
        list.add(deposit())

        list.add(addFees())


        list.add(TxtElement.lightTitle("已收金额"))
        list.add(TextElement.disable("已收款类型", "已收定金"))

        // Shows the already received amount formatted by formatNum, or "0.00" when info.paid is
        // null.
        val paid = info.paid?.formatNum() ?: "0.00"
        list.add(TextElement.disable("总额", paid).setDecoration(false))

        list.add(DividerElement.gap())
        list.add(payDate())

        list.add(DividerElement.gap())
        list.add(property())

        list.add(DividerElement.gap())
        list.add(more())

        list.add(DividerElement.gap())
        list.add(mates())
        list.add(emergencyContact())


        list.add(DividerElement.gap())
        list.add(signInfo())

        val number =
            InputElement.text("contractNum").onValueChange { info.contractNum = it }
                .setValue(info.contractNum).setTitle("合同编号")
        list.add(number)

        list.add(tenantSrc())

        list.add(DividerElement.bottom())
        // Installs the whole list at once, replacing any earlier elements.
        form.replaceElements(list)
    }


    /**
     * Paper (3) and electronic (1) options, each gated by its own permission. Example: with
     * contractType 1 and no electronic permission, the default becomes paper. Any other type
     * defaults to electronic.
     */
    private fun contractMedia(): Element<*> {
        val pStroke = Pair(3, "纸质合同")
        val pOnLine = Pair(1, "电子合同")
        val hStroke = hasPermission("FMCONINFO_A")
        val hOnLine = hasPermission("FMCONINFO_AO")
        val defaultValue = when (info.contractType) {
            3 -> if (hStroke) pStroke else pOnLine
            1 -> if (hOnLine) pOnLine else pStroke
            else -> pOnLine
        }
        val sign = SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(pStroke, pOnLine).setOptionToString { it.second }
            .onSwitch {
                // Returning false vetoes the switch, so a user can never select a method they lack
                // permission for.
                if (it == pStroke && !hStroke) {
                    showError("您暂无纸质合同权限")
                    return@onSwitch false
                }
                if (it == pOnLine && !hOnLine) {
                    showError("您暂无电子合同权限")
                    return@onSwitch false
                }
                true
            }
            .valueChange {
                // Writes to params.contractType, not info.contractType, and defaults to 1 when the
                // value is null.
                params.contractType = it.value?.first ?: 1

                setIdPhotoRule()

                // Switching method re-ticks the SMS checkbox, whose own callback then sets
                // info.sendMsg back to 1 and refreshes the ID and phone rules.
                val element = form.getElementByTag("sendMsg") as? CheckElement
                element?.setValue(true)

                changeAuthTip()
            }
            .setValue(defaultValue).setTitle("签约方式").setDecoration(false)

        return sign
    }

    /**
     * Preselects the channel matching info.channelType, falling back to the first channel; an
     * empty list gives no selection.
     */
    private fun channel(channels: List<ChannelResponse>): Element<*> {
        val defaultValue = channels.find { it.channelType == info.channelType } ?: channels.firstOrNull()

        return ChannelElement("channelType", channels).setValue(defaultValue).valueChange {
            info.channelType = it.value?.channelType ?: 0
            // Choosing a channel disables the next step, locks the ID type, tells the cost element
            // and swaps the payment-cycle options for the channel set.
            onNextStepChange?.invoke(hasNextStep())
            IdTypeElement.get(form)?.lock(hasChannel())
            costElement?.setChannel(hasChannel())
            payCycleElement?.setLeftData(prefs.getCycleOptions(hasChannel()))

            // With a channel, the rental term is forced to 1. That shows the payment-cycle picker,
            // which is hidden for other terms.
            if (hasChannel()) {
                (form.getElementByTag("rentType") as? Element<Int>)?.setValue(1)
            }
        }.hidden({ !isOnline() }, "preing")
    }


    /**
     * Checked by default, matching the sendMsg = 1 set in prepareData. It is visible only for
     * offline contracts.
     */
    private fun sendMsg(): Element<*> {
        val sendMessage = CheckElement("sendMsg").setValue(true)
            .setTitle("短信通知租客完成合同绑定")
            .valueChange {
                // Whether the ID number and phone are required follows this flag, so both rules
                // are rebuilt on each toggle.
                info.sendMsg = if (it.value == true) 1 else 0
                setIdNumRule()
                setPhoneRule()
            }.hidden({ isOnline() }, "preing").setDecoration(false)

        return sendMessage
    }

    /**
     * Loads the stored phone and checks its binding. An auth result copies the account data into
     * mate and disables the tenant fields only when authBinding is exactly 1; reactivation
     * re-enables them.
     */
    private fun phone() = PhoneElement().apply {
        setValueAndCheckBinding(mate.mobilePhone)
        onValueChange { mate.mobilePhone = it }

        onAuth {
            mate.setAuthInfo(it)
            val authBinding = it.authBinding
            setTenantInfoEnable(authBinding == null || authBinding != 1)
        }

        onReactivate {
            setTenantInfoEnable(true)
        }
    }

    /**
     * The scanner is created with the auth-bound flag. A scan fills the name and ID number, sets
     * the ID type to 1 and replaces the certificate images with the single scanned image.
     */
    private fun ocrIdCard(): Element<*> {
        return OcrElement(mate.authBinding == 1).onScan { result, image ->
            (form.getElementByTag("firstName") as? InputElement<Any?>)?.setValue(result.name)
            idNumElement?.setValue(result.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }


    /**
     * Locked when the tenant is auth-bound or a channel is selected. The channel callback also
     * re-locks it when the channel changes.
     */
    private fun idCardType(): Element<*> {
        return IdTypeElement(mate.idNumType).disable(mate.authBinding == 1 || hasChannel())
            .valueChange {
                mate.idNumType = it.value ?: 1
                // The system soft keyboard is enabled only for ID types other than 1. A null
                // selection is stored as type 1.
                idNumElement?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }
    }

    /**
     * Required-title starts from isOnline() while the required rule is always added. After the SMS
     * checkbox changes, setIdNumRule makes both follow info.sendMsg instead.
     */
    private fun idNum(): InputIdCardElement {
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setTitle("证件号码")
            setValue(mate.idNum)
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            onValueChange {
                mate.idNum = it
                parseIdNum(it)
            }
            setExcludeEnable(true)
            disable(mate.authBinding == 1)
            setRequiredTitle(isOnline())
            addRule(Rule.required("请填写证件号"))
        }
    }

    /**
     * Resolves by tag on every access, so it is null until the form has been installed.
     */
    private val idNumElement
        get() = form.getElementByTag("idNum") as? InputIdCardElement

    /**
     * Clears all rules first so repeated toggles never stack duplicate required rules; reload
     * redraws the changed title.
     */
    private fun setIdNumRule() {
        idNumElement?.let { element ->
            element.removeRule()
            element.setRequiredTitle(info.sendMsg == 1)
            if (info.sendMsg == 1) {
                element.addRule(Rule.required("请填写证件号"))
            }
            element.reload()
        }
    }


    /**
     * The photo requirement is decided once at build time; setIdPhotoRule re-evaluates it when the
     * signing method changes.
     */
    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo").action {
            editMorePersonalInfo()
        }.setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息").setTitle("更多信息").setDecoration(false).also {
                if (isIdPhotoRequired()) {
                    it.setRequiredTitle(true)
                    it.addRule(Rule.required("请上传证件照"))
                }
            }
    }

    /**
     * On success the returned FlatMateInfo replaces mate entirely. Elements already built keep
     * showing the values they had.
     */
    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java).apply {
            putExtra("isIdPhotoRequired", isIdPhotoRequired())
            putExtra("FlatMateInfo", mate)
        }
        context.startForResult(intent) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    /**
     * Duration options come from the preference month list. Start defaults to today when rentStart
     * is null, while a null end stays unset.
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>) {
        val durations = prefs.rentDuration
        val options = durations.map { MonthItem(it) }.toList()

        val start = info.rentStart?.toDate() ?: Date()
        val end = info.conRentEnd?.toDate()
        val defaultValue = DoubleDate(start, end)

        // The end date is disabled only when preferences lock the duration and the user is not a
        // super-permission user.
        val element = RangeElement.newInstance("rentDuration", options)
            .setStartTitle("合同开始时间").setEndTitle("合同结束时间")
            .setDisableRange(disableDates)
            .setEndDisable(!UserManager.getInstance().isSuperPermission && prefs.isRentDurationLocked)
            .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
            .valueChange {
                // Each date is written back only when present, so clearing one side keeps the
                // previous stored value.
                it.value?.startDate?.let { info.rentStart = it.format() }
                it.value?.endDate?.let { info.conRentEnd = it.format() }
            }.setValue(defaultValue)

        list.add(element)
    }

    /**
     * Term options are the raw values 1 and 2, shown as plain numbers. A null selection stores 1.
     */
    private fun payType(): Element<*> {
        val options = listOf(1, 2)
        val element = PickerElement.createInstance<Int>("rentType").setOptions(options)
            .setOptionToString { "$it" }
            .valueChange {
                info.rentType = it.value ?: 1
                setPriceTitle()
                costElement?.setShortTerm(!isLongTerm())

                // Term 1 also refills the deposit, since the payment-cycle picker becomes visible
                // for it.
                if (it.value == 1) {
                    fillDeposit()
                }
            }.setValue(info.rentType).setTitle("出租时长").setDecoration(true)

        return element
    }

    /**
     * Left side is the payment cycle, right side the deposit type. A deposit id missing from the
     * preference list gets a placeholder bean with that id and no name, so the display text falls
     * back.
     */
    private fun payCycle(price: PriceResponse?): Element<*> {
        val deposits = prefs.depositList
        val options = prefs.getCycleOptions(false)
        val pay = prefs.findPayCycle(info.paymentCycle)
        val deposit = deposits.find { it.id == info.depositType }
            ?: PreferencesResponse.HobbyBean().apply {
                id = info.depositType
            }

        // The first callback only records the cycle and deposit ids. Later callbacks also refill
        // price and deposit, so the initial value never overwrites them.
        var isInit = true
        val onValueChange: (Element<DoubleValue<CycleListBean, HobbyBean>>) -> (Unit) = {
            info.paymentCycle = it.value?.l?.id ?: 1
            info.depositType = it.value?.r?.id ?: 0

            if (isInit.not()) {
                fillPrice(price)
                fillDeposit()
            } else {
                isInit = false
            }
        }


        return DoublePickerElement.createInstance<CycleListBean, HobbyBean>("paymentCycle", options)
            .setRightData(deposits)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected {
                // Picking a cycle reloads the deposit choices from the preference list.
                it.setRightData(prefs.depositList)
            }
            .valueChange(onValueChange)
            .setDisplayValue {
                val left = it?.l?.name
                var right = it?.r?.name
                // Without a deposit name the text is built from info.depositType. Example: 2 gives
                // the "押" prefix followed by 2, 0 gives the no-deposit text and 99 gives the
                // custom-deposit text.
                if (it == null || it.r == null || right == null) {
                    right = if (info.depositType != 0 && info.depositType != 99) {
                        "押" + info.depositType
                    } else if (info.depositType == 0) {
                        "无押金"
                    } else {
                        "押金自定义"
                    }
                }
                "$left$right"
            }
            .setValue(DoubleValue.fromLR(pay, deposit)).setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private val payCycleElement
        get() = form.getElementByTag("paymentCycle") as? DoublePickerElement<CycleListBean, BaseBean>

    /**
     * Starts from the preference default fees. The channel and term callbacks adjust it later
     * through costElement.
     */
    private fun addFees(): Element<*> {
        val fees = prefs.defaultFees
        return CostElement("feeItems").setValue(fees)
            .setTitle("其他费用").setDecoration(false)
    }

    private val costElement
        get() = form.getElementByTag("feeItems") as? CostElement

    /**
     * Advance type 1 counts in days before rent, with a range of 0 to 30; other types name a day
     * of the month, from 1 to 30. The initial range and labels follow the stored type.
     */
    private fun payDate(): Element<*> {
        val options = prefs.advanceOptions
        val advance = prefs.findAdvanceType(info.advanceType)

        val current = info.advance

        val right = if (advance != null && advance.id == 1) {
            0..30
        } else {
            1..30
        }

        val item = right.toList()

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", options)
            .setLeftOptionToString { it.name }
            .setRightData(item).setRightOptionToString {
                if (advance != null && advance.id == 1) {
                    "$it" + "天收租"
                } else {
                    "$it" + "号收租"
                }
            }
            .onLeftSelected {
                // Changing the left side swaps both the range and the label suffix, so a
                // day-of-month pick can never offer 0.
                val id = it.leftValue?.id
                if (id == null || id != 1) {
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString { "$it" + "号收租" }
                } else {
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString { "$it" + "天收租" }
                }
            }
            .valueChange {
                // Null selections are stored as 0 on both sides.
                info.advanceType = it.value?.l?.id ?: 0
                info.advance = it.value?.r ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                "${it.l.description}" + "${it.r}" + if (it.l.id == 1) "天收租" else "号收租"
            }
            .setValue(DoubleValue.fromLR(advance, current)).setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }



    /**
     * Opens the property handover editor, which receives the request action and the contract.
     */
    private fun property(): Element<*> {
        return ActionElement("property").action { editProperty() }.setHint("房间物品/水电煤读数")
            .setTitle("物业交割").setDecoration(false)
    }

    private fun editProperty() {
        val intent =
            context.intentFor<DeliveryCreateActivity>("action" to params.action, "data" to info)
        context.startForResult(intent) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                // The returned ContractInfo replaces info, so any edits made by other editors must
                // already be inside the object that was sent.
                info = data.getSerializableExtra("data") as ContractInfo
            }
        }
    }


    private fun more(): Element<*> {
        return ActionElement("more").action { editMore() }.setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多").setDecoration(false)
    }

    /**
     * Edits the rent-included fees and other extras on a copy of info, which replaces info on
     * success.
     */
    private fun editMore() {
        context.startForResult(context.intentFor<MoreActivity>("ContractInfo" to info)) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * Shows the first contact as "name-mobile", or the hint when there is none.
     */
    private fun emergencyContact(): Element<*> {
        val emergencyString = mate.contact?.firstOrNull()?.run {
            "$contactName1-$contactMobile1"
        }

        return ActionElement("emergency").setHint("无").action(this::editEmergency)
            .setValue(emergencyString).setTitle("紧急联系人").setDecoration(false)
    }

    /**
     * The contact list is created if missing, and only the first entry is edited.
     */
    private fun editEmergency(element: ActionElement) {
        if (mate.contact == null) {
            mate.contact = ArrayList()
        }
        val emergency = context.intentFor<EmergencyEditActivity>(
            "emergency" to (mate.contact?.firstOrNull())
        )
        context.startForResult(emergency) { result, data ->
            if (result == Activity.RESULT_OK) {
                // On success the list is cleared first. A result without data therefore removes
                // the contact and blanks the display.
                mate.contact?.clear()

                if (data != null) {
                    val emergencyValue = data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emergencyValue)
                    element.setValue("${emergencyValue.contactName1}-${emergencyValue.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    /**
     * Count is co-signers plus checkInType. Example: 2 entries in fmSignList with checkInType 1
     * shows "3人".
     */
    private fun mates(): Element<*> {
        val count = "${(mate.fmSignList?.size ?: 0) + mate.checkInType}人"
        return ActionElement("mates")
            .action(this::editMates).setTitle("入住人").setValue(count)
    }


    private fun editMates(element: ActionElement) {
        val intent = Intent(context, MatesActivity::class.java).apply {
            putExtra("mate", mate)
        }

        context.startForResult(intent) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                // checkInType defaults to 1 when absent. The FmSign extra is a JSON array, and an
                // empty string yields an empty list.
                mate.checkInType = data.getIntExtra("checkInType", 1)

                val string = data.getString("FmSign")
                val list: ArrayList<FmSign> = if (string.isEmpty()) {
                    ArrayList()
                } else {
                    Gson().fromJson(string, GsonType(ArrayList::class.java, arrayOf(FmSign::class.java)))
                }
                mate.fmSignList = list
                element.setValue("${list.size + mate.checkInType}人")
            }
        }
    }

    /**
     * Uses the empty tag, so it cannot be looked up by tag.
     */
    private fun signInfo(): Element<*> {
        return ActionElement("").action { editSignInfo() }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    /**
     * The returned ContractInfo replaces info on success.
     */
    private fun editSignInfo() {
        context.startForResult(
            context.intentFor<SignInfoActivity>(
                "ContractInfo" to info
            )
        ) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * Tenant sources come from the local LitePal ChannelData table. Both the sort and the callback
     * parse channelId as an Int, so ids are numeric strings.
     */
    private fun tenantSrc(): Element<*> {
        val list = LitePal.findAll(ChannelData::class.java)
        if (list.size > 1) {
            list.sortBy {
                it.channelId.toInt()
            }
        }
        // Matches by comparing the stored numeric origin with channelId as a string. A null
        // selection stores origin 1.
        val defaultValue = list.find { it.channelId == "${mate.origin}" }
        return PickerElement.createInstance<ChannelData>("").setOptions(list)
            .setOptionToString { it.name }
            .valueChange {
                mate.origin = it.value?.channelId?.toInt() ?: 1
            }.setValue(defaultValue)
            .setTitle("租客来源")
            .setDecoration(false)
    }

    /**
     * Long-term contracts label the price as monthly rent, others as total rent. It targets the
     * "price" element built by payAmount.
     */
    private fun setPriceTitle() {
        val title = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        val element = form.getElementByTag("price") as? InputElement<Any?>
        element?.setTitle(title)
        element?.reload()
    }

    /**
     * Required only when SMS is on, while the phone-format rule is always re-added after
     * removeRule.
     */
    private fun setPhoneRule() {
        val element = form.getElementByTag("mobilePhone") as? InputElement<Any?>
        val required = info.sendMsg == 1

        element?.removeRule()
        element?.setRequiredTitle(required)
        if (required) {
            element?.addRule(Rule.required("请填写手机号"))
        }
        element?.addRule(Rule.phone("请输入有效的手机号", true))
        element?.reload()
    }

    /**
     * Both branches clear the rules, so toggling the signing method never accumulates duplicate
     * required rules.
     */
    private fun setIdPhotoRule() {
        val element = form.getElementByTag("morePersonalInfo") as? ActionElement

        if (isIdPhotoRequired()) {
            element?.removeRule()
            element?.setRequiredTitle(true)
            element?.addRule(Rule.required("请上传证件照"))
        } else {
            element?.setRequiredTitle(false)
            element?.removeRule()
        }
        element?.reload()
    }

    /**
     * Extra validation beyond the element rules is limited to the ID checks.
     */
    override fun additionalCheck(): Boolean {
        return checkIdAdditional()
    }

    /**
     * A selected channel ends the flow at this form.
     */
    override fun hasNextStep(): Boolean {
        return !hasChannel()
    }

}
