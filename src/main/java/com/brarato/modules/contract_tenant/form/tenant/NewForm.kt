/*
 * Builds the field list for a new tenant contract form and keeps the `params`, `info` and `mate`
 * objects in step with what the user enters. Construction first copies the ContractBag into those
 * objects, then builds the elements in display order and hands the finished list to the form.
 * Element callbacks write back into `info` or `mate` and look up other elements by tag to update
 * them. For example, the signing-method switch changes the ID-photo rule and ticks the SMS box,
 * and a chosen channel forces long-term rent. Sub-screens opened for a result replace `info` or
 * `mate`, or update them, when they return OK.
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
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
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
import com.brarato.modules.contract_tenant.activity.XianyuRuleActivity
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
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TxtElement
import java.lang.reflect.Type
import java.util.Date
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

/**
 * The form is fully built inside the constructor, so an instance is ready to show as soon as it
 * exists.
 */
class NewForm(context: BaseActivity, form: Form, data: ContractBag) : BaseContractForm(context, form, data) {

    /**
     * prepareData must run before create, because several elements take their starting values from
     * `mate` as they are built (the tenant name and the phone number). The next-step callback is
     * then fired once so the caller sees the starting state.
     */
    init {
        prepareData()
        create()

        onNextStepChange?.invoke(hasNextStep())
    }

    /**
     * Seeds the request from the bag: the house, room, building and business ids, the current
     * employee as signer, and today's date formatted as year-month-day as the signing time.
     */
    override fun prepareData() {
        params.action = data.action

        info.houseId = data.houseId
        info.roomId = data.roomId
        info.bizType = data.bizType
        info.buildingId = data.buildingId
        info.sginUserId = UserCache.getEmployeeId()
        info.actSginTime = Date().format("yyyy-MM-dd")

        // Keeps only the ids of fee options that are both shown and marked as hobby. If no option
        // passes both tests, the list is empty.
        info.rentContainFee = ContractPrefs().getContainFees().filter { it.isShow && it.isHobby }.map { it.id } as ArrayList<Int>

        mate.firstName = data.fullName
        mate.mobilePhone = data.mobilePhone
    }

    private fun create() {
        // A missing or non-positive effectiveDays shows the tip only when specialCityFlag is 1;
        // any positive value always shows it. For example, 5 days shows the tip, while 0 days with
        // flag 0 shows nothing.
        if ((data.fish?.effectiveDays ?: 0) <= 0) {
            if (data.fish?.specialCityFlag == 1) {
                list.add(fishTip())
            }
        } else {
            list.add(fishTip())
        }

        // The address header takes its description from the channel whose type is 15. If there is
        // no such channel, or it has no discount, the discount counts as 0 and a spacing divider
        // follows the header.
        val address = data.channels?.find { it.channelType == 15 }
        val discount = address?.discount ?: 0
        list.add(
            PromotionElement("address")
                .setDesc(address)
                .setTitle(data.addressFull)
        )

        if (discount == 0)
            list.add(DividerElement.gap())

        list.add(contractMedia())
        data.channels?.let { list.add(channel(it)) }

        // The second argument to hidden names the tag of the element whose changes drive the
        // condition. Here that is the signing-method switch, so the seal tip shows only for online
        // signing with a non-null title.
        list.add(ESealTipElement(data.company).apply {
            hidden({ this@NewForm.isOnline().not() || title == null }, "preing")
        })
        list.add(sendMsg())
        // This spacer shows only for online signing, which matches the visibility of the seal tip
        // above it.
        list.add(DividerElement.gap().hidden({ isOnline().not() }, "preing"))
        list.add(phone())
        list.add(ocrIdCard())
        list.add(InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .setHint("请输入").setTitle("承租人姓名")
                .setValue(mate.firstName)
                .valueChange {
                    // Writes straight into `mate`. This property is read at call time, so it still
                    // works after `mate` is replaced by a sub-screen result.
                    mate.firstName = it.value
                }
                .setRequiredTitle(true)
                .addRule(Rule.required("请输入承租人姓名"))
        )

        list.add(idNum())
        list.add(idCardType())

        list.add(morePersonalInfo())

        // A missing company counts as zero real-name verifications.
        list.add(AuthTipElement(data.company?.realNameCount ?: 0).apply {
            setIdType(isIdType())
            setOnline(isOnline())
        })

//合同信息
        list.add(TxtElement.lightTitle("合同信息"))
        // contractDuration adds its element to the list itself instead of returning it, so its
        // position depends on this call coming after the section title.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))
        list.add(payAmount(data.price, true))
        list.add(deposit())
        list.add(addFees())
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
        list.add(EditElement.eText("contractNum")
                .setHint("选填")
                .valueChange { info.contractNum = it.value }
                .setTitle("合同编号"))
        list.add(tenantSrc())
        list.add(DividerElement.bottom())

        // The form receives the complete list only here. Element lookups by tag made before this
        // call may therefore find nothing, which is why they all use null-safe calls.
        form.replaceElements(list)
    }

