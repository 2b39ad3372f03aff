/*
 * Builds a tenant reservation form and reads it back into a ContractParam. create binds `info` and
 * `mate` to the param's contract and flatmate, adds every element, and hands them to `form`. Each
 * element's change callback writes into those two objects and refreshes the fields that depend on
 * it: rent type and payment cycle recompute price and deposit, and the reservation type re-applies
 * the phone, ID and deposit rules. `isOnline`, derived from `params.contractType`, decides which
 * rules are required and which elements are hidden. Elements are found again by tag, so `create`
 * must run before any callback or `getResult`.
 */
package com.brarato.modules.contract_tenant.form.reserve

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.hasPermission
import com.brarato.ext.startForResult
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.helper.getElementByTag
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.DepositCon
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.modules.contract_tenant.model.ReceiveType
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TxtElement
import java.util.Date

class ReserveForm(val context: BaseActivity, recyclerView: RecyclerView) {
    val form = Form(context, recyclerView)
    /**
     * Filled by `create` and passed to `form.replaceElements` in one batch.
     */
    val list = ArrayList<Element<*>>()
    /**
     * Starts as an empty ContractParam until `create` supplies the real one; `info` and `mate`
     * alias its contract and flatmate.
     */
    private var params = ContractParam()
    private var info = params.contract
    private var mate = params.flatmate
    val prefs = ContractPrefs()

    fun create(params: ContractParam, price: PriceResponse, disableDates: List<ShieldDatesResponse>) {
        // All three fields are rebound so the lambdas below, which read the properties at call
        // time, see the new objects.
        this.params = params
        info = params.contract
        mate = params.flatmate

        list.add(TxtElement.item(info.addressFull.orEmpty()).setTextSize(14f))
        list.add(DividerElement.gap())
        list.add(contractMedia())
        list.add(TipElement("tip").setTextColor(R.color.alert)
            .setTitle("预定链接有效期为30分钟，过期将自动失效。")
            .hidden(Condition { !isOnline }, "contractType"))
        list.add(DividerElement.gap())
        list.add(PhoneElement().apply {
            setValueAndCheckBinding(mate.mobilePhone)
            onValueChange { phone -> mate.mobilePhone = phone }
            // An auth result with `authBinding` 1 locks the name and ID fields; any other value
            // unlocks them.
            onAuth { auth ->
                mate.setAuthInfo(auth)
                setTenantInfoEnable(auth.authBinding != 1)
            }
            onReactivate {
                setTenantInfoEnable(true)
            }
        })
        // A scan overwrites the name and ID number, keeps only the scanned image as the
        // certificate image, and forces ID type 1.
        list.add(OcrElement(false).onScan { out, image ->
            form.getElementByTag<InputElement<Any?>>("firstName")?.setValue(out.name)
            form.getElementByTag<InputIdCardElement>("idNum")?.setValue(out.num)
            mate.certifsImages = arrayListOf(image)
            IdTypeElement[form]?.setValue(1)
        })

        list.add(InputElement.text("firstName")
            .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            .setExcludeEnable(true)
            .onValueChange { mate.firstName = it }
            .setTitle("承租人姓名")
            .setValue(mate.firstName)
            .setRequiredTitle(true)
            .addRule(Rule.required("请输入承租人姓名")))

        // The second argument is true only when the current ID type is 1.
        list.add(InputIdCardElement("idNum", mate.idNumType == 1)
            .showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
            .setExcludeEnable(true)
            .setTitle("证件号码")
            .setRequiredTitle(true).valueChange {
                mate.idNum = it.value
                // Gender, birthday and constellation are derived from the number only for unbound
                // tenants, so auth-bound data is never overwritten here.
                if (mate.authBinding == 0) {
                    CertificateManager.parse(it.value) { sex, birthday, constellation ->
                        mate.gender = sex
                        mate.birthday = birthday
                        mate.constellation = constellation
                    }
                }
            }.setValue(mate.idNum))

        list.add(IdTypeElement().valueChange {
            // A null choice falls back to type 1; `setIdRule` then toggles the soft keyboard for
            // the new type.
            mate.idNumType = it.value ?: 1
            setIdRule()
        })
        list.add(morePersonalInfo())

        list.add(TxtElement.lightTitle("合同信息"))
        list.add(contractDuration(disableDates))
        // Option 1 is long-term rent and option 2 is not. Only long-term rent refills the deposit
        // from price and deposit type.
        list.add(PickerElement.createInstance<Int>("rentType").setOptions(listOf(1, 2)).setOptionToString {
            when (it) {
                1 -> "长租"
                2 -> "非长租"
                else -> ""
            }
        }.valueChange {
            info.rentType = it.value ?: 1
            setPriceTitle()
            if (it.value == 1) {
                fillDeposit()
            }
        }.setValue(1).setTitle("出租时长").setDecoration(true))
        list.add(payCycle(price))
        list.add(payAmount(price))
        // Deposit type 99 means no automatic multiple. Example: price 2000 with type 2 gives 4000;
        // type 99 gives 0.
        val multi = if (info.depositType == 99) 0 else info.depositType
        val deposit = info.price * multi
        list.add(InputElement.float("deposit")
            .onValueChange { info.deposit = it ?: 0f }
            .setTitle("常规押金(元)")
            .setValue(deposit)
            .disable(Condition { info.rentType != 2 && info.depositType != 99 }, "rentType", "paymentCycle")
        )
        list.add(payDate())
        list.add(DividerElement.gap())
        list.add(InputElement.float("paid")
            .onValueChange { info.paid = it }
            .setTitle("定金(元)")
            .setRequiredTitle(true)
            .addRule(Rule.required("请填写定金"))
            .addRule(Rule.minFloat(0f, "定金必须大于0", "请填写定金"))
            .setDecoration(false))
        list.add(payType())
        list.add(proofImages())
        list.add(DividerElement.gap())
        // Defaults to today; dates are stored as "yyyy-MM-dd" strings, and a cleared picker stores
        // null.
        list.add(DatePickerElement.createInstance("reserveTime").valueChange {
            info.reserveTime = it.value?.format("yyyy-MM-dd")
        }.setValue(Date()).setTitle("预定时间"))
        // Has no default, so `sginTime` stays unset until a date is picked.
        list.add(DatePickerElement.createInstance("signTime").valueChange {
            info.sginTime = it.value?.format("yyyy-MM-dd")
        }.setTitle("预计签约时间").setDecoration(false))
        list.add(DividerElement.bottom())

        form.replaceElements(list)
    }

