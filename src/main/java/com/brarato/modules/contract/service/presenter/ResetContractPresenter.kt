/*
 * Fills the edit form for an existing contract from a combined person-and-contract response.
 * createForm first hands the view a map of default values keyed by form element tag, built
 * synchronously from both records. It then starts two requests: one for the contract's images and
 * one for dates already taken in the rent period. Their callbacks look up form elements by the
 * tags "contractImages" and "RENT", so those elements must already be in the view's form when the
 * responses arrive. Deposit and fee conditions go to the view as raw strings.
 */
package com.brarato.modules.contract.service.presenter

import android.content.Context

import com.google.gson.Gson
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.LogUtil
import com.brarato.common.UserManager
import com.brarato.ext.toDate
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.utils.DateUtils
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract.service.presenter.view.ResetContractView
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract.ui.fragment.model.LivingCost
import com.brarato.modules.contract.ui.fragment.model.LivingCosts
import com.brarato.modules.contract.ui.fragment.model.MoreInfoValue
import com.brarato.modules.contract.ui.fragment.model.RoomItem
import com.brarato.modules.contract.ui.fragment.model.RoomItems
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.Image
import com.brarato.service.image.URLImage
import com.brarato.ui.form.ContractSpanFixedElement
import com.brarato.ui.form.ImageSelectorElement

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONArray
import org.litepal.LitePal

class ResetContractPresenter(var context: Context, private val resetContractView: ResetContractView, provider: LifecycleProvider<FragmentEvent>) : BasePresenter<ResetContractView>(provider) {

    /**
     * 创建并渲染表单
     */
    fun createForm(r: ContractInfoZipPersonResponse, isOwner: Boolean, isReset: Boolean) {
        val p = r.contractPersonResponse
        val c = r.contractInfoResponse
        resetContractView.setFormValue(getContractValueToMap(p, c, isOwner))

        getContractImages(r.contractInfoResponse.id)
        // An empty string and the literal "[]" both count as no conditions, so the view is not
        // called for them.
        if (EmptyUtils.isNotEmpty(c.depositCon) && !(c.depositCon == "[]")) resetContractView.setDepositCon(c.depositCon)
        if (EmptyUtils.isNotEmpty(c.feeCon) && !(c.feeCon == "[]")) resetContractView.setFeeCon(c.feeCon)

        // 获取租期内不可租的日期
        setDisableDates(c, isReset, isOwner)
    }