    /**
     * Text colour is dark only for a special city and white in every other case. The background is
     * orange-toned for a special city, blue when effectiveDays is not 0 (including null) and the
     * alert colour when it is exactly 0.
     */
    private fun fishTip(): Element<*> {
        return TipElement("")
                .setTextSize(12f)
                .setDrawableStart(R.drawable.ic_xianyu_small)
                .setTextColor(
                        if (data.fish?.specialCityFlag == 1)
                            R.color.fontDark
                        else if (data.fish?.effectiveDays != 0)
                            R.color.white
                        else
                            R.color.white
                )
                .setBackgroundColor(
                        if (data.fish?.specialCityFlag == 1) {
                            R.color.bg_origin
                        } else {
                            if (data.fish?.effectiveDays != 0) {
                                R.color.bg_blue
                            } else {
                                R.color.alert
                            }
                        }
                )
                .setTitle(data.fishTip)
                .onClick {
                    // Tapping opens the rules screen only when specialCityFlag is exactly 0; a
                    // null flag does nothing. The check status and the day count go along, each
                    // defaulting to 0.
                    if (data.fish?.specialCityFlag == 0) {
                        context.startActivity<XianyuRuleActivity>("checkStatus" to (data.fish?.checkStatus ?: 0), "effectiveDays" to (data.fish?.effectiveDays ?: 0))
                    }
                }

    }

    /**
     * The pair's first value is the contract type code: 3 for paper and 1 for electronic. The
     * second value is the label.
     */
    private fun contractMedia(): Element<*> {
        val paper = Pair(3, "纸质合同")
        val electric = Pair(1, "电子合同")
        val perCon = hasPermission("FMCONINFO_A")
        val perEle = hasPermission("FMCONINFO_AO")
        // The default is electronic when the user has the electronic permission or lacks the paper
        // one. Paper is chosen only when the user holds the paper permission and not the
        // electronic one.
        val option = if (perEle || perCon.not()) electric else paper

        return SwitcherElement<Pair<Int, String>>("preing").setOptions(paper, electric)
                .setOptionToString { it.second }
                .onSwitch {
                    when {
                        // Returning false from onSwitch blocks the switch and shows a message, so
                        // a user cannot move to a type they have no permission for.
                        it == paper && perCon.not() -> {
                            "您暂无纸质合同权限".showError()
                            return@onSwitch false
                        }
                        it == electric && perEle.not() -> {
                            "您暂无电子合同权限".showError()
                            return@onSwitch false
                        }
                        else -> return@onSwitch true
                    }
                }
                .valueChange {
                    // A missing selection falls back to type 1. Changing the type then re-derives
                    // whether the ID photo is required, ticks the SMS box again and refreshes the
                    // auth tip.
                    params.contractType = it.value?.first ?: 1
                    setIdPhotoRule()
                    form.getElementByTag("sendMsg")<CheckElement> {
                        this?.setValue(true)
                    }

                    changeAuthTip()
                }
                .setValue(option)
                .setTitle("签约方式")
                .setDecoration(false)

    }

