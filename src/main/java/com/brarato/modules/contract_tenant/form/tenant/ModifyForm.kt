/*
 * Builds the tenant-contract modification form from a ContractBag and keeps the contract (info)
 * and tenant (mate) objects in step with what the user enters. The constructor runs prepareData,
 * which pulls params, info and mate out of the bag and resets some signing fields. It then runs
 * create, which appends rows to list and hands the whole list to the form. Value-change callbacks
 * write edits straight back into info or mate. Action rows open other activities with
 * startForResult and swap in the object those activities return.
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
import com.brarato.ext.getString
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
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
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.service.entity.litepal.ChannelData
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.TxtElement

import io.reactivex.functions.Consumer

import java.lang.reflect.Type
import java.util.Date

import org.jetbrains.anko.intentFor
import org.litepal.LitePal

/**
 * Callbacks read the info and mate properties when they fire, not copies taken at build time, so
 * objects swapped in by a returning activity get the later edits.
 */
class ModifyForm(context: BaseActivity, form: Form, data: ContractBag) : BaseContractForm(context, form, data) {
    init {
        // prepareData must run before create, because every row builder reads info and mate when
        // it builds its row.
        prepareData()
        create()
        // Tells the host whether a next step exists, which is false for contracts where
        // hasChannel() is true.
        onNextStepChange?.invoke(hasNextStep())
    }

    override fun prepareData() {
        // When the bag has no contract this returns at once, before any of info or mate is
        // touched.
        params = data.contract ?: return
        params.action = data.action
        info = params.contract
        mate = params.flatmate

        // Paid amount is cleared except for renewals and reservations.
        if (!isRenew() && !isReserve()) info.paid = 0f
        info.type = data.modifyFlag
        info.scattType = 0
        // The signing date is always today, formatted as yyyy-MM-dd, whatever the contract held
        // before.
        info.actSginTime = Date().format("yyyy-MM-dd")
        info.sginUserId = UserCache.getEmployeeId()
    }

    private fun isReserve(): Boolean {
        // A null conType counts as not a reservation.
        return info.conType?.let { it == 25 } ?: false
    }

    private fun isYFX(): Boolean {
        // Elvis binds tighter than &&, so this is (conType == 25) && bookingId > 0. For example,
        // conType 25 with a null bookingId gives false.
        return info.conType?.let { it == 25 } ?: false && (info.bookingId ?: 0) > 0

    }

    private fun create() {
        list.add(PromotionElement("address").setTitle(info.addressFull))
        list.add(DividerElement.gap())
        list.add(phone())
        list.add(ocrIdCard())
        // The "firstName" tag is looked up again by the OCR scan callback. The field is locked
        // once the tenant's auth is bound or the contract is a renewal.
        list.add(InputElement.text("firstName")
            .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            .setHint("请输入").setTitle("承租人姓名")
            .valueChange(Consumer { mate.firstName = it.value }).setValue(mate.firstName)
            .setRequiredTitle(true).disable(mate.authBinding == 1 || isRenew())
            .addRule(Rule.required("请输入承租人姓名")))
        list.add(idNum())
        list.add(idCardType())
        list.add(morePersonalInfo())

        // A missing company gives a real-name count of 0.
        list.add(AuthTipElement(data.company?.realNameCount ?: 0).apply {
            setIdType(isIdType())
            setOnline(isOnline())
        })

        list.add(TxtElement.lightTitle("合同信息"))

        // Unlike its siblings, contractDuration adds its row to list itself instead of returning
        // it.
        contractDuration(data.disableDates)
        list.add(payType())
        list.add(payCycle(data.price))
        list.add(payAmount(data.price))
        list.add(deposit(false))
        list.add(addFees())
        list.add(DividerElement.gap())
        list.add(payDate())
        list.add(DividerElement.gap())
        // The property-handover row is left out for renewals.
        if (!isRenew()) list.add(property())
        list.add(DividerElement.gap())
        list.add(more())
        list.add(DividerElement.gap())
        list.add(mates())
        list.add(emergencyContact())
        list.add(DividerElement.gap())
        list.add(signInfo())
        list.add(EditElement.eText("contractNum").setHint("选填")
            .valueChange(Consumer {
                info.contractNum = it.value
            }).setValue(info.contractNum).setTitle("合同编号"))

        list.add(tenantSrc())

        list.add(DividerElement.bottom())
        // Nothing is shown until this call, so every row has to be in list by this point.
        form.replaceElements(list)
    }

