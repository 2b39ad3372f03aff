/*
 * Builds the option lists, defaults and flags for a contract form from the current user's
 * preferences, fetched once from UserManager when an instance is created. Most list methods read
 * the config block picked by getConfigs, which switches on the shared companion flag isOwner, so
 * set that flag before calling them. getCycleOptions and getAdvanceOptions also record the entries
 * marked isHobby into the companion fields defCycle and defAdvance. Read those fields only after
 * the matching option method has run. The get* and is* functions recompute their results on every
 * call, including through the property aliases near the end.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.service.entity.response.PreferencesResponse

class ContractPrefs {

    private val prefs = UserManager.getInstance().preference

    /**
     * Evaluated once at construction, so the flag reflects the preferences as they were at that
     * moment. It is false when prefs or comm is null.
     */
    private val isSealOn = prefs?.comm?.bestSign == 1

    fun isSealOn() = isSealOn

    /**
     * Picks flContract when the companion isOwner is true, otherwise fmContract. A null result
     * makes every caller fall back to its empty or default output.
     */
    private fun getConfigs(): PreferencesResponse.ContractBean? {
        if (isOwner) {
            return prefs?.flContract
        }
        return prefs?.fmContract
    }

    /**
     * 账单周期
     */
    fun getCycleOptions(hasChannel: Boolean): ArrayList<PreferencesResponse.CycleListBean> {
        val subs = ArrayList<PreferencesResponse.CycleListBean>()
        // Hidden entries are skipped, but an isHobby entry still becomes defCycle. defCycle keeps
        // its previous value if no entry is marked.
        getConfigs()?.cycleList?.run {
            this.forEach {
                if (it.isShow) {
                    // With a channel, only ids below 13 pass. This drops, for example, 13 and 14,
                    // which getCycleName labels "随租金付" and "一次付清".
                    if (!hasChannel || (hasChannel && it.id < 13)) subs.add(it)
                }
                if (it.isHobby) {
                    defCycle = it
                }
            }
        }
        return subs
    }

    fun findPayCycle(cycleId: Int): PreferencesResponse.CycleListBean? {
        return getConfigs()?.cycleList?.run {
            find { cycleId == it.id }
        }
    }

    /**
     * 账单提前生成
     */
    fun getAdvanceOptions(): List<PreferencesResponse.AdvanceListBean> {
        val subs = ArrayList<PreferencesResponse.AdvanceListBean>()
        // Same pattern as getCycleOptions: visible entries are returned, and the isHobby entry is
        // stored in defAdvance even when hidden.
        getConfigs()?.advanceList?.run {
            forEach {
                if (it.isShow) {
                    subs.add(it)
                }
                if (it.isHobby) {
                    defAdvance = it
                }
            }
        }
        return subs
    }

    fun findAdvanceType(advanceType: Int): PreferencesResponse.AdvanceListBean? {
        return getConfigs()?.advanceList?.run {
            find { advanceType == it.id }
        }
    }

    fun getDefaultFees(): ArrayList<CostItem> {
        val subs = ArrayList<CostItem>()
        // Deposits named "常规押金" are left out here because getNormalDeposit returns that one
        // separately. Entries with a null name are dropped too.
        getConfigs()?.hobbyDepositList?.run {
            forEach {
                var name = it.name
                if (name != null && name != "常规押金") {
                    subs.add(CostItem(it.feeType, name, it.fee))
                }
            }
        }
        // 固定周期
        getConfigs()?.hobbyFeeList?.run {
            forEach {
                // A feeCycle of 99 is stored as 14. That way, for example, 99 yields cycle 14 and
                // the label "一次付清".
                val cycle = if (it.feeCycle == 99) 14 else it.feeCycle
                subs.add(
                    CostItem(
                        it.feeType,
                        it.name,
                        it.fee,
                        cycle,
                        getCycleName(cycle)
                    )
                )
            }
        }

        return subs
    }

    /**
     * Returns an empty string when prefs, billList or a matching id is missing.
     */
    fun findFeeName(billId: Int): String {
        return prefs?.billList?.run {
            find { billId == it.id }?.name
        } ?: ""
    }

    /**
     * 获取包含的费用
     */
    fun getContainFees(ids: List<Int>? = null): List<PreferencesResponse.HobbyBean> {
        // 合并并去重
        val containFees: ArrayList<PreferencesResponse.HobbyBean> = arrayListOf()
        // Bill entries are added before rentFeeTypeList and forced visible. Since distinctBy keeps
        // the first item per id, a bill wins over a same-id rent fee type. For example, ids=[3]
        // with a hidden rent fee type 3 still yields bill 3.
        ids?.let {
            prefs?.billList?.forEach { bill ->
                if (ids.contains(bill.id)) {
                    containFees.add(
                        PreferencesResponse.HobbyBean().apply {
                            this.id = bill.id
                            name = bill.name
                            isShow = true
                        }
                    )
                }
            }
        }
        // Always reads fmContract, whatever isOwner is.
        prefs?.fmContract?.rentFeeTypeList?.let { containFees.addAll(it) }
        return containFees.distinctBy { it.id }.filter {
            it.isShow
        }
    }

    /**
     * 是否有包含费用
     */
    fun hasContainFee(): Boolean {
        // A null prefs or list counts as empty, so the result is false.
        return !prefs?.fmContract?.rentFeeTypeList?.filter {
            it.isShow
        }.isNullOrEmpty()
    }

    /**
     * 获取默认押金
     */
    fun getNormalDeposit(): PreferencesResponse.DepositListBean? {
        return getConfigs()?.depositList?.run {
            find { it.name == "常规押金" }
        }
    }

    /**
     * 价格是否锁定
     */
    fun lockPrice(): Boolean {
        // True only when discountPermission returns 4.
        return UserManager.getInstance().discountPermission() == 4
    }

    fun getDepositList(): List<PreferencesResponse.HobbyBean> {
        return prefs?.fmContract?.depositCycle?.filter { it.isShow } ?: arrayListOf()
    }

    /**
     * Only cycle ids 1, 2, 3, 6 and 12 map to a price field. Any other id, a null price, or a
     * disabled entry gives null.
     */
    fun getPrice(price: PriceResponse?, cycleId: Int?): Float? {
        return when (cycleId) {
            1 -> if (price?.monthRe?.enable == true) price.monthRe?.price else null
            2 -> if (price?.monthTRe?.enable == true) price.monthTRe?.price else null
            3 -> if (price?.quarterRe?.enable == true) price.quarterRe?.price else null
            6 -> if (price?.halfYearRe?.enable == true) price.halfYearRe?.price else null
            12 -> if (price?.yearRe?.enable == true) price.yearRe?.price else null
            else -> null
        }
    }

    /**
     * Unknown ids such as 7 return an empty string.
     */
    fun getCycleName(cycleId: Int): String {
        return when (cycleId) {
            1 -> "付1"
            2 -> "付2"
            3 -> "付3"
            4 -> "付4"
            5 -> "付5"
            6 -> "付6"
            12 -> "付12"
            13 -> "随租金付"
            14 -> "一次付清"
            else -> ""
        }
    }

    /**
     * 查看是否开启身份证照片必填
     * @return Boolean
     */
    fun isIdCardRequired(): Boolean {
        return prefs?.contractCheck?.idPhoto == 1
    }

    /**
     * 查看是否开启联系人必填
     */
    fun isPersonnalInfoRequired(): Boolean {
        return prefs?.contractCheck?.pcsInfo == 1
    }

    /**
     * 查看是否固定租期
     */
    fun isRentDurationLocked(): Boolean {
        return prefs?.contractCheck?.fmSpanFixed == 1
    }

    /**
     * When no visible span exists, the fixed list 1, 3, 6, 12 and 24 months is returned instead.
     */
    fun getRentDuration(): ArrayList<Pair<Int, String>> {
        val list = arrayListOf<Pair<Int, String>>()
        getConfigs()?.spanList?.run {
            forEach {
                if (it.isShow) {
                    list.add(Pair(it.id, it.name))
                }
            }
        }
        if (list.size == 0) {
            list.add(Pair(1, "1月"))
            list.add(Pair(3, "3月"))
            list.add(Pair(6, "6月"))
            list.add(Pair(12, "1年"))
            list.add(Pair(24, "2年"))
        }
        return list
    }

    /**
     * Reads flContract directly, regardless of isOwner. It falls back to spans of 36 to 96 months
     * when nothing is visible.
     */
    fun getOwnerRentDuration(): ArrayList<Pair<Int, String>> {
        val list = arrayListOf<Pair<Int, String>>()
        prefs?.flContract?.spanList?.filter {
            it.isShow
        }?.run {
            forEach {
                list.add(Pair(it.id, it.name))
            }
        }

        if (list.size == 0) {
            list.add(Pair(36, "3年"))
            list.add(Pair(48, "4年"))
            list.add(Pair(60, "5年"))
            list.add(Pair(72, "6年"))
            list.add(Pair(96, "8年"))
        }
        return list
    }

    /**
     * The JvmName overrides keep these getters' JVM names from clashing with the functions of the
     * same signature. Each read calls the function again, so reading advanceOptions also updates
     * defAdvance.
     */
    @get:JvmName("isIdCardRequiredValue") val isIdCardRequired get() = isIdCardRequired()
    @get:JvmName("defaultFeesValue") val defaultFees get() = getDefaultFees()
    @get:JvmName("advanceOptionsValue") val advanceOptions get() = getAdvanceOptions()
    @get:JvmName("depositListValue") val depositList get() = getDepositList()
    @get:JvmName("normalDepositValue") val normalDeposit get() = getNormalDeposit()
    @get:JvmName("rentDurationValue") val rentDuration get() = getRentDuration()
    @get:JvmName("ownerRentDurationValue") val ownerRentDuration get() = getOwnerRentDuration()
    @get:JvmName("rentDurationLockedValue") val isRentDurationLocked get() = isRentDurationLocked()

    companion object {

        // Static state shared by every instance. It decides which block getConfigs returns.
        var isOwner = false

        // Written only by getCycleOptions and read elsewhere as the preferred cycle.
        var defCycle: PreferencesResponse.CycleListBean? = null

        // Written only by getAdvanceOptions, including through the advanceOptions property.
        var defAdvance: PreferencesResponse.AdvanceListBean? = null

    }

}