    /**
     * The first channel is preselected. When the list is empty, nothing is selected.
     */
    private fun channel(channels: List<ChannelResponse>): Element<*> =
            ChannelElement("channelType", channels)
                    .setValue(channels.firstOrNull())
                    .valueChange {
                        // Every channel change recomputes the channel-dependent state. It
                        // re-reports whether a next step exists, locks or unlocks the ID type,
                        // tells the fee element about the channel, and reloads the payment-cycle
                        // options for the channel case.
                        info.channelType = it.value?.channelType ?: 0
                        onNextStepChange?.invoke(hasNextStep())

                        IdTypeElement.get(form)?.lock(hasChannel())

                        form.getElementByTag("feeItems")<CostElement> {
                            this?.setChannel(hasChannel())
                        }
                        getPayCycleElement()?.setLeftData(prefs.getCycleOptions(hasChannel()))

                        // With a channel the rent type is forced to 1 (long-term). The rent-type
                        // picker is also disabled while a channel is selected.
                        if (hasChannel()) {
                            (form.getElementByTag("rentType") as? Element<Int>)?.setValue(1)
                        }
                    }
                    .hidden({ isOnline().not() }, "preing")

    private fun sendMsg(): Element<*> {
        return CheckElement("sendMsg")
                .setTitle("短信通知租客完成合同绑定")
                .valueChange {
                    // A ticked box stores 1 and an unticked or null box stores 0. The phone and
                    // ID-number fields become required only while this is 1.
                    info.sendMsg = if (it.value == true) 1 else 0

                    setPhoneRule()
                    //更新证件号码验证规则
                    setIdNumRule()
                }
                .setValue(true)
                .hidden({ isOnline() }, "preing")
                .setDecoration(false)
    }

    /**
     * The phone element is seeded from `mate` and writes edits back into it.
     */
    private fun phone() = PhoneElement().apply {
        setValueAndCheckBinding(mate.mobilePhone)
        onValueChange { mate.mobilePhone = it }
        // When the phone lookup returns binding 1, the tenant's own fields are locked.
        // Reactivating unlocks them again.
        onAuth {
            mate.setAuthInfo(it)
            setTenantInfoEnable(it.authBinding != 1)
        }
        onReactivate {
            setTenantInfoEnable(true)
        }
    }

    /**
     * A scan fills in the name and ID number, sets the ID type to 1 and replaces any earlier
     * certificate images with the single scanned image.
     */
    private fun ocrIdCard(): Element<*> =
            OcrElement(false)
                    .onScan { result, image ->
                        form.getElementByTag("firstName")<InputElement<Any?>> { this?.setValue(result.name) }
                        getIdNumElement()?.setValue(result.num)
                        IdTypeElement.get(form)?.setValue(1)
                        mate.certifsImages = arrayListOf(image)
                    }

    private fun idCardType(): Element<*> =
            IdTypeElement()
                    .valueChange {
                        // A null type falls back to 1. The soft keyboard is enabled for every type
                        // except 1, and the auth tip is refreshed because its text depends on the
                        // type.
                        mate.idNumType = it.value ?: 1
                        getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                        changeAuthTip()
                    }

    /**
     * The required rule is always added when the field is built. setIdNumRule later rebuilds the
     * rules from the SMS flag whenever that flag changes.
     */
    private fun idNum() =
            InputIdCardElement("idNum", mate.idNumType == 1).apply {
                setTitle("证件号码")
                setHint("请输入")
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                valueChange {
                    mate.idNum = it.value
                    parseIdNum(it.value)
                }
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }

    //身份证号码
    private fun getIdNumElement() = form.getElementByTag("idNum") as? InputIdCardElement

    /**
     * All existing rules are removed first so that toggling the SMS box never stacks duplicate
     * rules. reload then redraws the field so the required marker matches.
     */
    private fun setIdNumRule() {
        getIdNumElement()?.apply {
            removeRule()
            setRequiredTitle(info.sendMsg == 1)
            if (info.sendMsg == 1) {
                addRule(Rule.required("请填写证件号"))
            }
            reload()
        }
    }