    /**
     * The first value of each pair is the code written to `params.contractType`; `isOnline` treats
     * 1 as online.
     */
    private fun contractMedia(): Element<*> {
        val skipOnline = Pair(3, "线下支付定金")
        val onlineSkip = Pair(1, "线上支付定金")
        val online = hasPermission("FMCONINFOY_A")
        val offline = hasPermission("FMCONINFOY_AO")
        // Example: a user holding both permissions gets code 1; a user holding only "FMCONINFOY_A"
        // gets code 3.
        val default = if (offline || !online) onlineSkip else skipOnline
        return SwitcherElement<Pair<Int, String>>("contractType")
            .setOptions(skipOnline, onlineSkip)
            .setOptionToString { it.second }
            .valueChange { old ->
                if (old.value == skipOnline && !online) {
                    showError("您暂无线下预定权限")
                    old.setValue(onlineSkip)
                    return@valueChange
                }
                if (old.value == onlineSkip && !offline) {
                    showError("您暂无线上预定权限")
                    old.setValue(skipOnline)
                    return@valueChange
                }
                // A null selection falls back to code 1. Every rule below reads `isOnline`, so
                // they must run after this assignment.
                params.contractType = old.value?.first ?: 1
                form.getElementByTag<Element<*>>("paid")?.setDecoration(!isOnline)
                setPhoneRule()
                setIdRule()
                setPaidRule()
            }
            .setValue(default)
            .setTitle("预定类型")
            .setDecoration(false)
    }

    private fun morePersonalInfo(): Element<*> {
        return ActionElement("morePersonalInfo")
            .action {
                editMorePersonalInfo()
            }
            .setColor(R.color.fontDark, R.color.fontLight)
            .setValue("证件照/其他个人信息")
            .setTitle("更多信息")
            .setDecoration(false)
            .apply {
                // `isIdPhotoRequired` is checked once, when the element is built; later
                // reservation-type changes do not add or remove this rule.
                if (isIdPhotoRequired()) {
                    setRequiredTitle(true)
                    addRule(Rule.required("请上传证件照"))
                }
            }
    }

