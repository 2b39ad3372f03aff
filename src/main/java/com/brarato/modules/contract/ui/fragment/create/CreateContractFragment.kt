/*
 * Builds the contract-creation form for a house passed in through the fragment arguments. A tenant
 * create or book-to-create first fetches rent price and online channels in a coroutine, then
 * builds the form with whatever arrived; every other case builds at once with nulls. After
 * building, fillForm applies saved values from data, adds default deposit and fee rules on plain
 * create, loads default delivered items, and asks for shielded dates, which are disabled on the
 * RENT element. super.createForm runs only after the form is built and filled.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle

import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.utils.DateUtils
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract.ui.fragment.model.GoodDeliveryOperate
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.ui.form.ContractSpanFixedElement
import com.brarato.ui.form.create.CreateContractForm
import com.brarato.ui.form.create.DataBag

import java.util.Calendar

import kotlinx.coroutines.launch

/**
 * 新增合同
 */
class CreateContractFragment : ContractFragment() {
    companion object {
        fun newInstance(bundle: Bundle?): CreateContractFragment {
            return CreateContractFragment().also { it.arguments = bundle }
        }
    }

    //从参数传过来的房源信息
    private val searchHouseResponse: SearchHouseResponse? by lazy {
        // Null when the argument is absent or of another type; newForm then passes 0 for house,
        // room and bizType, and fillForm skips item and date loading.
        arguments?.getSerializable("searchHouse") as? SearchHouseResponse
    }

    private fun setDisableDates(r: SearchHouseResponse) {
        val map = hashMapOf<String, Any?>()
        map["bizType"] = r.bizType
        map["billType"] = if (isOwner) 5 else 1
        map["contractId"] = r.contractId
        // Owner queries by houseId for bizType 1 or 2 and by buildingId for 3; tenant by houseId
        // for 1 and 3 and by roomId for 2; any other bizType sends 0. For example, a tenant with
        // bizType 2 queries by roomId.
        val id = when {
            isOwner -> {
                when (r.bizType) {
                    1, 2 -> r.houseId
                    3 -> r.buildingId
                    else -> 0
                }
            }
            else -> {
                when (r.bizType) {
                    1 -> r.houseId
                    2 -> r.roomId
                    3 -> r.houseId
                    else -> 0
                }
            }
        }
        Net.rxRetrofit.create(ContractService::class.java).shieldDates(id, map).enqueue(this, false) {
            getDatesSucceed(it)
        }
    }

    private fun getDatesSucceed(response: CommonResponse<ShieldDatesResponse>) {
        val list: MutableList<Calendar> = mutableListOf()
        // Each returned range is converted and appended; null or empty data gives an empty array,
        // which still replaces the element's disabled calendars.
        response.data?.takeIf { it.isNotEmpty() }?.forEach {
            list.addAll(DateUtils.dateRangeToCalendars(it.startDate, it.endDate))
        }
        // The RENT element's type follows the fixed-contract setting; the safe casts mean a
        // missing or differently typed element is skipped without error.
        if (UserManager.getInstance().isOpenContractFixed(isOwner)) {
            val rentE = form.getElementByTag("RENT") as? ContractSpanFixedElement
            rentE?.disableCalendars = list.toTypedArray()
        } else {
            val rentE = form.getElementByTag("RENT") as? DoubleDatePickerElement2
            rentE?.setDisableCalendars(list.toTypedArray())
        }
    }


    override fun createForm() {
        // Only tenant create and book-to-create need the network data before building.
        if (!isOwner && (contractActionEnum == ContractActionEnum.ACTION_CREATE || contractActionEnum == ContractActionEnum.ACTION_BOOK_TO_CREATE)) {
            loadData()
        } else {
            newForm(null,null)
        }
    }

    private fun loadData() {
        // With no house argument neither request nor newForm runs, so the form is not built on
        // this path.
        searchHouseResponse?.let {
            val houseId = it.houseId
            val roomId = it.roomId
            var rentPriceResponse: RentPriceResponse? = null
            var channelResponse: CommonResponse<ChannelResponse>? = null
            // The requests run one after the other; if the first throws, the second is not made
            // and both results passed on may be null.
            launch {
                rentPriceResponse = Net.jsonRetrofit.create(HouseService::class.java)
                    .getRentPrice(houseId, roomId)
                channelResponse = Net.jsonRetrofit.create(ContractApi::class.java)
                    .getOnlineChannels(houseId, roomId)
            }.invokeOnCompletion {
                // 请求失败时也用已取得的数据建表单
                newForm(rentPriceResponse, channelResponse?.data)
            }
        }
    }

    private fun newForm(it: RentPriceResponse?,channel:List<ChannelResponse>?) {
        CreateContractForm.create(
            DataBag(
                searchHouseResponse?.houseId ?: 0,
                searchHouseResponse?.roomId ?: 0,
                searchHouseResponse?.bizType ?: 0,
                form,
                this,
                contractActionEnum,
                it,
                channel
            )
        )
        // Values and defaults are applied before super.createForm.
        fillForm()
        super.createForm()
    }

    private fun fillForm() {
        val value = data.getSerializable("value")
        // The map is used only if every key is a String and every value is non-null; otherwise the
        // failing cast is printed and no saved values are set.
        val source = if (value != null && value is Map<*, *>) {
            kotlin.runCatching {
                value.map { pair ->
                    Pair(pair.key as String, pair.value as Any)
                }.toMap()
            }.onFailure(Throwable::printStackTrace).getOrNull()
        } else null

        source?.let {
            setValue(it)
        }

        // Default deposit and fee settlement rules are added only on plain create, not when
        // converting a booking.
        if (contractActionEnum == ContractActionEnum.ACTION_CREATE) {
            //押金规则
            DepositFeeConOperate.createDefaultDeposit(isOwner(), form)
            //费用结算规则
            DepositFeeConOperate.createDefaultFeeCon(isOwner(), form)
        }
        // Default items are requested twice, once with 1 and once with 2 as the second argument,
        // for the same house and room.
        searchHouseResponse?.let {
            //物品交付
            GoodDeliveryOperate.getDefaultItems(
                form,
                1,
                it.bizType,
                it.houseId,
                it.roomId,
                this
            )

            GoodDeliveryOperate.getDefaultItems(
                form,
                2,
                it.bizType,
                it.houseId,
                it.roomId,
                this
            )
            //禁用日期
            setDisableDates(it)
        }
    }

}