    /**
     * Optional entries (credentials, more info, bank, cycle, deposit, advance, receive type,
     * signer, sign time, room items, living costs) are added only when a source value exists or
     * matches. A missing key leaves the form element at its own default.
     */
    private fun getContractValueToMap(p: ContractPersonResponse, c: ContractInfoResponse, isOwner: Boolean): MutableMap<String, Any> {
        /**
         * 修改合同时默认值(人、日期、类型、金额与UI相关的属性)
         */
        val m: MutableMap<String, Any> = HashMap()
        /** 联系方式：手机号码 **/
        m["phone"] = p.mobilePhone
        /** 租约人：名字 **/
        m["firstName"] = p.firstName
        /** 性别 **/
        m["gender"] = p.gender

        /** 证件 **/
        val cr = CredentialValue(p)
        if (!cr.isNull()) {
            m["ELEMENT_CREDENTIALS"] = cr
        }

        /** 更多信息 **/
        val more = MoreInfoValue(p)
        if (!more.isNull()) {
            m["ELEMENT_MORE_INFORMATION"] = more
        }

        /** 收款人 */
        m["payee"] = p.payee

        /** 银行账号*/
        m["bankNo"] = p.bankNo

        /** 银行 */
        if (EmptyUtils.isNotEmpty(p.bankId)) {
            // The bank comes from the local LitePal table. Only the first row matching bankId is
            // used, and the key is left out when no row matches.
            val list: List<BankData> = LitePal.where("bankId = ?", p.bankId.toString()).find(BankData::class.java)
            if ((list?.isNotEmpty() == true)) {
                m["bankId"] = list[0]
            }
        }
        /** 租期 **/
        m["RENT"] = DoubleDate(c.rentStart.toDate(), c.rentEnd?.toDate())
        /** 租期类型 **/
        m["rentType"] = c.rentType
        /** 缴费周期 **/
        UserManager.cycleList(isOwner).asSequence().filter { it.ID == c.cycleTime }.elementAtOrNull(0)?.let {
            // The first cycle option whose ID equals cycleTime is paired with depositType as one
            // left/right value. If no option matches, "paymentCycle" is not set.
            m["paymentCycle"] = DoubleValue.fromLR(it, c.depositType)
        }
        /** 租金 */
        m["price"] = c.price
        /** 付款条件-付款金额 押 */
        val depositCon = c.depositCon
        if (EmptyUtils.isNotEmpty(depositCon) && !(depositCon == "[]")) {
            // The deposit amount is read from the parsed deposit conditions and stored as a Float
            // only when a price is present.
            val dItem = DepositFeeConOperate.getDepositsFromCon(depositCon, isOwner)
            if (dItem?.price != null) {
                m["DEPOSIT_NORMAL"] = dItem.price!!.toFloat()
            }
        }
        /** 提前期 */
        UserManager.advanceList(true).asSequence().filter { it.ID == c.advanceType }.elementAtOrNull(0)?.let {
            // The advance option matched by advanceType is paired with the advance amount.
            m["advanceType"] = DoubleValue.fromLR(it, c.advance)
        }
        /** 付款条件-周期 */
        m["paidType"] = c.paidType
        // When paidType is 3, "paid" is not put in the map.
        if (c.paidType != 3) {
            m["paid"] = c.paid
        }
        /** 收款类型 */
        UserManager.receTypeList(isOwner).asSequence().filter { it.ID == c.receType }.elementAtOrNull(0)?.let {
            m["receType"] = it
        }
        /** 签约人 */
        UserManager.getInstance().employees.asSequence().filter { it.employeeId == c.sginUserId }.elementAtOrNull(0)?.run {
            m["sginUserId"] = this
        }
        /** 签约时间 actSginTime */
        if (c.actSginTime.isNotEmpty()) {
            // The sign time string is non-empty here, and the parsed date is force-unwrapped, so
            // toDate must return a value for it.
            m["actSginTime"] = c.actSginTime.toDate()!!
        }
        /** 标签 */
        m["tagId"] = c.tagId
        /** 合同编号 */
        m["contractNum"] = c.contractNum
        /** 备注 */
        m["remark"] = c.remark
        /** 房间物件 */
        val roomItems = c.roomItems
        if (EmptyUtils.isNotEmpty(roomItems) && roomItems != "[]") {
            val r = RoomItems()
            val list: MutableList<RoomItem> = ArrayList()
            // Each array element is turned back into JSON text, parsed by Gson into the server
            // shape and then converted. On any exception the loop stops and the error is logged,
            // but the items parsed so far are still stored. For example, if element 3 fails,
            // elements 1 and 2 stay.
            try {
                val jsonArray = JSONArray(roomItems)
                for (i in 0 until jsonArray.length()) {
                    val server: RoomItem.Server = Gson().fromJson(jsonArray.get(i).toString(), RoomItem.Server::class.java)
                    list.add(server.serverToRoomItem())
                }
            } catch (e: Exception) {
                LogUtil.e("wsl", e.toString())
            }
            r.roomItems = list
            m["roomItems"] = r
        }
        /** 预收生活费 */
        val livingCost = c.livingCost
        if (EmptyUtils.isNotEmpty(livingCost) && livingCost != "[]") {
            val l = LivingCosts()
            val list: MutableList<LivingCost> = ArrayList()
            // This follows the same parse pattern as room items. A failure keeps the living costs
            // converted before it and stores them under "preLivingCost".
            try {
                val jsonArray = JSONArray(livingCost)
                for (i in 0 until jsonArray.length()) {
                    val server: LivingCost.Server = Gson().fromJson(jsonArray.get(i).toString(), LivingCost.Server::class.java)
                    list.add(server.serverToLivingCost())
                }
            } catch (e: Exception) {
                LogUtil.e("wsl", e.toString())
            }
            l.livingCosts = list
            m["preLivingCost"] = l
        }
        return m
    }