    private fun editMorePersonalInfo() {
        val intent = Intent(context, MorePersonInfoActivity::class.java)
        // The activity receives the current tenant object and the photo requirement. On RESULT_OK
        // its returned copy replaces `mate`; `params.flatmate` is only synced in `getResult`.
        intent.putExtra("isIdPhotoRequired", isIdPhotoRequired())
        intent.putExtra("FlatMateInfo", mate)
        context.startForResult(intent) { r, data ->
            if (r == Activity.RESULT_OK && data != null) {
                mate = data.getSerializableExtra("FlatMateInfo") as FlatMateInfo
            }
        }
    }

    private fun contractDuration(disableDates: List<ShieldDatesResponse>): Element<*> {
        // Duration choices come from preferences as month items.
        val rentDuration = prefs.rentDuration.map { MonthItem(it) }
        return RangeElement.newInstance("rentDuration", rentDuration)
            .setStartTitle("合同开始时间")
            .setEndTitle("合同结束时间")
            .setDisableRange(disableDates)
            .setEndDisable(UserManager.getInstance().isSuperPermission.not() && prefs.isRentDurationLocked)
            .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
            .valueChange {
                // Each date is written only when present, so clearing one keeps the previously
                // stored string.
                it.value?.startDate?.let { s ->
                    info.rentStart = s.format("yyyy-MM-dd")
                }
                it.value?.endDate?.let { e ->
                    info.conRentEnd = e.format("yyyy-MM-dd")
                }
            }
            .setValue(DoubleDate(Date(), null))
            .setDecoration(false)
    }

    /**
     * Re-queried from prefs on every access.
     */
    private val cycle
        get() = prefs.getCycleOptions(false)

    private fun payCycle(price: PriceResponse): Element<*> {
        val list = prefs.depositList
        // The default right-hand deposit option is the first entry flagged `isHobby`, or null if
        // none is flagged.
        val default = list.find { it.isHobby }
        return DoublePickerElement.createInstance<com.brarato.service.entity.response.PreferencesResponse.CycleListBean, com.brarato.service.entity.response.PreferencesResponse.HobbyBean>("paymentCycle", cycle)
            .setRightData(list)
            .setLeftOptionToString { it.name }
            .setRightOptionToString { it.name }
            .onLeftSelected {
                // Picking a new cycle resets the right column to the full deposit list.
                it.setRightData(prefs.depositList)
            }
            .valueChange {
                // Missing choices fall back to cycle 1 and deposit type 0.
                info.paymentCycle = it.value?.l?.id ?: 1
                info.depositType = it.value?.r?.id ?: 0

                // Price must be refilled first because `fillDeposit` multiplies the updated
                // `info.price`.
                fillPrice(price)
                fillDeposit()
            }
            .setDisplayValue {
                val l = it?.l?.name
                // Without a right-hand choice, the label falls back to the stored type: 0 reads as
                // no deposit, and any other value as deposit times that number.
                val r = it?.r?.name ?: if (info.depositType == 0) "无押金" else "押${info.depositType}"
                "$l$r"
            }
            .setValue(DoubleValue.fromLR(ContractPrefs.defCycle, default))
            .setTitle("付款方式")
            .hidden(Condition { info.rentType != 1 }, "rentType")
            .setDecoration(true)
    }

    private fun payAmount(price: PriceResponse): Element<*> {
        // The initial price uses the default cycle, not `info.paymentCycle`.
        val cycleId = ContractPrefs.defCycle?.id
        val value = prefs.getPrice(price, cycleId)
        return InputElement.float("price").onValueChange {
            info.price = it ?: 0f
            // Manual price edits recompute the deposit unless the type is 99, which keeps the
            // manually entered deposit.
            if (info.depositType != 99) fillDeposit()
        }.setValue(value)
            .setTitle("月租金(元)")
            .setRequiredTitle(true)
            .addRule(Rule.required("请填写租金金额"))
            .addRule(Rule.minFloat(0.1f, "租金必须大于0.1", "请填写月租金"))
            .disable(
                Condition {
                    // Locked only for long-term rent when preferences lock the price and a preset
                    // price exists for the current cycle.
                    val luyanPrice = prefs.getPrice(price, info.paymentCycle)
                    isLongTerm() && prefs.lockPrice() && luyanPrice != null
                },
                "paymentCycle", "rentType")
    }

