/*
 * Builds and checks the tenant step of a contract form, keeping the contract, tenant and parameter
 * objects that the form elements read and write. Subclasses add the elements in prepareData, give
 * extra checks in additionalCheck and say whether a next step exists. The result getter takes
 * focus off every element, checks the tenant name and the form rules, attaches info and mate to
 * params, turns the deposit and fee elements into deposit and fee lists, then runs the subclass
 * check. The price and deposit elements stay linked: editing the price refills the deposit from
 * the deposit month count.
 */
package com.brarato.modules.contract_tenant.form.tenant

import androidx.recyclerview.widget.RecyclerView

import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.IdCardUtils
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showError
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.bean.DepositCon
import com.brarato.modules.contract_tenant.bean.FeeCon
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.AuthTipElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.modules.house.detail.helper.TopScroller
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement

abstract class BaseContractForm(val context: BaseActivity, val form: Form,
                                val data: ContractBag) {
    val list =ArrayList<Element<*>>()
    val prefs = ContractPrefs()
    var params = ContractParam()
    var info = ContractInfo()
    var mate = FlatMateInfo()


    /**
     * Set by setOnChannelChange for subclasses to call; nothing in this class invokes it.
     */
    protected var onNextStepChange :((Boolean)->Unit)?=null

    abstract fun prepareData()
    abstract fun additionalCheck():Boolean

    /**
     * The same callback goes to both the auth tip and the e-seal tip, and each one is skipped when
     * the form lacks that element.
     */
    fun onPurchase(onPurchase: (topType: TopUpType) -> Unit) {
        AuthTipElement.get(form)?.onTopUp(onPurchase)
        ESealTipElement.get(form)?.onTopUp(onPurchase)
    }

    abstract fun hasNextStep(): Boolean

    fun setOnChannelChange(onChannelChange: (Boolean) -> Unit) {
        onNextStepChange = onChannelChange
    }

    /**
     * A renewal is tag 5 with a parent contract id above zero.
     */
    fun isRenew(): Boolean = info.tagId == 5 && info.parentId > 0 //续签


    val result: ContractParam? get() {
        // Every element loses focus before mate and the form rules are read.
        for (it in form) {
            it.clearFocus()
        }
        when {
            // A null name counts as length 0, so a missing or one-character name stops here before
            // any form rule runs.
            mate.firstName?.length ?: 0 < 2 -> {
                showError("承租人姓名有误，请重新输入")
                return null
            }
            form.extIsNotValid() -> return null
        }
        params.contract = info
        params.flatmate = mate
        // The fee lists are rebuilt from scratch, so reading result twice does not duplicate
        // entries.
        setAddFees()
        return if (additionalCheck()) params else null
    }

    /**
     * The checks run in order: a photo when one is required, a number longer than four characters
     * for online contracts, and for non-renewals a card check on type 1 numbers not bound by auth;
     * an empty number skips the card check.
     */
    fun checkIdAdditional(): Boolean {
        if (isIdPhotoRequired()) {
            if (mate.certifsImages?.size ?: 0 == 0) {
                showError("请上传证件照片")
                return false
            }
        }

        if (isOnline()) {
            if ((mate.idNum?.length ?: 0) <= 4) {
                showError("请输入合法的证件号")
                return false
            }
        }

        if (!isRenew()) {
            if (mate.authBinding != 1 && mate.idNumType == 1 && !mate.idNum.isNullOrEmpty() && !IdCardUtils.validateCard(mate.idNum)) {
                showError("请输入合法的证件号")
                return false
            }
        }
        return true
    }

    /**
     * The list scrolls to position 0 first, then the idNum input takes focus.
     */
    fun focusIdNumInput(recyclerView: RecyclerView) {
        recyclerView.layoutManager?.apply {
            val topScroller = TopScroller(context)
            topScroller.targetPosition = 0
            startSmoothScroll(topScroller)
        }
        (form.getElementByTag("idNum") as? InputIdCardElement)?.apply {
            focus()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : Element<*>> getElementByTag(tag: String): E? = form.getElementByTag(tag) as? E

    fun isOnline(): Boolean = params.contractType == 1
    /**
     * Distinct JVM names let these properties sit beside the same-named functions without a
     * signature clash.
     */
    @get:JvmName("isOnlineValue") val isOnline get() = isOnline()
    @get:JvmName("isIdTypeValue") val isIdType get() = isIdType()
    @get:JvmName("isLongTermValue") val isLongTerm get() = isLongTerm()
    @get:JvmName("isIdPhotoRequiredValue") val isIdPhotoRequired get() = isIdPhotoRequired()
    @get:JvmName("costListValue") val costList get() = getCostList()

    fun isIdType(): Boolean = mate.idNumType == 1

    fun hasChannel(): Boolean = info.channelType > 0

    fun isLongTerm(): Boolean = info.rentType == 1

    fun isIdPhotoRequired(): Boolean = isOnline() && prefs.isIdCardRequired()

    /**
     * An auth check is needed only while unbound (0), for ID type 1, with both name and number
     * filled.
     */
    fun needCheckAuth(): Boolean = mate.authBinding == 0 && mate.idNumType == 1 && !mate.firstName.isNullOrEmpty() && !mate.idNum.isNullOrEmpty()

    private fun getNormalDeposit(): Float = (form.getElementByTag("depositCon") as? Element<Float>)?.value ?: 0f
    private fun getOtherDeposit(): ArrayList<CostItem>? = (form.getElementByTag("feeItems") as? CostElement)?.value

    fun changeAuthTip() {
        AuthTipElement.get(form)?.changeTip(isOnline(), isIdType())
    }

    fun setTenantInfoEnable(enable: Boolean) {
        // Enabling is refused, with nothing changed, while the phone has fewer than 11 characters
        // and the tenant is unbound.
        if ((mate.mobilePhone?.length ?: 0) < 11 && mate.authBinding == 0 && enable) return
        val nameInput = form.getElementByTag("firstName") as? InputElement<Any?>
        val idInput = form.getElementByTag("idNum") as? InputIdCardElement
        if (enable) {
            // Enabling after a binding clears the bound tenant data; the binding is then reset to
            // 0, which unlocks the OCR and ID type elements below.
            if (mate.authBinding == 1) {
                mate.clear()
            }
            mate.authBinding = 0
        }
        nameInput?.apply {
            reloadValue(this, mate.firstName, enable)
        }
        idInput?.apply {
            reloadValue(this, mate.idNum, enable)
        }
        OcrElement.get(form)?.reloadAuth(mate.authBinding == 1)
        IdTypeElement.get(form)?.setValue(mate.idNumType)
        IdTypeElement.get(form)?.lock(mate.authBinding == 1)
    }

    /**
     * The value and the disabled state are set first, then reload redraws the element.
     */
    private fun <T> reloadValue(element: Element<T>, value: T?, enable: Boolean) {
        with(element) {
            setValue(value)
            disable(!enable)
            reload()
        }

    }


    /**
     * 所有记录费用项均需转换格式
     */
    private fun setAddFees() {
        info.depositCon = arrayListOf()
        info.feeCon = arrayListOf()
        //常规押金
        val defId = prefs.getNormalDeposit()?.id
        // The regular deposit is always the first entry, using the prefs id or 0 and the
        // depositCon element value or 0f.
        info.depositCon?.add(DepositCon(defId ?: 0, getNormalDeposit()))
        //其他费用项
        getOtherDeposit()?.forEachIndexed { index, it ->

            if (it.type == 0 && it.price != null && (it.price ?: 0f) > 0f) {
                // A type 0 item with a positive price becomes a deposit with its index plus one;
                // for example, index 0 at price 200 gives DepositCon(id, 200f, 1).
                info.depositCon?.add(DepositCon(it.id, it.price ?: 0f, index + 1))
            }
            if (it.type == 1 && it.price != null && (it.price ?: 0f) > 0f) {
                // A type 1 item with a positive price becomes a fee, with cycle 0 and an empty
                // name when those are missing; items of other types, or with a null or zero price,
                // are dropped.
                info.feeCon?.add(FeeCon(it.price ?: 0f, it.cycleId ?: 0, it.id, it.name ?: ""))
            }
        }
    }


    fun getCostList(): ArrayList<CostItem> {
        val list = arrayListOf<CostItem>()
        info.depositCon?.forEach {
            val name = prefs.findFeeName(it.type)
            // The regular deposit is skipped by name because it has its own input field.
            if (name != "常规押金")
                list.add(CostItem(it.type, name, it.price))
        }
        info.feeCon?.forEach {
            //周期99转换为14
            val cycleId = if (it.feeCycle == 99) 14 else it.feeCycle
            list.add(CostItem(it.feeType, prefs.findFeeName(it.feeType), it.fee, cycleId, prefs.getCycleName(cycleId)))
        }
        return list
    }


    /**
     * Parsing runs only for an unbound tenant, so bound data is not overwritten; the callback
     * fills gender, birthday and constellation.
     */
    fun parseIdNum(num: String?) {
        if (mate.authBinding == 0) {
            //证件信息解析 性别等
            CertificateManager.parse(num) { gender: Int, birthday: String, constellation: Int ->
                mate.gender = gender
                mate.birthday = birthday
                mate.constellation = constellation
            }
        }
    }

    protected fun payAmount(price: PriceResponse, isNew: Boolean = false): Element<*> {
        val cycleId = if (isNew) ContractPrefs.defCycle?.id else info.paymentCycle
        val priceRes = prefs.getPrice(price, cycleId)
        // A new page uses the prefs price for the default cycle. Otherwise the locked prefs price
        // is used when present, else info.price.
        var lastPrice = if (isNew) priceRes else if (prefs.lockPrice() && priceRes != null) priceRes else info.price
        // A saved nonzero price always wins here: with info.price 3000 the field shows 3000; with
        // 0 and a locked price of 2800 it shows 2800.
        if (!isNew && info.price != 0f) lastPrice = info.price
        return InputElement.float("price").apply {
            onValueChange {
                // A cleared field stores 0f, and the deposit is refilled unless depositType is 99.
                info.price = it ?: 0f
                //更新押金
                if (info.depositType != 99) fillDeposit()
            }
            setHint("请输入")
            setDisplayValue { NumberUtils.formatNum(it) }
            setValue(lastPrice)
            setTitle("月租金(元)")
            setRequiredTitle(true)
            addRule(Rule.required("请填写租金金额"))
            addRule(Rule.minFloat(0.1f, "租金必须大于0.1", "请填写月租金"))
            //长租且锁定价格时禁用输入
            disable(object : Condition {
                // On a non-new page the first evaluation returns false, so a saved price stays
                // editable. Later evaluations, tied to paymentCycle and rentType, lock the field
                // when the rent is long term, the price is locked and the current cycle has a
                // prefs price.
                var showFirst = true
                override fun execute(form: Form): Boolean {
                    val validPrice = prefs.getPrice(price, info.paymentCycle)
                    //非新页面首次加载时不禁用
                    val hasPrice = isNew || !showFirst
                    if (showFirst)
                        showFirst = false
                    return hasPrice && isLongTerm() && prefs.lockPrice() && validPrice != null
                }
            }, "paymentCycle", "rentType")
        }
    }

    /**
     * 押金
     * isNewPge 是否是新页面 更新页面和续签筛选赋值的逻辑不一样
     */
    protected fun deposit(isNewPge: Boolean = true): Element<*> {
        //押金月数
        val depositMonth = if (info.depositType == 99) 0 else info.depositType
        //押金金额
        val depositAmount = if (isNewPge) info.price * depositMonth else info.depositCon?.firstOrNull()?.price ?: 0f
        // A new page sets the price times the deposit months (99 means 0 months), so 2000 with
        // depositType 2 gives 4000. Otherwise it takes the first saved deposit price, or 0f.
        return InputElement.float("depositCon").apply {
            setTitle("常规押金(元)")
            setValue(depositAmount)
            disable(object : Condition {
                override fun execute(form: Form): Boolean {
                    // The deposit can be edited only when rentType is 2 or depositType is 99.
                    return info.rentType != 2 && info.depositType != 99
                }
            }, "rentType", "paymentCycle")
        }
    }

    protected fun fillPrice(price: PriceResponse?) {
        if (isLongTerm()) {
            val element = (form.getElementByTag("price") as? InputElement<Any?>)
            val priceRes = prefs.getPrice(price, info.paymentCycle)
            // This runs only for long-term rent; a missing prefs price clears the field and sets
            // info.price to 0.
            element?.setValue(priceRes)
            info.price = priceRes ?: 0f
        }
    }

    protected fun fillDeposit() {
        if (isLongTerm()) {
            val element = (form.getElementByTag("depositCon") as? InputElement<Any?>)
            val depositMonth = if (info.depositType == 99) 0 else info.depositType
            // Only the element changes here, not info.depositCon; setAddFees reads the element
            // later.
            val depositRes = info.price * depositMonth
            element?.setValue(depositRes)
        }
    }
}