    /**
     * 请求合同图片
     */
    private fun getContractImages(id: Int) {
        // The request body carries contractId and a fixed bizStatus of 1.
        val m: MutableMap<String, Any> = HashMap()
        m["contractId"] = id
        m["bizStatus"] = 1
        val observable = Net.rxRetrofit
                .create(ContractService::class.java)
                .contractImages(m)
                .map { it.data }
        enqueue(observable, provider, false) { data -> getContractImagesSucceed(data) }
    }

    private fun getContractImagesSucceed(data: List<Image>) {
        // Each Image becomes a URLImage from its name, file name and extension. If the form or the
        // "contractImages" element is absent, or the element is of another type, nothing is set.
        val list = data.map { URLImage(it.name, it.fileName, it.extName) }
        (resetContractView.fragmentForm?.getElementByTag("contractImages") as? ImageSelectorElement)?.value = list
    }

    /**
     * 获取租期内不可租的日期
     */
    private fun setDisableDates(c: ContractInfoResponse, isReset: Boolean, isOwner: Boolean) {
        val m = HashMap<String, Any?>()
        m["bizType"] = c.bizType
        m["billType"] = c.billType
        // Only in reset mode is contractId sent along with bizType and billType.
        if (isReset) {
            m["contractId"] = c.id
        }
        // The path id is chosen as follows. When billType is 5, bizType 1 or 2 gives houseId,
        // bizType 3 gives buildingId, and anything else gives 0. For other bill types, bizType 1
        // and 3 give houseId, 2 gives roomId, and others give 0. For example, billType 2 with
        // bizType 2 sends roomId.
        val id: Int = when {
            c.billType == 5 -> {
                if (c.bizType == 1 || c.bizType == 2) {
                    c.houseId
                } else if (c.bizType == 3) {
                    c.buildingId
                } else {
                    0
                }
            }
            c.bizType == 1 -> {
                c.houseId
            }
            c.bizType == 2 -> {
                c.roomId
            }
            c.bizType == 3 -> {
                c.houseId
            }

            else -> 0
        }
        enqueue(Net.rxRetrofit.create(ContractService::class.java).shieldDates(id, m), provider, false) { response ->
            getDatesSucceed(response, isOwner)
        }
    }

    private fun getDatesSucceed(response: CommonResponse<ShieldDatesResponse>, isOwner: Boolean) {
        val list: List<ShieldDatesResponse>? = response.data
        // Every returned start/end range is expanded into Calendar days and added to a list.
        // Overlapping ranges therefore add the same day more than once. A null or empty response
        // leaves the list empty.
        val dateSet = mutableListOf<Calendar>()
        if (list?.isNotEmpty() == true) {
            list.forEach {
                val (start, end) = it
                dateSet.addAll(DateUtils.dateRangeToCalendars(start, end))
            }
        }

        val fragmentForm = resetContractView.fragmentForm
        /** 开启固定租期  */
        val openContractFixed = UserManager.getInstance().isOpenContractFixed(isOwner)
        // The fixed rent period setting, read for owner or non-owner, decides which element type
        // the "RENT" tag holds. A cast that does not match skips setting the disabled days.
        if (openContractFixed) {
            (fragmentForm.getElementByTag("RENT") as? ContractSpanFixedElement)?.disableCalendars = dateSet.toTypedArray()
        } else {
            (fragmentForm.getElementByTag("RENT") as? DoubleDatePickerElement2)?.setDisableCalendars(dateSet.toTypedArray())
        }
    }

}