    /**
     * Runs only for long-term rent. It pushes the preset price for the current cycle into the
     * element and `info`; a missing preset becomes 0.
     */
    private fun fillPrice(price: PriceResponse) {
        if (isLongTerm()) {
            val priceElement = form.getElementByTag<InputElement<Any?>>("price")
            val luyanPrice = prefs.getPrice(price, info.paymentCycle)
            priceElement?.setValue(luyanPrice)
            info.price = luyanPrice ?: 0f
        }
    }

    /**
     * Uses the same multiplier as `create`. Example: price 1500 with deposit type 1 gives 1500;
     * non-long-term rent leaves the field untouched.
     */
    private fun fillDeposit() {
        if (isLongTerm()) {
            form.getElementByTag<InputElement<Any?>>("deposit")?.apply {
                val multi = if (info.depositType == 99) 0 else info.depositType
                val value = info.price * multi
                setValue(value)
            }
        }
    }


    private fun payDate(): Element<*> {
        val options = prefs.advanceOptions
        val default = ContractPrefs.defAdvance
        // Advance type 1 counts days before the due date, so 0 to 30 is allowed. Other types name
        // a day of the month, so 1 to 30 is allowed.
        val data = if (default?.id == 1) IntRange(0, 30) else IntRange(1, 30)
        return DoublePickerElement.createInstance<com.brarato.service.entity.response.PreferencesResponse.AdvanceListBean, Int>("advanceType", options)
            .setLeftOptionToString { it.name }
            .setRightData(data.toList())
            .setRightOptionToString {
                val text = if (default?.id == 1) "天收租" else "号收租"
                "$it$text"
            }.onLeftSelected { item ->
                val id = item.leftValue?.id
                if (id == 1) {
                    item.setRightData(IntRange(0, 30).toList())
                    item.setRightOptionToString { "${it}天收租" }
                } else {
                    item.setRightData(IntRange(1, 30).toList())
                    item.setRightOptionToString { "${it}号收租" }
                }
            }
            .valueChange {
                // With no value, both fields become 0; with a type but no day, the day defaults to
                // 1.
                info.advanceType = it.value?.l?.id ?: 0
                info.advance = it.value?.let { v -> v.r ?: 1 } ?: 0
            }
            .setNoValueDisplayText("请选择")
            .setDisplayValue {
                val day = it.l?.description
                val s = it.r ?: 1
                // Example: a type-1 option whose description is "提前" with day 3 renders as
                // "提前3天收租".
                val text = if (it.l?.id == 1) "天收租" else "号收租"
                "$day$s$text"
            }
            .setValue(DoubleValue.fromLR(default, default?.advance))
            .setTitle("支付时间")
            .setRequiredTitle(true)
            .addRule(Rule.required("请选择支付时间"))
            .setDecoration(false)
    }

    private fun payType(): Element<*> {
        val receType = ReceiveType()
        return PickerElement
            .createInstance<com.brarato.service.entity.response.PreferencesResponse.ReceTypeListBean>("receType")
            .setOptions(receType.getOptions(false))
            .setOptionToString { item ->
                item.name
            }
            .valueChange {
                info.receType = it.value?.id ?: 0
            }
            .setValue(receType.defaultType)
            .setTitle("支付方式")
            .hidden({ isOnline }, "contractType")
    }

    private fun proofImages(): Element<*> {
        // Proof images are shown and uploaded only for offline reservations.
        return ImageSelectorElement("img")
            .setTitle("凭证")
            .hidden({ isOnline }, "contractType")
            .setDecoration(false)
    }

    /**
     * Long-term rent shows a monthly price title; any other rent type shows a total price title.
     * `reload` is needed to redraw the changed title.
     */
    private fun setPriceTitle() {
        val text = if (isLongTerm()) {
            "月租金(元)"
        } else {
            "总租金(元)"
        }
        form.getElementByTag<InputElement<Any?>>("price")?.apply {
            setTitle(text)
            reload()
        }
    }