    private fun phone(): PhoneElement {
        return PhoneElement().apply {
            setValueAndCheckBinding(mate.mobilePhone)
            onValueChange {
                mate.mobilePhone = it
            }
            onAuth {
                mate.setAuthInfo(it)
                // A null authBinding counts as unbound, so tenant fields stay editable unless
                // authBinding is exactly 1.
                setTenantInfoEnable(it.authBinding == null || it.authBinding != 1)
            }
            onReactivate {
                setTenantInfoEnable(true)
            }
            // Phone can't be edited for YFX bookings or renewals.
            disable(isYFX() || isRenew())
        }
    }

    private fun ocrIdCard(): Element<*> {
        // The as? casts skip a tag whose element is missing or of another type. The scan also
        // forces ID type 1 and replaces any earlier certificate images with this single image.
        return OcrElement(mate.authBinding == 1).onScan { result, image ->
            (form.getElementByTag("firstName") as? InputElement<Any?>)?.setValue(result.name)
            (form.getElementByTag("idNum") as? InputIdCardElement)?.setValue(result.num)
            IdTypeElement.get(form)?.setValue(1)
            mate.certifsImages = arrayListOf(image)
        }
    }

    private fun idCardType(): Element<*> {
        return IdTypeElement(mate.idNumType)
            .disable(mate.authBinding == 1 || hasChannel() || isRenew())
            .valueChange(Consumer {
                // A null choice falls back to type 1. The ID field's soft keyboard is enabled only
                // for types other than 1.
                mate.idNumType = it.value ?: 1
                (form.getElementByTag("idNum") as? InputIdCardElement)?.enableShowSoftInput(mate.idNumType != 1)
                changeAuthTip()
            })
    }

