/*
 * Builds the tenant contract form for the reset flow from a ContractBag. prepareData first copies
 * the bag's contract into params, info and mate and clears its payment and signing fields; create
 * then appends elements to list in display order and hands the list to form.replaceElements. Each
 * element's valueChange writes back into info or mate, and some listeners find other elements by
 * tag ("idNum", "paymentCycle", "feeItems", "rentType", "morePersonalInfo") to rebuild their
 * rules, options or lock state, so those tags must stay in step. Sub-screens opened through
 * startForResult replace info or mate with the returned object on RESULT_OK.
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
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.helper.getElementByTag
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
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
import com.brarato.service.entity.bean.BaseBean
import com.brarato.service.entity.litepal.ChannelData
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TxtElement
import java.util.Date
import org.jetbrains.anko.intentFor
import org.litepal.LitePal

class ResetForm(context: BaseActivity, form: Form, data: ContractBag) :
    BaseContractForm(context, form, data) {

    /**
     * The order matters: prepareData must fill params, info and mate before create builds elements
     * that read them, and only then is the initial hasNextStep result reported.
     */
    init {
        prepareData()
        create()
        onNextStepChange?.invoke(hasNextStep())
    }

    /**
     * 处理数据
     */
    override fun prepareData() {
        // With no contract in the bag nothing is copied or reset, and params, info and mate keep
        // whatever values they already have.
        data.contract?.let {
            params = it
            params.action = data.action
            info = params.contract
            mate = params.flatmate
            // Resets the copied contract: paid is set to 0, scattType to 0, the signer to the
            // current employee, the actual signing date to today as yyyy-MM-dd, and the proof
            // images to an empty list.
            info.paid = 0f
            info.scattType = 0
            info.sginUserId = UserCache.getEmployeeId()
            info.actSginTime = Date().format("yyyy-MM-dd")
            info.proofImages = listOf()
        }
    }

    /**
     * 创建表单
     */
    private fun create() {
        // The promotion is the first channel whose channelType is 15. With no channels or no match
        // it is null and discount falls back to 0.
        val promotion = data.channels?.firstOrNull { it.channelType == 15 }
        val discount = promotion?.discount ?: 0
        list.add(
            PromotionElement("address")
                .setDesc(promotion).setTitle(info.addressFull)
        )
        // The gap is only added when there is no discount. For example, a promotion with discount
        // 5 puts the contract-media switcher directly under the promotion element.
        if (discount == 0) {
            list.add(DividerElement.gap())
        }
        list.add(contractMedia())
        // The channel picker is only added when the bag carries a channel list.
        data.channels?.let { list.add(channel(it)) }
        // The e-seal tip is hidden when the contract is not online or the tip has no title. Its
        // visibility is keyed to the "preing" tag of the contract-media switcher.
        list.add(ESealTipElement(data.company).apply {
            hidden({ !isOnline() || title == null }, "preing")
        })
        list.add(sendMsg())
        // The online-only parts (e-seal tip, channel, this gap) and the offline-only sendMsg
        // checkbox are hidden by opposite isOnline conditions on the same "preing" key.
        list.add(DividerElement.gap().hidden({ !isOnline() }, "preing"))
        list.add(phone())
        list.add(ocrIdCard())
        list.add(
            InputElement.text("firstName").showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .setHint("请输入").setTitle("承租人姓名")
                .valueChange {
                    // The name field is disabled once the tenant is auth-bound (authBinding 1), so
                    // edits only reach mate.firstName while it is unbound.
                    mate.firstName = it.value
                }.setValue(mate.firstName).setRequiredTitle(true)
                .disable(mate.authBinding == 1)
                .addRule(Rule.required("请输入承租人姓名"))
        )
        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())
        // Built with the company's real-name count, or 0 when there is no company. changeAuthTip
        // later refreshes it when the contract type or ID type changes.
        list.add(
            AuthTipElement(data.company?.realNameCount ?: 0).apply {
                setIdType(isIdType())
                setOnline(isOnline())
            }
        )
        // 合同相关
        list.add(TxtElement.lightTitle("合同信息"))
        // Unlike its neighbours, contractDuration adds its element to list itself, so calling it
        // here keeps the range picker between the title and the payment fields.
        contractDuration(data.disableDates)
        list.add(payType())
        // payCycle also receives the price because its listener calls fillPrice(price) after the
        // first change.
        list.add(payCycle(data.price))
        list.add(payAmount(data.price))
        list.add(deposit(false))
        list.add(addFees())
        list.add(DividerElement.gap())
        list.add(payDate())
        list.add(DividerElement.gap())
        // 更多选项
        list.add(property())
        list.add(DividerElement.gap())
        list.add(more())
        list.add(DividerElement.gap())
        list.add(mates())
        list.add(emergencyContact())
        list.add(DividerElement.gap())
        list.add(signInfo())
        list.add(
            EditElement.eText("contractNum").setHint("选填")
                .valueChange {
                    info.contractNum = it.value
                }.setValue(info.contractNum).setTitle("合同编号")
        )
        list.add(tenantSrc())
        list.add(DividerElement.bottom())
        // Every lookup by tag in the listeners below depends on the elements placed here.
        form.replaceElements(list)
    }

    /**
     * 合同媒介
     */
    private fun contractMedia(): Element<*> {
        // The first value of each pair is the code written to params.contractType: 3 for paper and
        // 1 for electronic.
        val paperData = Pair(3, "纸质合同")
        val electronData = Pair(1, "电子合同")
        val paperPermission = hasPermission("FMCONINFO_A")
        val electronPermission = hasPermission("FMCONINFO_AO")
        // The initial selection keeps the stored type when its permission is held and otherwise
        // falls to the other option. Any code other than 1 or 3 starts on electronic. Example:
        // contractType 3 without FMCONINFO_A starts on electronic.
        val initData = when (info.contractType) {
            1 -> if (electronPermission) electronData else paperData
            3 -> if (paperPermission) paperData else electronData
            else -> electronData
        }
        return SwitcherElement<Pair<Int, String>>("preing")
            .setOptions(paperData, electronData)
            .setOptionToString { it.second }
            .onSwitch {
                // Returning false refuses the switch after showing the error. A switch is only
                // blocked when the target option's permission is missing.
                when {
                    it == paperData && !paperPermission -> {
                        showError("您暂无纸质合同权限")
                        return@onSwitch false
                    }
                    it == electronData && !electronPermission -> {
                        showError("您暂无电子合同权限")
                        return@onSwitch false
                    }
                }
                return@onSwitch true
            }
            .valueChange {
                // A null selection counts as electronic (1). The code is stored on params, not
                // info.
                val contractType = it.value?.first ?: 1
                params.contractType = contractType
                // After the type changes, the ID-photo rule is rebuilt, the sendMsg box is ticked
                // again and the auth tip is refreshed, because each of these depends on the
                // contract type or the online state.
                setIdPhotoRule()
                getElementByTag<CheckElement>("sendMsg")?.also { e -> e.setValue(true) }
                changeAuthTip()
            }
            .setValue(initData)
            .setTitle("签约方式")
            .setDecoration(false)
    }

    /**
     * 渠道
     */
    private fun channel(channels: List<ChannelResponse>): Element<*> {
        // The initial channel is the one matching info.channelType, else the first in the list,
        // else null for an empty list.
        channels.firstOrNull { it.channelType == info.channelType }
            .let { it ?: channels.firstOrNull() }
            .let { channelResponse ->
                return ChannelElement("channelType", channels).setValue(channelResponse)
                    .valueChange {
                        // info.channelType is updated first (0 when cleared) because every
                        // following call asks hasChannel(). With a channel, the ID type is locked,
                        // the cost and cycle options switch to channel mode, and rentType is
                        // forced to 1.
                        info.channelType = it.value?.channelType ?: 0
                        onNextStepChange?.invoke(hasNextStep())
                        IdTypeElement.get(form)?.lock(hasChannel())
                        getCostElement()?.setChannel(hasChannel())
                        getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))
                        if (hasChannel()) getElementByTag<Element<Any?>>("rentType")?.setValue(1)
                    }.hidden({ !isOnline() }, "preing")
            }
    }

    /**
     * 短信通知租客完成合同绑定
     */
    private fun sendMsg(): Element<*> {
        return CheckElement("sendMsg")
            .setTitle("短信通知租客完成合同绑定")
            .valueChange {
                // The checkbox maps to 1 or 0 in info.sendMsg. Both the ID-number and the phone
                // rules are rebuilt because their required state follows this flag.
                info.sendMsg = if (it.value == true) 1 else 0
                setIdNumRule()
                setPhoneRule()
            }
            .setValue(true)
            .hidden({ isOnline() }, "preing")
            .setDecoration(false)
    }

    /**
     * 电话
     */
    private fun phone(): PhoneElement {
        val tenantPhone = PhoneElement()
        // Seeds the field from mate.mobilePhone and checks whether that number is already bound.
        tenantPhone.setValueAndCheckBinding(mate.mobilePhone)
        tenantPhone.onValueChange { value -> mate.mobilePhone = value }
        // On auth, the returned info is copied into mate, and the tenant fields are only left
        // editable when the result is not bound (authBinding other than 1).
        tenantPhone.onAuth {
            mate.setAuthInfo(it)
            setTenantInfoEnable(it.authBinding != 1)
        }
        // Reactivating unlocks the tenant fields again.
        tenantPhone.onReactivate {
            setTenantInfoEnable(true)
        }
        return tenantPhone
    }

    /**
     * OCR识别身份证
     */
    private fun ocrIdCard(): Element<*> {
        // A scan fills the name and ID number, sets the ID type to 1 and replaces
        // mate.certifsImages with the single scanned image. Here the lambda's info is the scan
        // result, not the contract.
        return OcrElement(mate.authBinding == 1).onScan { info, image ->
            getElementByTag<InputElement<Any?>>("firstName")?.setValue(info.name)
            getIdNumElement()?.setValue(info.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }

    /**
     * 证件类型
     */
    private fun idCardType(): Element<*> {
        // Locked when the tenant is auth-bound or a channel is selected.
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel())
            .valueChange { element ->
                mate.idNumType = element.value ?: 1
                // A null type is stored as 1, and the system soft keyboard is only enabled for
                // types other than 1.
                getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            }
    }

    /**
     * 证件号码
     */
    private fun idNum(): InputIdCardElement {
        // The second argument is true only for ID type 1.
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setHint("请输入")
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            setTitle("证件号码")
            setValue(mate.idNum)
            disable(mate.authBinding == 1)
            valueChange { element ->
                mate.idNum = element.value
                // Each edit is stored in mate.idNum and then passed to parseIdNum.
                parseIdNum(element.value)
            }
            // Qualified to reach the form's info instead of a member of the element. The required
            // rule is only attached at build time when sendMsg is 1, while the required title
            // follows isOnline.
            if (this@ResetForm.info.sendMsg == 1) {
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }
        }
    }

    private fun getIdNumElement(): InputIdCardElement? {
        return getElementByTag<InputIdCardElement>("idNum")
    }

    /**
     * 身份证号码规则
     */
    private fun setIdNumRule() {
        // Clears every rule and re-adds the required rule only when sendMsg is 1, so toggling the
        // box never stacks duplicate rules. reload redraws the title and state.
        getIdNumElement()?.apply {
            removeRule()
            setRequiredTitle(info.sendMsg == 1)
            if (info.sendMsg == 1) addRule(Rule.required("请填写证件号"))
            reload()
        }
    }

    /**
     * 其他个人信息
     */
    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo").action {
            editMorePersonalInfo()
        }.setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false).also {
                // The required rule is only attached when an ID photo is required at build time.
                // Later changes of contract type go through setIdPhotoRule.
                if (isIdPhotoRequired()) {
                    it.setRequiredTitle(true).addRule(Rule.required("请上传证件照"))
                }
            }
    }

    /**
     * 编辑个人信息
     */
    private fun editMorePersonalInfo() {
        // Sends the current mate and whether a photo is required. On RESULT_OK with data, mate is
        // replaced by the returned object; the closures here read mate through the property, so
        // they see the new one.
        Intent(context, MorePersonInfoActivity::class.java).also {
            it.putExtra("isIdPhotoRequired", isIdPhotoRequired())
            it.putExtra("FlatMateInfo", mate)
            context.startForResult(it) { code, data ->
                if (code == Activity.RESULT_OK && data != null) {
                    mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
                }
            }
        }
    }

    /**
     * 合同时间
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>) {
        // Each configured rent-duration flag becomes a MonthItem quick choice.
        val flags = prefs.rentDuration
        val items = flags.map { MonthItem(it) }.toList()
        // The start falls back to today when there is no usable rentStart, while the end may stay
        // null until chosen.
        val start = info.rentStart?.toDate() ?: Date()
        val end = info.conRentEnd?.toDate()
        val value = DoubleDate(start, end)
        // The start is fixed for renewals, the disabled ranges come from the bag, and the end is
        // locked by preference unless the user has super permission.
        list.add(
            RangeElement.newInstance("rentDuration", items)
                .setStartTitle("合同开始时间").setEndTitle("合同结束时间")
                .setStartDisable(isRenew())
                .setDisableRange(disableDates)
                .setEndDisable(!UserManager.getInstance().isSuperPermission && prefs.isRentDurationLocked)
                .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
                .valueChange {
                    // Each date is only written back when present, so a missing end leaves the
                    // previous conRentEnd string in place.
                    it.value?.startDate?.let { date -> info.rentStart = date.format() }
                    it.value?.endDate?.let { date -> info.conRentEnd = date.format() }
                }.setValue(value)
        )
    }

    /**
     * 出租时长
     */
    private fun payType(): Element<*> {
        // Option 1 is long-term rent and option 2 is short-term rent; any other value shows as
        // empty text.
        val options = listOf(1, 2)
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(options)
            .setOptionToString {
                when (it) {
                    1 -> "长期租"
                    2 -> "短期租"
                    else -> ""
                }
            }
            .valueChange {
                // A null choice is stored as 1. The price title and the cost element's short-term
                // flag are updated, and choosing long-term refills the deposit. The picker is
                // disabled while a channel is set.
                info.rentType = it.value ?: 1
                setPriceTitle()
                getCostElement()?.setShortTerm(!isLongTerm())
                if (it.value == 1) fillDeposit()
            }.setValue(info.rentType)
            .setTitle("出租时长").disable({ hasChannel() }, "channelType").setDecoration(true)
    }

    /**
     * 付款周期
     */
    private fun payCycle(price: PriceResponse): Element<*> {
        // When the stored depositType is not in the list (for example the custom 99), a bare
        // HobbyBean carrying that id is used, so the picker still holds the value.
        val payDeposit = prefs.depositList
        val leftData = prefs.getCycleOptions(hasChannel())
        val cycleListBean = prefs.findPayCycle(info.paymentCycle)
        val defaultDeposit = payDeposit.firstOrNull { it.id == info.depositType }
            ?: PreferencesResponse.HobbyBean().also { it.id = info.depositType }

        // The first valueChange call only copies ids into info. From the second call on, price and
        // deposit are recomputed from the new cycle.
        var isFirstLink = true

        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>("paymentCycle", leftData).setRightData(payDeposit)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected {
                // Picking a cycle resets the deposit choices to the full deposit list.
                it.setRightData(prefs.depositList)
            }
            .valueChange {
                // A null cycle is stored as 1, while a null deposit keeps the current depositType.
                info.paymentCycle = it.value?.l?.id ?: 1
                info.depositType = it.value?.r?.id ?: info.depositType
                if (!isFirstLink) {
                    fillPrice(price)
                    fillDeposit()
                } else isFirstLink = false
            }
            .setDisplayValue(Convert { value ->
                val payCycle = value?.l?.name
                // Without a deposit name, the text comes from depositType: 0 gives "无押金", 99 gives
                // "押金自定义", and any other n gives "押"+n. For example, 2 gives "押2", appended after
                // the cycle name.
                val deposit = value?.r?.name ?: when (info.depositType) {
                    0 -> "无押金"
                    99 -> "押金自定义"
                    else -> "押" + info.depositType
                }
                payCycle + deposit
            }).setValue(DoubleValue.fromLR(cycleListBean, defaultDeposit))
            .setTitle("付款方式").hidden({ info.rentType != 1 }, "rentType").setDecoration(true)
    }

    /**
     * Looks up the payment-cycle picker by its "paymentCycle" tag. The channel listener uses it to
     * swap the cycle options.
     */
    private fun getPayCycleElement(): DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>? {
        return getElementByTag<DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>>("paymentCycle")
    }

    private fun addFees(): Element<*> {
        // Seeded with costList. The channel and rent-type listeners update it through
        // getCostElement.
        return CostElement("feeItems").setValue(costList).setTitle("其他费用")
            .setDecoration(false)
    }

    private fun getCostElement(): CostElement? {
        return getElementByTag<CostElement>("feeItems")
    }

    /**
     * 支付日期
     */
    private fun payDate(): Element<*> {
        val options = prefs.advanceOptions
        val type = prefs.findAdvanceType(info.advanceType)
        val advance = info.advance

        // Advance type 1 counts days before the due date, 0 to 30 ("天收租"). Any other type is a day
        // of the month, 1 to 30 ("号收租"). Example: type 2 with advance 5 displays "5号收租".
        val range =
            (if (type != null && type.id == 1) (0..30) else (1..30)).toList()

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", options)
            .setLeftOptionToString { it.name }
            .setRightData(range)
            .setRightOptionToString {
                "$it" + (if (type != null && type.id == 1) "天收租" else "号收租")
            }
            .onLeftSelected {
                // A null id takes the else branch, so the choices become days 1 to 30 of the
                // month.
                it.leftValue?.id.let { id ->
                    if (id == 1) {
                        it.setRightData((0..30).toList())
                        it.setRightOptionToString { day: Int -> "${day}天收租" }
                    } else {
                        it.setRightData((1..30).toList())
                        it.setRightOptionToString { day: Int -> "${day}号收租" }
                    }
                }
            }
            .valueChange {
                // No selection stores 0 for both fields; one without a day stores the 1 it shows.
                info.advanceType = it.value?.l?.id ?: 0
                info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue(Convert { value ->
                "${value.l?.description}${value.r ?: 1}${if (value.l?.id == 1) "天收租" else "号收租"}"
            })
            .setValue(DoubleValue.fromLR(type, advance))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间")).setDecoration(false)
    }

    /**
     * 物业交割
     */
    private fun property(): Element<*> {
        return ActionElement("property").action {
            editProperty()
        }.setHint("房间物品/水电煤读数")
            .setTitle("物业交割")
            .setDecoration(false)
    }

    /**
     * 编辑物业
     */
    private fun editProperty() {
        // Passes the action and the whole ContractInfo. On RESULT_OK with data, info is replaced
        // by the returned copy, and later listeners write into that new object.
        val intent = context.intentFor<DeliveryCreateActivity>("action" to params.action, "data" to info)
        context.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("data") as ContractInfo
            }
        }
    }

    /**
     * 更多
     */
    private fun more(): Element<*> {
        return ActionElement("more").action {
            editMore()
        }.setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)
    }

    /**
     * 编辑更多
     */
    private fun editMore() {
        // isResetOrRenew is always true from this form. The returned ContractInfo replaces info
        // only on RESULT_OK with data.
        val intent = context.intentFor<MoreActivity>(
            "ContractInfo" to info, "isResetOrRenew" to true
        )
        context.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /*
     * 紧急联系人---------------------------------------------------------------------------------
     */
    /**
     * 紧急联系人
     */
    private fun emergencyContact(): Element<*> {
        // Only the first contact is shown, as name-mobile. With none the value is null and the
        // hint "无" shows.
        val emergency = mate.contact?.firstOrNull()
        val value = emergency?.let { "${it.contactName1}-${it.contactMobile1}" }
        return ActionElement("emergency").setHint("无").action(this::editEmergency)
            .setValue(value)
            .setTitle("紧急联系人").setDecoration(false)
    }

    /**
     * 编辑紧急联系人
     */
    private fun editEmergency(element: ActionElement) {
        // Creates the list first so the callback's clear and add have a list to act on.
        if (mate.contact == null) mate.contact = arrayListOf()
        val intent = context.intentFor<EmergencyEditActivity>("emergency" to mate.contact?.firstOrNull())
        // On RESULT_OK the contacts are cleared. Returned data adds one contact and updates the
        // text; a result without data leaves the list empty and blanks the value. Other result
        // codes change nothing.
        context.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK) {
                mate.contact?.clear()
                if (data != null) {
                    val emergency =
                        data.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emergency)
                    element.setValue("${emergency.contactName1}-${emergency.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    /**
     * 入住人
     */
    private fun mates(): Element<*> {
        // The headcount is the co-signers plus checkInType. For example, 2 FmSign entries with
        // checkInType 1 show "3人".
        val size = (mate.fmSignList?.size ?: 0) + mate.checkInType
        val value = "${size}人"
        return ActionElement("mates").action(this::editMates).setTitle("入住人").setValue(value)
    }

    /**
     * 编辑入住人
     */
    private fun editMates(element: ActionElement) {
        Intent(context, MatesActivity::class.java).also {
            it.putExtra("mate", mate)
            context.startForResult(it) { code, data ->
                if (code == Activity.RESULT_OK && data != null) {
                    // checkInType defaults to 1 when absent, and an empty FmSign string gives an
                    // empty list instead of being parsed.
                    mate.checkInType = data.getIntExtra("checkInType", 1)
                    val gson = Gson()
                    val fmSignListStr = data.getString("FmSign")
                    // The JSON array is parsed into an ArrayList of FmSign through a GsonType
                    // built from ArrayList and FmSign.
                    val signList: ArrayList<FmSign> =
                        if (fmSignListStr.isEmpty()) arrayListOf() else gson.fromJson(
                            fmSignListStr,
                            GsonType(ArrayList::class.java, arrayOf(FmSign::class.java))
                        )
                    mate.fmSignList = signList
                    // The headcount is recomputed the same way as in mates().
                    val newSize = signList.size + mate.checkInType
                    element.setValue("${newSize}人")
                }
            }
        }
    }

    /**
     * 签约信息
     */
    private fun signInfo(): Element<*> {
        // Opens the signing-info screen, which covers signer, signing time and contract type.
        return ActionElement("").action {
            editSignInfo()
        }.setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    /**
     * 编辑签约信息
     */
    private fun editSignInfo() {
        // On RESULT_OK with data, info is replaced by the ContractInfo the signing-info screen
        // returns.
        val intent = context.intentFor<SignInfoActivity>("ContractInfo" to info)
        context.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * 租客来源
     */
    private fun tenantSrc(): Element<*> {
        // Tenant sources come from every ChannelData row in the LitePal database, sorted by
        // numeric channelId.
        val channels = LitePal.findAll(ChannelData::class.java)
        if (channels.size > 1) {
            channels.sortBy { it.channelId.toInt() }
        }
        // mate.origin is matched as a string against channelId, so an unmatched origin leaves the
        // picker empty.
        val initValue = channels.firstOrNull { it.channelId == mate.origin.toString() }
        return PickerElement.createInstance<ChannelData>("").setOptions(channels)
            .setOptionToString { it.name }
            .valueChange {
                // A null choice is stored as source 1.
                mate.origin = it.value?.channelId?.toInt() ?: 1
            }
            .setValue(initValue)
            .setTitle("租客来源").setDecoration(false)
    }

    /**
     * 设置成交价格标题
     */
    private fun setPriceTitle() {
        // Long-term rent labels the "price" field as monthly rent; short-term labels it as total
        // rent.
        val title = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        getElementByTag<InputElement<Any?>>("price")?.apply {
            setTitle(title); reload()
        }
    }

    /**
     * 手机号规则
     */
    private fun setPhoneRule() {
        // All rules are rebuilt from scratch. Required only applies while sendMsg is 1, and the
        // phone-format rule is always re-added, so a number that is entered must be valid even
        // when it is optional.
        val phone = PhoneElement.get(form)
        val required = info.sendMsg == 1
        phone?.removeRule()
        phone?.setRequiredTitle(required)
        if (required) phone?.addRule(Rule.required("请填写手机号"))
        phone?.addRule(Rule.phone("请输入有效的手机号", true))
        phone?.reload()
    }

    /**
     * 证件照规则
     */
    private fun setIdPhotoRule() {
        val element = getElementByTag<ActionElement>("morePersonalInfo")
        // removeRule runs before adding so repeated contract-type switches never stack required
        // rules. When no photo is required, the title mark and all rules are cleared.
        if (isIdPhotoRequired()) {
            element?.removeRule()
            element?.setRequiredTitle(true)?.addRule(Rule.required("请上传证件照"))
        } else {
            element?.setRequiredTitle(false)?.removeRule()
        }
        element?.reload()
    }

    /**
     * 额外验证
     */
    override fun additionalCheck(): Boolean {
        // The only extra validation here is checkIdAdditional.
        return checkIdAdditional()
    }

    /**
     * 是否有下一步
     */
    override fun hasNextStep(): Boolean {
        // A next step exists only when no channel is selected. This value is reported at init and
        // after each channel change.
        return !hasChannel()
    }
}