    private fun setPaidRule() {
        form.getElementByTag<InputElement<Any?>>("paid")?.apply {
            // All rules are cleared first so switching back to offline leaves the deposit
            // optional.
            removeRule()
            setRequiredTitle(isOnline)
            if (isOnline) {
                addRule(Rule.required("请填写定金"))?.addRule(Rule.minFloat(0.0f, "定金必须大于0", "请填写定金"))
            }
            reload()
        }
    }

    private fun setIdRule() {
        form.getElementByTag<InputIdCardElement>("idNum")?.apply {
            removeRule()
            // The ID number is required only online; the soft keyboard is enabled for every ID
            // type except 1.
            setRequiredTitle(isOnline)
            if (isOnline) {
                addRule(Rule.required("请填写证件号"))
            }
            enableShowSoftInput(mate.idNumType != 1)
            reload()
        }
    }

    private fun setPhoneRule() {
        PhoneElement[form]?.apply {
            removeRule()
            setRequiredTitle(isOnline)
            if (isOnline) {
                addRule(Rule.required("请填写手机号"))
            }
            // The phone-format rule is always re-added after clearing; only the required rule
            // depends on `isOnline`.
            addRule(Rule.phone("请输入有效的手机号", true))
            reload()
        }
    }

    private fun isLongTerm() = info.rentType == 1

    private val isOnline: Boolean
        get() = params.contractType == 1

    fun getResult(onNext: (ContractParam) -> Unit) {
        // Focus is cleared on every element before validation runs.
        form.forEach { it.clearFocus() }
        // On failed validation, returns with no callback.
        if (form.extIsNotValid()) {
            return
        }
        val depositCon = arrayListOf<DepositCon>()
        // Always a single deposit entry, using the preference's normal-deposit id or 0, plus the
        // current deposit field.
        depositCon.add(DepositCon((prefs.normalDeposit?.id ?: 0), info.deposit))
        info.depositCon = depositCon
        params.contract = info
        params.flatmate = mate

        val idCard = form.getElementByTag<InputIdCardElement>("idNum")
        // The ID element's current value overrides anything stored earlier, including a number
        // returned by the more-info screen.
        mate.idNum = idCard?.value

        // For online reservations, numbers of four characters or fewer are rejected, for example
        // "1234"; a null number counts as length 0.
        if (isOnline && (mate.idNum?.length ?: 0) <= 4) {
            showError("请输入合法的证件号")
            return
        }

        context.loading {
            val img = form.getElementByTag<ImageSelectorElement>("img")?.value
            // The image upload runs inside `loading`, and its result is assigned before `onNext`
            // receives `params`.
            if (isOnline.not() && img.isNullOrEmpty().not()) {
                info.proofImages = ImageManager.uploadAsync("bill_proof", img!!)
            }
            onNext(params)
        }
    }

    /**
     * 线上预定且偏好设置要求证件照时，证件照为必填
     */
    private fun isIdPhotoRequired(): Boolean {
        return isOnline && prefs.isIdCardRequired
    }

    private fun setTenantInfoEnable(enable: Boolean) {
        // 手机号不完整且未绑定认证时，不重置租客信息
        val noEnable = (mate.mobilePhone?.length ?: 0) < 11
        if (noEnable && mate.authBinding == 0 && enable) {
            return
        }
        val firstName = form.getElementByTag<InputElement<Any?>>("firstName")
        val idNum = form.getElementByTag<InputIdCardElement>("idNum")
        if (enable) {
            // Unlocking after an auth binding discards the bound tenant for a fresh FlatMateInfo,
            // so auth-filled values are not kept.
            if (mate.authBinding == 1) {
                mate = FlatMateInfo()
            }
            mate.authBinding = 0
        }
        // The name and ID fields show the current tenant's values and are disabled while not
        // enabled; the OCR and ID-type elements lock when the tenant is bound.
        firstName?.reloadValue(mate.firstName, enable)
        idNum?.reloadValue(mate.idNum, enable)
        OcrElement[form]?.reloadAuth(mate.authBinding == 1)
        IdTypeElement[form]?.setValue(mate.idNumType)
        IdTypeElement[form]?.lock(mate.authBinding == 1)
    }

    /**
     * Sets the value, applies the disabled state and redraws, in that order.
     */
    private fun <T> Element<T>.reloadValue(value: T?, enable: Boolean) {
        setValue(value)
        disable(!enable)
        reload()
    }
}