    private fun morePersonalInfo(): Element<*> {
        val item = ActionElement("morePersonalInfo")
                .action {
                    editMorePersonalInfo()
                }
                .setColor(R.color.fontDark, R.color.fontLight)
                .setValue("证件照/其他个人信息")
                .setTitle("更多信息")
                .setDecoration(false)

        // This sets only the starting rule state. setIdPhotoRule keeps it current when the signing
        // method changes.
        if (isIdPhotoRequired()) {
            item.setRequiredTitle(true)
            item.addRule(Rule.required("请上传证件照"))
        }
        return item
    }

    /**
     * The sub-screen receives `mate` and the photo requirement. On an OK result with data, it
     * replaces `mate` with the returned object; any other result leaves `mate` untouched.
     */
    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        intent.putExtra("FlatMateInfo", mate)
        context.startForResult(intent) { requestCode, data ->
            if (requestCode == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    /**
     * The month shortcuts come from the saved rent durations. The end date is locked only when the
     * preference locks it and the user has no super permission.
     */
    private fun contractDuration(disableDates: List<ShieldDatesResponse>) {
        val durations = prefs.rentDuration.map { MonthItem(it) }.toList()

        list.add(RangeElement.newInstance("rentDuration", durations)
                .setStartTitle("合同开始时间")
                .setEndTitle("合同结束时间")
                .setDisableRange(disableDates)
                .setEndDisable(!UserManager.getInstance().isSuperPermission && prefs.isRentDurationLocked)
                .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
                .valueChange {
                    // Each date is written only when it is present. Clearing a date in the picker
                    // therefore leaves the previous string in `info`.
                    it.value?.startDate?.let { date -> info.rentStart = date.format() }
                    it.value?.endDate?.let { date -> info.conRentEnd = date.format() }
                }
                .setValue(DoubleDate(Date(), null)))
    }

    /**
     * Option 1 is long-term and option 2 is short-term, with 1 preselected. A change retitles the
     * price field, tells the fee element whether rent is short-term and, for long-term only,
     * recomputes the deposit.
     */
    private fun payType() = PickerElement.createInstance<Int>("rentType")
            .setOptions(listOf(1, 2))
            .setOptionToString { if (it == 1) "长租" else "短租" }
            .valueChange {
                info.rentType = it.value ?: 1
                setPriceTitle()
                form.getElementByTag("feeItems")<CostElement> { this?.setShortTerm(isLongTerm().not()) }
                if (it.value == 1) {
                    fillDeposit()
                }
            }
            .setValue(1)
            .setTitle("出租时长")
            .disable({ hasChannel() }, "channelType")
            .setDecoration(true)


    /**
     * The deposit picker starts on the first deposit option marked as hobby, or nothing if there
     * is none. Picking a new cycle reloads the full deposit list on the right.
     */
    private fun payCycle(price: PriceResponse): Element<*> {
        val data = prefs.getDepositList()
        val first = data.find { it.isHobby }
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>("paymentCycle", prefs.getCycleOptions(false))
                .setRightData(data)
                .setLeftOptionToString { it.name }
                .setRightOptionToString { it.name }
                .onLeftSelected { it.setRightData(prefs.getDepositList()) }
                .valueChange {
                    // Missing values fall back to cycle 1 and deposit type 0. The price and
                    // deposit are then recomputed from the price response.
                    info.paymentCycle = it.value?.l?.id ?: 1
                    info.depositType = it.value?.r?.id ?: 0
                    fillPrice(price)
                    fillDeposit()
                }
                .setDisplayValue { it?.l?.name + (it?.r?.name ?: if (info.depositType == 0) "无押金" else "押${info.depositType}") }
                .setValue(DoubleValue.fromLR(ContractPrefs.defCycle, first))
                .setTitle("付款方式")
                .hidden({ info.rentType != 1 }, "rentType")
                .setDecoration(true)
    }

    /**
     * Looks up the payment-cycle picker by its tag. This returns null before the form has received
     * the element list.
     */
    private fun getPayCycleElement() = form.getElementByTag("paymentCycle")<DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>>()

    private fun addFees() =
            CostElement("feeItems")
                    .setValue(prefs.getDefaultFees())
                    .setTitle("其他费用")
                    .setDecoration(false)

    /**
     * When the default advance type has id 1, the day list runs 0 to 30 with the suffix 天收租. Any
     * other type runs 1 to 30 with the suffix 号收租.
     */
    private fun payDate(): Element<*> {
        val advanceOptions = prefs.getAdvanceOptions()
        val defAdvance = ContractPrefs.defAdvance
        val dayRange = if (defAdvance?.id == 1) 0..30 else 1..30

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", advanceOptions)
                .setLeftOptionToString { it.name }
                .setRightData(dayRange.toList())
                .setRightOptionToString {
                    val tip = if (defAdvance != null && defAdvance.id == 1) "天收租" else "号收租"
                    "$it$tip"
                }
                .onLeftSelected {
                    // Switching the left type swaps both the day range and the suffix, so the
                    // right list always matches the chosen type rather than the default.
                    val type = it.leftValue?.id
                    if (type != 1) {
                        it.setRightData((1..30).toList())
                        it.setRightOptionToString { day -> "${day}号收租" }
                    } else {
                        it.setRightData((0..30).toList())
                        it.setRightOptionToString { day -> "${day}天收租" }
                    }
                }
                .setNoValueDisplayText("请选择")
                .setDisplayValue { "${it.l?.description}${it.r ?: 1}${if (it.l?.id == 1) "天收租" else "号收租"}" }
                .valueChange {
                    info.advanceType = it.value?.l?.id ?: 0
                    // A value with no day stores 1, and no value at all stores 0. For example,
                    // type 2 with no day picked gives advance 1.
                    info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
                }
                .setValue(
                        DoubleValue.fromLR(
                                defAdvance,
                                defAdvance?.advance
                        )
                )
                .setTitle("支付时间")
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择支付时间"))
                .setDecoration(false)
    }

    private fun property() =
            ActionElement("property")
                    .action { editProperty() }
                    .setHint("房间物品/水电煤读数")
                    .setTitle("物业交割")
                    .setDecoration(false)

    /**
     * The delivery screen gets the current action and `info`. An OK result with data replaces
     * `info` as a whole, and later callbacks then write into the returned object.
     */
    private fun editProperty() {
        val intent = context.intentFor<DeliveryCreateActivity>("action" to params.action, "data" to info)
        context.startForResult(intent) { requestCode, data ->
            if (requestCode == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("data") as ContractInfo
            }
        }
    }

    private fun more() = ActionElement("more")
            .action { editMore() }
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多")
            .setDecoration(false)

    /**
     * The returned ContractInfo fully replaces `info`, so anything changed on that screen
     * overrides what this form had set.
     */
    private fun editMore() {
        val intent = context.intentFor<MoreActivity>("ContractInfo" to info)
        context.startForResult(intent) { requestCode, data ->
            if (requestCode == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }

    }

    private fun emergencyContact() =
            ActionElement("emergency")
                    .setHint("无")
                    .action(::editEmergency)
                    .setTitle("紧急联系人")
                    .setDecoration(false)

    /**
     * The contact list is created before the lookup, so the sub-screen receives either the first
     * existing contact or null.
     */
    private fun editEmergency(element: ActionElement) {
        if (mate.contact == null) {
            mate.contact = arrayListOf()
        }
        val data: Emergency? = mate.contact?.firstOrNull()
        val intent = context.intentFor<EmergencyEditActivity>("emergency" to data)
        context.startForResult(intent) { requestCode, intent ->
            if (requestCode == Activity.RESULT_OK) {
                // On an OK result the list is always cleared. A returned contact becomes the only
                // entry and is shown as "name-mobile"; no returned data leaves the list empty and
                // clears the label.
                mate.contact?.clear()
                if (intent != null) {
                    val emergency = intent.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(emergency)
                    element.setValue("${emergency.contactName1}-${emergency.contactMobile1}")
                } else {
                    element.setValue("")
                }
            }
        }
    }

    private fun mates(): Element<*> = ActionElement("mates")
            .action(::editMates)
            .setTitle("入住人")
            .setValue("1人")

    /**
     * The mates screen gets `mate`. On an OK result with data, it updates the check-in type and
     * the co-signer list.
     */
    private fun editMates(element: ActionElement) {
        val intent = Intent(context, MatesActivity::class.java)
        intent.putExtra("mate", mate)
        context.startForResult(intent) { requestCode, data ->
            if (requestCode == Activity.RESULT_OK && data != null) {
                mate.checkInType = data.getIntExtra("checkInType", 1)
                val json = data.getString("FmSign")
                val gson = Gson()
                // An empty JSON string gives an empty list. Otherwise the string is parsed as a
                // list of FmSign.
                val signs = if (json.isEmpty())
                    arrayListOf<FmSign>()
                else
                    gson.fromJson<ArrayList<FmSign>>(json, GsonType(ArrayList::class.java, arrayOf<Type>(FmSign::class.java)))
                mate.fmSignList = signs
                // The head count is the number of co-signers plus checkInType. For example, 2
                // co-signers with checkInType 1 shows "3人".
                element.setValue("${signs.size + mate.checkInType}人")
            }
        }
    }

    private fun signInfo(): Element<*> = ActionElement("")
            .action { editSignInfo() }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")

    /**
     * An OK result with data replaces `info` with the edited ContractInfo.
     */
    private fun editSignInfo() {
        val intent = context.intentFor<SignInfoActivity>("ContractInfo" to info)
        context.startForResult(intent) { requestCode, data ->
            if (requestCode == Activity.RESULT_OK && data != null) {
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }


    /**
     * Options come from every locally stored ChannelData, sorted by numeric channel id. The entry
     * with id "1" is preselected.
     */
    private fun tenantSrc(): Element<*> {
        val data: List<ChannelData> = LitePal.findAll(ChannelData::class.java).sortedBy { it.channelId.toInt() }
        val first: ChannelData? = data.find { it.channelId == "1" }

        return PickerElement.createInstance<ChannelData>("")
                .setOptions(data)
                .setOptionToString { it.name }
                .valueChange {
                    // A missing selection stores origin 1.
                    mate.origin = it.value?.channelId?.toInt() ?: 1
                }
                .setValue(first)
                .setTitle("租客来源")
                .setDecoration(false)
    }

    /**
     * Long-term rent labels the price as monthly and short-term as total. Nothing changes when no
     * element has the "price" tag.
     */
    private fun setPriceTitle() {
        var tip = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        form.getElementByTag("price")<InputElement<Any?>> {
            this?.setTitle(tip)
            this?.reload()
        }
    }

    /**
     * The phone-format rule is added in every case; only the required rule depends on the SMS flag
     * being 1. Removing all rules first keeps repeated calls from piling up duplicates.
     */
    private fun setPhoneRule() {
        val phoneElement = PhoneElement.get(form)
        val required = info.sendMsg == 1
        phoneElement?.removeRule()
        phoneElement?.setRequiredTitle(required)
        if (required) {
            phoneElement?.addRule(Rule.required("请填写手机号"))
        }
        phoneElement?.addRule(Rule.phone("请输入有效的手机号", true))
        phoneElement?.reload()
    }

    /**
     * Both branches clear the rules before deciding, so the required rule is added at most once.
     * reload then refreshes the field's marker.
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
     * A next step exists only when no channel is selected.
     */
    override fun hasNextStep(): Boolean {
        return hasChannel().not()
    }

    /**
     * Extra validation before submit goes through the ID checks in checkIdAdditional.
     */
    override fun additionalCheck(): Boolean {
        return checkIdAdditional()
    }
}