    private fun idNum(): InputIdCardElement {
        // The second argument is true only when the ID type is 1.
        return InputIdCardElement("idNum", mate.idNumType == 1).apply {
            setTitle("证件号码")
            setValue(mate.idNum)
            showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            setHint("请输入")
            disable(mate.authBinding == 1 || isRenew())
            valueChange(Consumer {
                mate.idNum = it.value
                parseIdNum(it.value)
            })
            // The required rule is added only when sendMsg is 1. The required marker on the title
            // follows isOnline() separately.
            if (info.sendMsg == 1) {
                setRequiredTitle(isOnline())
                addRule(Rule.required("请填写证件号"))
            }
        }
    }

    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo").action {
            editMorePersonalInfo()
        }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息").setDecoration(false)
            .apply {
                // When an ID photo is required, this row fails validation until its value is set.
                if (isIdPhotoRequired()) {
                    setRequiredTitle(true)
                    addRule(Rule.required("请上传证件照"))
                }
            }
    }

    private fun editMorePersonalInfo() {
        val i = Intent(context, MorePersonInfoActivity::class.java)
        i.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        i.putExtra("FlatMateInfo", mate)
        i.putExtra("isRenew", isRenew())
        context.startForResult(i) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null)
                // This replaces mate wholesale. Rows already built keep showing their old values,
                // but later callbacks write into the new object.
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
        }
    }

    private fun contractDuration(disableDates: List<ShieldDatesResponse>) {
        val cycles = prefs.rentDuration.map { MonthItem(it) }
        // A missing start date defaults to today. The end date may stay null.
        val start = info.rentStart?.toDate() ?: Date()
        val end = info.conRentEnd?.toDate()
        list.add(RangeElement.newInstance("rentDuration", cycles)
            .setStartTitle("合同开始时间")
            .setEndTitle("合同结束时间")
            .setStartDisable(isRenew())
            .setDisableRange(disableDates)
            .setEndDisable(UserManager.getInstance().isSuperPermission.not() && prefs.isRentDurationLocked)
            .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
            .valueChange(
                Consumer<Element<DoubleDate>> {
                    // Only non-null dates are written, so a cleared picker side leaves the stored
                    // date as it was.
                    it.value?.startDate?.let {
                        info.rentStart = it.format()
                    }
                    it.value?.endDate?.let {
                        info.conRentEnd = it.format()
                    }
                }
            ).setValue(DoubleDate(start, end)))
    }

    private fun payType(): Element<*> {
        // Option 1 is shown as long-term and option 2 as short-term.
        val options = listOf(1, 2)
        return PickerElement.createInstance<Int>("rentType")
            .setOptions(options)
            .setOptionToString { if (it == 1) "长租" else "短租" }
            .valueChange(Consumer {
                // A null choice falls back to 1. The price title and the cost element's short-term
                // flag are refreshed before deposit is refilled, which happens for long-term only.
                info.rentType = it.value ?: 1
                setPriceTitle()
                (form.getElementByTag("feeItems") as? CostElement)?.setShortTerm(!isLongTerm())
                if (it.value == 1) {
                    fillDeposit()
                }
            })
            .setValue(info.rentType).setTitle("出租时长")
            .disable({ hasChannel() }, "channelType").setDecoration(true)
    }

    private fun payCycle(price: PriceResponse): Element<*> {
        val deposits = prefs.depositList
        val payCycles = prefs.getCycleOptions(hasChannel())
        val cycle = prefs.findPayCycle(info.paymentCycle)
        // A depositType missing from prefs still gets a bean with just its id. Its null name then
        // sends the display to the fallback text below.
        var deposit = deposits.firstOrNull { it.id == info.depositType } ?: PreferencesResponse.HobbyBean()
            .also { it.id = info.depositType }
        // The first valueChange call is skipped, so setting the initial value doesn't refill price
        // and deposit. Every later change refills both.
        var init = true
        return DoublePickerElement.createInstance<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>("paymentCycle", payCycles)
            .setRightData(deposits)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected { it.setRightData(prefs.depositList) }
            .valueChange(Consumer<Element<DoubleValue<PreferencesResponse.CycleListBean, PreferencesResponse.HobbyBean>>> {
                info.paymentCycle = it.value?.l?.id ?: 1
                // A null right side keeps the current depositType.
                info.depositType = it.value?.r?.id ?: info.depositType
                if (init) {
                    init = false
                } else {
                    fillPrice(price)
                    fillDeposit()
                }
            })
            .setDisplayValue(Convert {
                val c = it?.l?.name
                // Without a deposit name, 0 and 99 get fixed labels, and any other number n shows
                // as "押n". For example, depositType 2 gives "押2" after the cycle name.
                val r = it?.r?.name ?: when (info.depositType) {
                    0 -> "无押金"
                    99 -> "押金自定义"
                    else -> "押${info.depositType}"
                }
                c.orEmpty() + r
            })
            .setValue(DoubleValue.fromLR(cycle, deposit)).setTitle("付款方式")
            .hidden({ info.rentType != 1 }, "rentType").setDecoration(true)
    }

    private fun addFees(): Element<*> {
        // The channel flag is set whenever channelType is non-zero.
        return CostElement("feeItems").setChannel(info.channelType != 0)
            .setValue(costList)
            .setTitle("其他费用").setDecoration(false)
    }

    private fun payDate(): Element<*> {
        val options = prefs.advanceOptions
        val advanceType = prefs.findAdvanceType(info.advanceType)
        val advance = info.advance

        // Advance type 1 counts days, from 0 to 30. Other types pick a day of the month, from 1 to
        // 30. This first range and suffix come from the initial advanceType, and onLeftSelected
        // swaps both when the left side changes.
        val range = if (advanceType?.id == 1) 0..30 else 1..30
        return DoublePickerElement.createInstance<PreferencesResponse.AdvanceListBean, Int>("advanceType", options)
            .setLeftOptionToString { it.name }
            .setRightData(range.toList())
            .setRightOptionToString {
                it.toString() +
                    (if (advanceType?.id == 1) "天收租" else "号收租")
            }
            .onLeftSelected {
                if (it.leftValue?.id != 1) {
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString { day -> "${day}号收租" }
                } else {
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString { day -> "${day}天收租" }
                }
            }
            .valueChange(Consumer {
                info.advanceType = it.value?.l?.id ?: 0
                // No value gives advance 0. A value with no right side gives 1.
                info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
            })
            .setNoValueDisplayText("请选择")
            .setDisplayValue(Convert<DoubleValue<PreferencesResponse.AdvanceListBean, Int>, String> {
                // The text is the left description, then the day (default 1), then the suffix. For
                // example, type 1, an empty description and day 5 give "5天收租".
                var ret = ""
                it.l?.let {
                    ret += it.description.orEmpty()
                }
                ret += (it.r ?: 1).toString()
                ret += if (it.l?.id == 1) "天收租" else "号收租"
                ret
            })
            .setValue(DoubleValue.fromLR(advanceType, advance))
            .setTitle("支付时间").setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun property(): Element<*> {
        return ActionElement("property").action {
            editProperty()
        }
            .setHint("房间物品/水电煤读数")
            .setTitle("物业交割").setDecoration(false)
    }

    private fun editProperty() {
        context.startForResult(
            context.intentFor<DeliveryCreateActivity>("action" to params.action, "data" to info)
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null)
                // The returned ContractInfo replaces info entirely, dropping any fields not
                // round-tripped by DeliveryCreateActivity.
                info = data.getSerializableExtra("data") as ContractInfo
        }
    }

    private fun more(): Element<*> {
        return ActionElement("more").action {
            editMore()
        }
            .setHint("租金包含费用/合同扫描件/合同备注等")
            .setTitle("更多").setDecoration(false)
    }

    private fun editMore() {
        context.startForResult(
            context.intentFor<MoreActivity>("ContractInfo" to info)
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null)
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
        }
    }

    private fun emergencyContact(): Element<*> {
        // Only the first contact is shown, formatted as name-mobile.
        val e = mate.contact?.firstOrNull()
        val value = e?.let {
            "${it.contactName1}-${it.contactMobile1}"
        }
        return ActionElement("emergency")
            .setHint("无")
            .action(::editEmergency)
            .setValue(value)
            .setTitle("紧急联系人").setDecoration(false)
    }

    private fun editEmergency(e: ActionElement) {
        // The list is created up front so the result handler always has a list to clear and add
        // to.
        if (mate.contact == null) {
            mate.contact = arrayListOf()
        }
        val emergency = mate.contact?.firstOrNull()
        context.startForResult(
            context.intentFor<EmergencyEditActivity>("emergency" to emergency)
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the old contacts are dropped first. A null result then leaves the
                // list empty and blanks the row, and anything else becomes the only contact.
                mate.contact?.clear()
                data?.let {
                    val m = it.getSerializableExtra("emergency") as Emergency
                    mate.contact?.add(m)
                    e.setValue("${m.contactName1}-${m.contactMobile1}")
                } ?: e.setValue("")
            }
        }
    }

    private fun mates(): Element<*> {
        return ActionElement("mates").action(::editMates)
            .setTitle("入住人")
            .setValue("${(mate.fmSignList?.size ?: 0) + mate.checkInType}人")
    }

    private fun editMates(e: ActionElement) {
        val i = Intent(context, MatesActivity::class.java)
        i.putExtra("mate", mate)
        context.startForResult(i) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                // checkInType defaults to 1 when the extra is absent.
                mate.checkInType = data.getIntExtra("checkInType", 1)
                val str = data.getString("FmSign")
                // An empty string yields an empty list. Otherwise Gson parses it as
                // ArrayList<FmSign> through the parameterized GsonType.
                val fmSignList: ArrayList<FmSign> = if (str.isEmpty()) arrayListOf()
                else Gson().fromJson(str, GsonType(ArrayList::class.java, arrayOf<Type>(FmSign::class.java)))
                mate.fmSignList = fmSignList
                e.setValue("${fmSignList.size + mate.checkInType}人")
            }
        }
    }

    private fun signInfo(): Element<*> {
        // This row uses an empty tag, so getElementByTag can't single it out.
        return ActionElement("").action {
            editSignInfo()
        }
            .setHint("签约人/签约时间/合同类型")
            .setTitle("签约信息")
    }

    private fun editSignInfo() {
        context.startForResult(
            context.intentFor<SignInfoActivity>("ContractInfo" to info)
        ) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null)
                info = data.getSerializableExtra("ContractInfo") as ContractInfo
        }
    }

    private fun tenantSrc(): Element<*> {
        // Channels come from the local LitePal table and are sorted by their numeric id. toInt
        // throws NumberFormatException on a non-numeric channelId.
        val cls = LitePal.findAll(ChannelData::class.java)
        if (cls.size > 1) {
            cls.sortBy { it.channelId.toInt() }
        }
        // The stored origin is matched against channels as a string. With no match the picker
        // starts empty.
        val res = cls.firstOrNull { it.channelId == mate.origin.toString() }
        return PickerElement.createInstance<ChannelData>("").setOptions(cls)
            .setOptionToString { it.name }
            .valueChange(Consumer {
                // A cleared picker sets origin to 1.
                mate.origin = it.value?.channelId?.toInt() ?: 1
            }).setValue(res).setTitle("租客来源")
            .disable(isYFX()).setDecoration(false)
    }

    private fun setPriceTitle() {
        // Long-term shows a monthly rent title and short-term a total rent title. reload redraws
        // the row so the new title appears.
        val price = if (isLongTerm()) "月租金(元)" else "总租金(元)"
        val p = form.getElementByTag("price") as? InputElement<Any?>
        p?.setTitle(price)
        p?.reload()
    }

    override fun additionalCheck(): Boolean {
        // Renewals skip the extra ID checks entirely.
        return if (isRenew()) true else checkIdAdditional()
    }

    override fun hasNextStep(): Boolean {
        return !hasChannel()
    }
}
