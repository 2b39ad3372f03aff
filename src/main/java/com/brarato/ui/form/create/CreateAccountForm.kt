/*
 * Builds the element list for an account-entry form and installs it in the given Form. create
 * first asks getRadioType, which checks the current user's permissions, which bill categories (10,
 * 1, 5, 99) may record income or expense. Those lists drive two radios: the category radio and the
 * income/expense radio. The elements are linked only through tag lookups on form inside change
 * listeners and hidden conditions, so the tags used there must match the tags given at creation.
 * The fragment is used only to open the fee-item screen.
 */
package com.brarato.ui.form.create

import androidx.core.os.bundleOf
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.utils.EmptyUtils
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.form.model.RadioButtonElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.RadioModel
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.SearchElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.fragment.account.AccountsFragment
import com.brarato.ui.fragment.account.bean.AccountItems
import org.litepal.LitePal
import java.util.Date

/**
 * Holds no state. All work happens in companion functions that are called again for each form
 * build.
 */
class CreateAccountForm {

    companion object {

        /**
         * Rebuilds the whole form on each call. No element outlives a call, but the callbacks keep
         * references to form and fragment.
         */
        fun create(fragment: BaseMyFragment<Any,BasePresenter<Any>>,form: Form) {
            val list = ArrayList<Element<*>>()
            // Maps a category id to its income/expense options. An entry is added only when its
            // list is non-empty, so a lookup that finds an entry always has an options[0].
            val billTypeMap = HashMap<Int, List<RadioModel>>()
            getRadioType(10).let {
                if (it.isNotEmpty()) {
                    billTypeMap[10] = it
                }
            }
            getRadioType(1).let {
                if (it.isNotEmpty()) {
                    billTypeMap[1] = it
                }
            }
            getRadioType(5).let {
                if (it.isNotEmpty()) {
                    billTypeMap[5] = it
                }
            }
            getRadioType(99).let {
                if (it.isNotEmpty()) {
                    billTypeMap[99] = it
                }
            }
            // Sorting by key fixes the display order to 1, 5, 10, 99 whatever the insertion order.
            // For example, a user allowed only categories 10 and 5 gets [5, 10], and 5 becomes the
            // default.
            val sortedBillTypeMap = billTypeMap.toList().sortedBy { it.first }

            // 定义默认 默认列表的value作为默认变量值
            val defaultValue = sortedBillTypeMap.firstOrNull()?.second.orEmpty()

            // Each kept category becomes a radio option, labelled by its id. Only the four ids
            // above can reach this map, so the empty-label branch is a fallback.
            val billTypeList = sortedBillTypeMap
                    .map {
                        RadioModel(
                                it.first,
                                when (it.first) {
                                    10 -> "房源"
                                    5 -> "业主"
                                    1 -> "租客"
                                    99 -> "其他"
                                    else -> ""
                                },
                                false)
                    }.toMutableList()
            // The first option is both marked checked and set as the value, so the radio's
            // rendering and its stored value agree from the start.
            billTypeList.firstOrNull()?.checked = true
            val billTypeElement = RadioButtonElement.createInstance("billType")
                    .setOptions(billTypeList)
                    .setValue(billTypeList.firstOrNull())
                    .setValueToServer { hashMapOf(it.tag to it.value?.id) }
                    .valueChange {
                        // When the category changes, the hasPay radio is given that category's own
                        // options. Those RadioModel objects are reused across switches, so every
                        // checked flag is cleared before the first one is marked again.
                        val receTypeElement = it.value
                        if (receTypeElement != null) {
                            val billTypeElement1 = form.getElementByTag("hasPay") as? RadioButtonElement
                            val options = billTypeMap[receTypeElement.id]
                            if (billTypeElement1 != null && options != null) {
                                billTypeElement1.setOptions(options)
                                options.forEach { model ->
                                    model.checked = false
                                }
                                options[0].checked = true
                                billTypeElement1.setValue(options[0])
                            }
                            // Any chosen related record belonged to the previous category's
                            // search, so it is cleared. The title and required rule are then
                            // rebuilt for the new category. removeRule runs before addRule so that
                            // only one required message is active. For 99 the title is empty, and
                            // the element is hidden by its own condition.
                            val relatedHouseInfoElement = form.getElementByTag("relateHouse") as? SearchElement
                            relatedHouseInfoElement?.setValue(null)
                            val relatedTitleText = when (receTypeElement.id) {
                                10 -> "相关房源"
                                5 -> "相关业主"
                                1 -> "相关租客"
                                else -> ""
                            }
                            relatedHouseInfoElement?.setTitle(relatedTitleText)
                            relatedHouseInfoElement?.removeRule()
                            relatedHouseInfoElement?.addRule(Rule.required("请选择$relatedTitleText"))
                            relatedHouseInfoElement?.reload()
                        }

                    }
                    .setTitle("类型")

            list.add(TxtElement.lightTitle("记账归属"))
            list.add(billTypeElement)

            // Uses the same id-to-title mapping as the billType listener, so the initial state
            // matches what a later switch would produce.
            val relatedTitle = when (sortedBillTypeMap[0].first) {
                10 -> "相关房源"
                5 -> "相关业主"
                1 -> "相关租客"
                else -> ""
            }

            val relatedHouseInfoElement = SearchElement.newInstance<SearchHouseResponse>("relateHouse")
                    .setResponseItemToString {
                        // Joins the parts with "·" and skips empty ones. For example, an address
                        // "A" plus firstName "B" with no status gives "A·B".
                        val str = StringBuilder()
                        str.append(it.addressFull)
                        if (EmptyUtils.isNotEmpty(it.firstName)) {
                            str.append("·" + it.firstName)
                        }
                        if (EmptyUtils.isNotEmpty(it.actionStatusStr)) {
                            str.append("·" + it.actionStatusStr)
                        }
                        str.toString()
                    }
                    .setFlatMapSearchKey {
                        // Chooses the search endpoint from the current category. Ids 1 and 5 pass
                        // the category id to searcByBillType, 10 calls search with a fixed first
                        // argument of 2, and any other id yields no search.
                        val typeElement = form.getElementByTag("billType") as? RadioButtonElement
                        when (typeElement?.value?.id ?: 0) {
                            1, 5 -> {
                                Net.rxRetrofit.create(HouseService::class.java).searcByBillType(typeElement?.value?.id ?: 0, it)
                            }
                            10 -> {
                                Net.rxRetrofit.create(HouseService::class.java).search(2, it)
                            }
                            else -> null
                        }
                    }
                    .hidden(Condition {
                        // Re-evaluated when the "billType" element changes. The element is hidden
                        // only for category 99, which also has no search source.
                        val typeElement = form.getElementByTag("billType") as? RadioButtonElement
                        when (typeElement?.value?.id ?: 0) {
                            99 -> true
                            else -> false
                        }
                    }, "billType")
                    .setDisplayValue {
                        // After selection, the field shows address1 rather than the longer string
                        // built for the result list.
                        it.address1
                    }
                    .setValueToServer {
                        // Sends four separate keys instead of one tag entry. contractId falls back
                        // to 0 when id is null. With no selection the map is empty.
                        object : HashMap<String, Any?>() {
                            init {
                                it.value?.let {
                                    put("buildingId", it.buildingId)
                                    put("houseId", it.houseId)
                                    put("roomId", it.roomId)
                                    put("contractId", it.id ?: 0)
                                }
                            }
                        }
                    }
                    .addRule(Rule.required("请选择$relatedTitle"))
                    .setTitle(relatedTitle)
            list.add(relatedHouseInfoElement)

            list.add(DividerElement.gap())
            // Starts with the first category's option list. This is the same list object stored in
            // billTypeMap, so the category listener's flag changes apply to these models too.
            list.add(
                    RadioButtonElement.createInstance("hasPay")
                            .setOptions(defaultValue)
                            .setValue(defaultValue.firstOrNull())
                            .setValueToServer { hashMapOf(it.tag to it.value?.id) }
                            .valueChange {
                                // Locks the handler picker when the preference lock for the chosen
                                // direction equals 1: incomePerLock for 1 (income), outcomePerLock
                                // for 2 (expense). Any other value leaves it enabled.
                                val employeeElement = form.getElementByTag("applyUserId") as? EmployeeElement
                                employeeElement?.disable(
                                        when (it.value?.id) {
                                            1 -> {
                                                UserManager.getInstance().preference?.comm?.incomePerLock == 1
                                            }
                                            2 -> {
                                                UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                                            }
                                            else -> false
                                        }
                                )?.reload()
                            }
                            .setTitle("收入支出")
            )
            list.add(DividerElement.gap())

            list.add(
                    PushElement.createElement<AccountItems>("prList")
                            .onClick {
                                // The clicked element is passed into the new fragment's arguments,
                                // so that screen works with this same PushElement instance.
                                val accountPushElement = it as PushElement<*>
                                fragment.start(AccountsFragment.newInstance(bundleOf("pushElement" to accountPushElement)))
                            }
                            .setTitle("费用项")
                            .setDisplayValue {
                                // Shows a count such as "3 项" once a list exists. An empty but
                                // non-null list shows "0 项", not the required hint.
                                if (it.accountItems != null) {
                                    "${it.accountItems!!.size} 项"
                                } else {
                                    "必填"
                                }
                            }
                            .setNoValueDisplayText("必填")
                            .addRule(Rule.required("请添加费用项"))
            )

            list.add(DividerElement.gap())

            // Settlement status, where 1 is paid and 2 is unpaid. It defaults to 1, which matches
            // the payDate title set below and keeps the account fields visible.
            list.add(
                    PickerElement.createInstance<Int>("ifNowPay")
                            .setOptions(listOf(1, 2))
                            .setOptionToString {
                                if (it == 1) {
                                    "已支付"
                                } else {
                                    "未支付"
                                }
                            }
                            .valueChange {
                                // Renames the date field only, keeping its value. A paid status
                                // labels it as the actual payment time, otherwise as a scheduled
                                // time.
                                val payTimeElement = form.getElementByTag("payDate") as? DatePickerElement
                                if (payTimeElement != null && it.value != null) {
                                    val title = if (it.value != null && it.value == 1) {
                                        "实际支付时间"
                                    } else {
                                        "预约支付时间"
                                    }
                                    payTimeElement.setTitle(title)

                                    payTimeElement.reload()
                                }
                            }
                            .setValue(1)
                            .setTitle("结算时间")
            )

            list.add(
                    DatePickerElement.createInstance("payDate")
                            .setValue(Date())
                            .setValueToServer {
                                // Serialised with the format helper as "yyyy-MM-dd HH:mm:ss". A
                                // null date sends null under the "payDate" tag.
                                hashMapOf(
                                        it.tag to it.value?.format("yyyy-MM-dd HH:mm:ss")
                                )
                            }
                            .setTitle("实际支付时间")
            )

            // Keeps only receipt types marked shown with type 0. A missing preference or receType
            // gives an empty list, so the picker then has no options and no value.
            val receList = UserManager.getInstance().preference?.receType?.let { receType ->
                receType.billReceTypeList.filter { it.isShow && it.type == 0 }
            } ?: emptyList()
            list.add(
                    PickerElement.createInstance<PreferencesResponse.ReceTypeListBean>("receType")
                            .setOptions(receList)
                            .setOptionToString {
                                it.name
                            }
                            .setTitle("支付方式")
                            .setValueToServer { hashMapOf(it.tag to it.value?.ID) }
                            .setValue(receList.firstOrNull())
            )

            // Starts with the user's default employee. The initial lock repeats the hasPay
            // listener's rule for the first default option, so the two must change together.
            list.add(
                    EmployeeElement("applyUserId")
                            .setValue(UserManager.getInstance().defaultEmployee)
                            .setNoValueDisplayText("请选择")
                            .setValueToServer { hashMapOf(it.tag to it.value?.employeeId) }
                            .setTitle("经办人")
                            .disable(when (defaultValue.firstOrNull()?.id) {
                                1 -> {
                                    UserManager.getInstance().preference?.comm?.incomePerLock == 1
                                }
                                2 -> {
                                    UserManager.getInstance().preference?.comm?.outcomePerLock == 1
                                }
                                else -> false
                            })
            )

            list.add(
                    ImageSelectorElement("proofImages")
                            .setTitle("凭证")
            )

            // This heading and the fields up to the bank picker carry the same hidden condition,
            // so the whole account-info block appears and disappears together.
            list.add(
                    TxtElement.lightTitle("账户信息")
                            .hidePayInfo()
            )

            list.add(
                    EditElement.eText("payee")
                            .setHint("选填")
                            .setTitle("收款人")
                            .hidePayInfo()
            )

            list.add(
                    EditElement.eText("accountNo")
                            .setHint("选填")
                            .setTitle("收款帐号")
                            .hidePayInfo()
            )

            // The picker defaults to the first stored bank, or to no value when the BankData
            // table is empty.
            val bankList = LitePal.findAll(BankData::class.java)

            // The options come from the local BankData table, and the server receives the bank's
            // bankId rather than the object.
            list.add(
                    PickerElement.createInstance<BankData>("bankId")
                            .setOptions(bankList)
                            .setOptionToString {
                                it.name
                            }
                            .setValueToServer { hashMapOf(it.tag to it.value?.bankId) }
                            .setValue(bankList.firstOrNull())
                            .setTitle("收款账户")
                            .hidePayInfo()
            )

            list.add(DividerElement.gap())

            list.add(
                    TextAreaElement.createInstance("description")
                            .setHint("选填")
                            .setTitle("备注")
            )

            // Installing the list last means that every tag lookup in the callbacks above resolves
            // against these elements once events start firing.
            form.replaceElements(list)
        }

        /**
         * Returns the income/expense options the user is permitted for one category, each guarded
         * by its own permission pair. An id not listed here returns an empty list, which create
         * then leaves out.
         */
        private fun getRadioType(billType: Int): List<RadioModel> {
            val accountType = ArrayList<RadioModel>()
            when (billType) {
                10 -> {
                    val ableIn = UserManager.getInstance().hasPermission("JBILLH_I")
                    val ableOut = UserManager.getInstance().hasPermission("JBILLH_O")
                    dealTypes(accountType, ableIn, ableOut)
                }
                1 -> {
                    val ableIn = UserManager.getInstance().hasPermission("JBILLFM_I")
                    val ableOut = UserManager.getInstance().hasPermission("JBILLFM_O")
                    dealTypes(accountType, ableIn, ableOut)
                }
                5 -> {
                    val ableIn = UserManager.getInstance().hasPermission("JBILLFL_I")
                    val ableOut = UserManager.getInstance().hasPermission("JBILLFL_O")
                    dealTypes(accountType, ableIn, ableOut)
                }
                99 -> {
                    val ableIn = UserManager.getInstance().hasPermission("JBILLO_I")
                    val ableOut = UserManager.getInstance().hasPermission("JBILLO_O")
                    dealTypes(accountType, ableIn, ableOut)
                }
            }
            return accountType
        }

        /**
         * Appends 1 (income) and 2 (expense) in that fixed order when permitted, then checks the
         * first one added. With neither permission the list stays empty.
         */
        private fun dealTypes(accountType: MutableList<RadioModel>, ableIn: Boolean, ableOut: Boolean) {
            if (ableIn) {
                accountType.add(RadioModel(1, "收入", false))
            }
            if (ableOut) {
                accountType.add(RadioModel(2, "支出", false))
            }
            if (accountType.isNotEmpty()) {
                accountType[0].checked = true
            }
        }

        // Shown only when settlement is "1" (paid now)
        private fun Element<*>.hidePayInfo(): Element<*> {
            // Re-checked whenever "ifNowPay" changes. A missing element or a null value counts as
            // not 1, so the element is hidden.
            hidden(Condition {
                val ifNowPay = it.getElementByTag("ifNowPay") as? PickerElement<*>
                (ifNowPay?.value as Int?) != 1
            }, "ifNowPay")
            // Returns the receiver so the call can end a builder chain before list.add.
            return this
        }
    }
}
