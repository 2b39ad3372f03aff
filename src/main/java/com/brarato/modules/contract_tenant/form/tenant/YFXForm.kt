/*
 * Builds the tenant contract-entry form for this signing mode and keeps the contract objects in
 * step with what the user enters. It first copies the contract, flatmate and contract info out of
 * the ContractBag and fills default values. It then builds a fixed sequence of elements and passes
 * the whole list to the Form in a single replaceElements call. Each element writes its edits
 * straight back into the shared info and mate objects through a value-change callback. Sub-screens
 * opened with startForResult replace or update those same objects when they return RESULT_OK.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.formatNum
import com.brarato.ext.getString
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
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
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
import com.brarato.ui.form.TxtElement
import java.util.Date
import org.jetbrains.anko.intentFor
import org.litepal.LitePal

/**
 * Elements reach each other by looking up form tags at call time, such as "rentType",
 * "paymentCycle", "feeItems" and "idNum", so a renamed tag quietly breaks the linked updates
 * without any error.
 */
class YFXForm(context: BaseActivity, form: Form, data: ContractBag)
    : BaseContractForm(context, form, data) {

    /**
     * Does nothing when the bag has no contract, so params, info and mate keep the values the base
     * class already holds.
     */
    override fun prepareData() {
        data.contract?.let {
            params = it
            info = params.contract
            mate = params.flatmate
            //签约人id
            info.sginUserId = UserCache.getEmployeeId()
            //签约时间
            info.actSginTime = Date().format("yyyy-MM-dd")
            //填充包含费用

            info.rentContainFee = ContractPrefs().getContainFees().filter { hobbyBean ->
                hobbyBean as PreferencesResponse.HobbyBean
                // Keeps only the fee preferences that are both shown and selected, then stores
                // their ids, replacing any rentContainFee the contract already had.
                hobbyBean.isShow && hobbyBean.isHobby
            }.map { hobbyBean ->
                hobbyBean.id
            } as ArrayList<Int>
        }
    }

    /**
     * The order of the additions below is the order on screen, and every element is built before
     * the form receives any of them.
     */
    private fun create() {
        //渠道优惠
        var discount: Number = 0
        // The promotion banner is fed by the channel whose channelType is 15; without such a
        // channel, or when its discount is null, discount stays 0.
        var channel = data.channels?.find { it.channelType == 15 }
        channel?.let { discount = it.discount ?: 0 }
        list += PromotionElement("address").setDesc(channel).setTitle(info.addressFull)
        // The gap is added only when the discount is zero, so a discounted banner sits directly
        // above the signing-method row.
        if (discount == 0)
            list += DividerElement.gap()

        list += contractMedia()

        // The channel picker appears only when the bag carries a channel list.
        data.channels?.let {
            list += channel(it)
        }

        // This tip is hidden when offline or when it has no title; the "preing" tag is the tag of
        // the signing-method switcher built by contractMedia.
        list += ESealTipElement(data.company).apply {
            hidden({ !this@YFXForm.isOnline || title == null }, "preing")
        }
        list += DividerElement.gap().hidden({ !isOnline }, "preing")

        list += phone()

        list += ocrIdCard()

        list += InputElement.text("firstName")
                .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                .onValueChange { mate.firstName = it }
                .setExcludeEnable(true)
                .setValue(mate.firstName).setTitle("承租人姓名").setRequiredTitle(true)
                .addRule(Rule.required("请输入承租人姓名"))

        list += idNum()
        list += idCardType()
        list += morePersonalInfo()

        // Stays 0 when the bag has no company.
        var authNum = 0
        data.company?.let {
            authNum = it.realNameCount
        }
        // The tip receives the id type and online state only here; after that, the id-type
        // callback refreshes it through changeAuthTip.
        val authTip = AuthTipElement(authNum)
        authTip.setIdType(isIdType)
        authTip.setOnline(isOnline)
        list += authTip

        list += TxtElement.lightTitle("合同信息")

        //租期 合同开始-结束时间
        contractDuration(data.disableDates)
        list += payType()

        //付款方式
        list += payCycle(data.price)

        list += payAmount(data.price)

        //押金
        list += deposit()

        //其他费用
        list += addFees()

        list += TxtElement.lightTitle("已收金额")

        //记录已缴纳的费用
        list += TextElement.disable("已收款类型", "已收定金")

        // Shows the paid amount formatted, or "0.00" when nothing is recorded; the row is
        // read-only.
        var total = info.paid?.formatNum() ?: "0.00"
        list += TextElement.disable("总额", total).setDecoration(false)
        list += DividerElement.gap()

        //收租时间
        list += payDate()

        list += DividerElement.gap()

        //物业交割
        list += property()
        list += DividerElement.gap()

        //更多
        list += more()
        list += DividerElement.gap()

        //室友
        list += mates()
        list += emergencyContact()
        list += DividerElement.gap()
        //签约信息
        list += signInfo()

        //合同编号
        list += InputElement.text("contractNum")
                .onValueChange { info.contractNum = it }
                .setValue(info.contractNum).setTitle("合同编号")

        list += tenantSrc()

        list += DividerElement.bottom()

        // The whole list is swapped in at once, so tag lookups such as payCycleElement return null
        // until this line has run.
        form.replaceElements(list)
    }

    override fun additionalCheck(): Boolean {
        //手动录入检查身份证
        return checkIdAdditional()
    }

    private fun contractMedia(): Element<*> {
        //合同类型
        val paper = 3 to "纸质合同"
        val electronic = 1 to "电子合同"

        // The signing method is fixed to electronic (id 1) and disabled; paper (id 3) is only
        // listed as an option.
        return SwitcherElement<Pair<Int, String>>("preing")
                .setOptions(paper, electronic).setOptionToString { it.second }
                .setValue(electronic)
                .setTitle("签约方式").disable(true)
                .setDecoration(false)

    }

    private fun channel(channels: List<ChannelResponse>): Element<*> {


        // Starts on the channel whose type matches info.channelType, otherwise the first channel,
        // or on nothing when the list is empty.
        return ChannelElement("channelType", channels)
                .setValue(channels.find { it.channelType == info.channelType }
                        ?: channels.firstOrNull())
                .valueChange {
                    // A cleared selection stores 0.
                    info.channelType = it.value?.channelType ?: 0
                    // Because hasNextStep is !hasChannel, choosing a channel turns the next step
                    // off and clearing it turns the next step back on.
                    onNextStepChange?.invoke(hasNextStep())
                    //通道申请方式选择相关
                    IdTypeElement.get(form)?.lock(hasChannel())
                    costElement?.setChannel(hasChannel())
                    // The payment-cycle options are reloaded with the set that matches the channel
                    // state.
                    payCycleElement?.setLeftData(prefs.getCycleOptions(hasChannel()))
                    if (hasChannel()){
                        (form.getElementByTag("rentType") as? Element<Int>)?.setValue(1)//有通道选择月租机制
                    }
                }.hidden({ !isOnline }, "preing")
    }

    //手机号
    private fun phone(): Element<*> {
        // The phone number is shown disabled, so this callback does not come from typing here.
        return InputElement.phone("mobilePhone")
                .onValueChange { mate.mobilePhone = it }
                .setValue(mate.mobilePhone).setTitle("手机号").setRequiredTitle(true)
                .disable(true).setDecoration(false)
    }

    //OCR身份证录入
    private fun ocrIdCard(): Element<*> {
        // The element is told whether mate.authBinding is 1; a scan overwrites name and number,
        // sets id type 1, and replaces certifsImages with the single scanned image.
        return OcrElement(mate.authBinding == 1)
                .onScan { result, image ->
                    (form.getElementByTag("firstName") as? InputElement<Any?>)?.setValue(result.name)
                    getIdNumElement()?.setValue(result.num)
                    IdTypeElement.get(form)?.setValue(1)

                    mate.certifsImages = arrayListOf(image)
                }
    }
    //身份证类型选择
    private fun idCardType(): Element<*> {
        // Locked when the tenant is auth-bound (authBinding 1) or a channel is selected.
        return IdTypeElement(mate.idNumType).disable(mate.authBinding == 1 || hasChannel())
                .valueChange {
                    mate.idNumType = it.value ?: 1
                    // The soft keyboard is enabled only for id types other than 1.
                    getIdNumElement()?.enableShowSoftInput(mate.idNumType != 1)
                    changeAuthTip()
                }
    }

    //身份证输入框
    private fun idNum(): InputIdCardElement {
        // The second argument is true when the current idNumType is 1.
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setTitle("证件号码")
            setValue(mate.idNum)
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            // Each change stores the raw text and then runs parseIdNum on it.
            onValueChange { mate.idNum = it;parseIdNum(it) }
            setExcludeEnable(true)
            addRule(Rule.required("请填写证件号"))
            setRequiredTitle(true)
        }
    }
    private fun getIdNumElement(): InputIdCardElement? {
        // Looked up again on every call; returns null if no element tagged "idNum" is in the form.
        return form.getElementByTag("idNum") as? InputIdCardElement
    }

    //更多信息
    private fun morePersonalInfo(): Element<*> {
        val element = ActionElement("morePersonalInfo")
                .action { editMorePersonalInfo() }
                .setColor(R.color.fontDark, R.color.fontLight)
                .setValue("证件照/其他个人信息")
                .setTitle("更多信息").setDecoration(false)
        // The required rule is added only when isIdPhotoRequired is set, so validation blocks
        // submission without an id photo only in that case.
        if (isIdPhotoRequired) {
            element.setRequiredTitle(true).addRule(Rule.required("请上传证件照"))

        }
        return element
    }

    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        //承租人身份信息必要审核
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired)
        intent.putExtra("FlatMateInfo", mate)
        // On RESULT_OK with data, mate is replaced by the returned object. The other callbacks
        // read the mate property when they run, so later edits go into the new instance.
        // Cancelling keeps the old one.
        startForResult(context, intent) { res, data ->
            if (res == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    private fun contractDuration(disableDates: List<ShieldDatesResponse>) {
        val durations = prefs.rentDuration.map { MonthItem(it) }.toList()
        // The start defaults to today when rentStart is empty; the end may stay null until the
        // user picks one.
        val startDate = info.rentStart?.toDate() ?: Date()
        val endDate = info.conRentEnd?.toDate()
        val pair = DoubleDate(startDate, endDate)

        list += RangeElement.newInstance("rentDuration", durations)
                .setStartTitle("合同开始时间")
                .setEndTitle("合同结束时间")
                .setDisableRange(disableDates)
                .setEndDisable(!UserManager.getInstance().isSuperPermission && prefs.isRentDurationLocked)
                .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
                .valueChange {
                    // Only non-null dates are written, so clearing one side leaves the previous
                    // string in info.
                    it.value?.startDate?.let {
                        info.rentStart = it.format()
                    }
                    it.value?.endDate?.let {
                        info.conRentEnd = it.format()
                    }
                }.setValue(pair)
    }

    /**
     * 支付类型
     */
    private fun payType(): Element<*> {
        // 1 is labelled long-term and 2 short-term; the payment-cycle picker is shown only while
        // the value is 1.
        val list = listOf(1, 2)
        return PickerElement.createInstance<Int>("rentType")
                .setOptions(list)
                .setOptionToString { if (it == 1) "长租" else "短租" }
                .valueChange {
                    // A null selection falls back to 1.
                    info.rentType = it.value ?: 1
                    setPriceTitle()
                    costElement?.setShortTerm(!isLongTerm)
                    // 切换支付类型时，联动押金初值
                    it.value?.let { type ->
                        if (type == 1) {
                            fillDeposit()
                        }
                    }
                }
                .setValue(info.rentType)
                .setTitle("出租时长")
                .setDecoration(true)
    }

    /**
     * 付款方式
     */
    private fun payCycle(price: PriceResponse): Element<*> {
        val list = prefs.depositList
        val items = prefs.getCycleOptions(false)
        val cycleType = prefs.findPayCycle(info.paymentCycle)
        // If the saved depositType is not in the preference list, a stand-alone bean carrying that
        // id is used so the picker still has a right-hand value.
        var selectDE = list.find { it.id == info.depositType }
        if (selectDE == null) {
            selectDE = PreferencesResponse.HobbyBean().apply {
                id = info.depositType
            }
        }
        // Skips the first valueChange and only clears the flag; later changes recompute price and
        // deposit, so the loaded values are not overwritten during setup.
        var isInit = true
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>("paymentCycle", items)
                .setRightData(list)
                .setLeftOptionToString { it.name }
                .setRightOptionToString { it.name }
                .onLeftSelected { it.setRightData(prefs.depositList) }
                .valueChange {
                    info.paymentCycle = it.value?.l?.id ?: 1
                    info.depositType = it.value?.r?.id ?: 0
                    if (!isInit) {
                        fillPrice(price)
                        fillDeposit()
                    } else {
                        isInit = false
                    }
                }
                .setDisplayValue {
                    val pair = it
                    var ans = pair?.l?.name
                    var bond = pair?.r?.name
                    // When the right side is missing, the label comes from depositType: 0 gives
                    // "无押金", 99 gives "押金自定义", and for example 2 gives "押2", appended to the cycle
                    // name.
                    if (pair == null || pair.r == null || bond == null) {
                        bond = when (info.depositType) {
                            0 -> "无押金"
                            99 -> "押金自定义"
                            else -> "押" + info.depositType
                        }
                    }
                    return@setDisplayValue ans + bond
                }
                .setValue(DoubleValue.fromLR(cycleType, selectDE))
                .setTitle("付款方式")
                .hidden({ info.rentType != 1 }, "rentType")
                .setDecoration(true)
    }

    /**
     * A getter with no backing field, so each access searches the form again.
     */
    private val payCycleElement
        get() = form.getElementByTag("paymentCycle") as? DoublePickerElement<PreferencesResponse.CycleListBean, BaseBean>

    /**
     * 其他费用
     */
    private fun addFees(): Element<*> {
        return CostElement("feeItems")
                .setValue(prefs.defaultFees)
                .setTitle("其他费用").setDecoration(false)
    }

    /**
     * Re-resolved by tag on every access, like payCycleElement.
     */
    private val costElement
        get() = form.getElementByTag("feeItems") as? CostElement

    // 支付时间(收租,日,月)
    private fun payDate(): Element<*> {
        val list = prefs.advanceOptions

        // 默认月收
        val def = ContractPrefs.defAdvance
        // The contract's own advance settings are overwritten with the preference default, or type
        // 1 and day 0 when there is no default.
        info.advanceType = def?.id ?: 1
        info.advance = def?.advance ?: 0
        // 动态可选天数
        val maxDay = 30
        // Type 1 offers days 0..30 (31 choices) labelled "天收租"; any other type offers 1..30
        // labelled "号收租".
        val minDay = if (info.advanceType == 1) 0 else 1
        val items = (minDay..maxDay).toList()

        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", list)
                .setLeftOptionToString { it.name }
                .setRightData(items)
                .setRightOptionToString {
                    // This label choice is fixed by the initial type; onLeftSelected swaps it when
                    // the user picks a different left value.
                    if (minDay == 0) "${it}天收租" else "${it}号收租"
                }
                .onLeftSelected {
                    // Rebuilds the day range and label whenever the left side changes, so the
                    // right-hand list always matches the chosen type.
                    if (it.leftValue?.id == 1) {
                        it.setRightData((0..30).toList())
                        it.setRightOptionToString { day -> "${day}天收租" }
                    } else {
                        it.setRightData((1..30).toList())
                        it.setRightOptionToString { day -> "${day}号收租" }
                    }
                }
                .valueChange {
                    info.advanceType = it.value?.l?.id ?: 0
                    // A null value stores 0; a value with no day stores 1.
                    info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
                }
                .setNoValueDisplayText("请选择")
                .setDisplayValue {
                    "${it.l?.description}${it.r ?: 1}${if (it.l?.id == 1) "天收租" else "号收租"}"
                }
                .setValue(DoubleValue.fromLR(def, info.advance))
                .setTitle("支付时间").setRequiredTitle(true)
                .addRule(Rule.required("请选择支付时间"))
                .setDecoration(false)
    }

    /**
     * 物业交割
     */
    private fun property(): Element<*> {
        return ActionElement("property").action { editProperty() }
                .setHint("房间物品/水电煤读数")
                .setTitle("物业交割")
                .setDecoration(false)
    }

    private fun editProperty() {
        // Passes the current action and info; a returned info replaces the shared object.
        val intent = context.intentFor<DeliveryCreateActivity>("action" to params.action, "data" to info)
        startForResult(context, intent) { res, data ->
            if (res == Activity.RESULT_OK && data != null) {
                this.info = data.getSerializableExtra("data") as ContractInfo
            }
        }
    }

    /**
     * 更多
     */
    private fun more(): Element<*> {
        return ActionElement("more").action { editMore() }
                .setHint("租金包含费用/合同扫描件/合同备注等").setTitle("更多")
                .setDecoration(false)

    }

    private fun editMore() {
        val intent = context.intentFor<MoreActivity>("ContractInfo" to info)
        startForResult(context, intent) { res, data ->
            if (res == Activity.RESULT_OK && data != null) {
                this.info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * 紧急联系人
     */
    private fun emergencyContact(): Element<*> {
        // Only the first contact is shown, as "name-mobile".
        val emergency = mate.contact?.firstOrNull()?.let {
            "${it.contactName1}-${it.contactMobile1}"
        }
        return ActionElement("emergency").setHint("无")
                .action(this::editEmergency)
                .setValue(emergency)
                .setTitle("紧急联系人").setDecoration(false)
    }

    private fun editEmergency(element: ActionElement) {
        // Creates the list so the result handler has something to clear and add to.
        if (mate.contact == null) {
            mate.contact = ArrayList()
        }
        val intent = context.intentFor<EmergencyEditActivity>("emergency" to mate.contact?.firstOrNull())
        startForResult(context, intent) { res, data ->
            if (res == Activity.RESULT_OK) {
                // On RESULT_OK the list is always cleared, so at most one contact is kept; a
                // result without data removes the contact and blanks the row.
                mate.contact?.clear()
                if (data != null) {
                    val emergency = data.getSerializableExtra("emergency") as Emergency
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
        // The count is the number of extra signers plus checkInType; for example 2 entries and
        // checkInType 1 show "3人".
        val mates = "${(mate.fmSignList?.size ?: 0) + mate.checkInType}人"
        return ActionElement("mates").action(this::editMates)
                .setTitle("入住人").setValue(mates)
    }

    private fun editMates(element: ActionElement) {
        val intent = Intent(context, MatesActivity::class.java)
        intent.putExtra("mate", mate)
        startForResult(context, intent) { res, data ->
            if (res == Activity.RESULT_OK && data != null) {
                //入住人数
                mate.checkInType = data.getIntExtra("checkInType", 1)
                //本租约内入住信息
                val gson = Gson()
                val temp = data.getString("FmSign")
                // An empty string gives an empty list; otherwise the JSON is parsed as an
                // ArrayList with FmSign as its type argument.
                val fmSign: ArrayList<FmSign> = if (temp.isEmpty()) arrayListOf() else
                    gson.fromJson(temp, GsonType(ArrayList::class.java, arrayOf(FmSign::class.java)))
                mate.fmSignList = fmSign

                element.setValue("${fmSign.size + mate.checkInType}人")
            }
        }
    }

    /**
     * 签约信息
     */
    private fun signInfo(): Element<*> {
        // Built with an empty tag, so it cannot be found by tag lookup.
        return ActionElement("").action { editSignInfo() }
                .setHint("签约人/签约时间/合同类型")
                .setTitle("签约信息")
    }

    private fun editSignInfo() {
        val intent = context.intentFor<SignInfoActivity>("ContractInfo" to info)
        startForResult(context, intent) { res, data ->
            if (res == Activity.RESULT_OK && data != null) {
                this.info = data.getSerializableExtra("ContractInfo") as ContractInfo
            }
        }
    }

    /**
     * 客户来源
     */
    private fun tenantSrc(): Element<*> {
        // Reads the first locally stored channel row whose name matches this literal; mate.origin
        // is set from it, or to 0 when there is none, before the user sees the field.
        val data = LitePal.where("name = ?", "寓分销").findFirst(ChannelData::class.java)
        val id = data?.channelId?.toInt() ?: 0
        mate.origin = id
        // A disabled picker with at most one option, so the source cannot be changed here.
        return PickerElement.createInstance<ChannelData>("")
                .setOptions(if (data != null) listOf(data) else arrayListOf())
                .setOptionToString { it.name }
                .setValue(data)
                .setTitle("租客来源").disable(true)
                .setDecoration(false)
    }

    /**
     *  校正输入框title
     */
    private fun setPriceTitle() {
        // The price field label follows isLongTerm, and reload redraws it; nothing happens if no
        // "price" element exists.
        val title = if (isLongTerm) "月租金(元)" else "总租金(元)"
        with(form.getElementByTag("price") as? InputElement<Any?>) {
            this?.setTitle(title)
            this?.reload()
        }
    }

    /**
     * The next step is offered only while no channel is selected.
     */
    override fun hasNextStep(): Boolean {
        return !hasChannel()
    }

    /**
     * prepareData has to run before create because the builders read info and mate. The final call
     * tells an already-registered listener the starting next-step state and is skipped when none
     * is set.
     */
    init {
        prepareData()
        create()
        onNextStepChange?.invoke(hasNextStep())
    }
}
