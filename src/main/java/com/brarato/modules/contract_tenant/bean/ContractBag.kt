/*
 * Holds the data for one tenant contract flow: ids and text read from Intent extras, plus data
 * fetched from ContractApi. Callers should run load() before they read the nullable fields. load()
 * fills company, channels, disableDates, fish/fishTip, contract and price one after another.
 * getTitle and getNextText pick screen text from the action code alone.
 */
package com.brarato.modules.contract_tenant.bean

import android.content.Intent
import android.graphics.Color
import com.brarato.base.net.Net
import com.brarato.common.UserManager
import com.brarato.ext.colour
import com.brarato.ext.getBold
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.RichText
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CompanyInfoResponse
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Description:合同信息流转结构体
 */
class ContractBag(data: Intent) : Serializable {
    /**
     * Each numeric extra falls back to 0 when it is missing. action is matched against 0, 1, 2, 4
     * and 5 below.
     */
    val action = data.getInt("action", 0)               // 租客服务动作
    val bizType = data.getInt("bizType", 0)             // 业务类型
    val houseId = data.getInt("houseId", 0)             // 房源id
    val roomId = data.getInt("roomId", 0)               // 房间id
    val buildingId = data.getInt("buildingId", 0)       // 楼栋id
    val addressFull = data.getString("addressFull")     // 地址
    val fullName = data.getString("fullName")           // 租客名
    val mobilePhone = data.getString("mobilePhone")     // 手机号
    val binding = data.getInt("binding", 0)             // 是否绑定租客
    val contractId = data.getInt("contractId", 0)       // 合同id
    val modifyFlag = data.getInt("modifyFlag", 0)       // 编辑动作标识
    val bookingId = data.getInt("bookingId", 0)         // 预定id

    var fishTip: CharSequence? = null                   // 闲鱼标签提示文案
    var contract: ContractParam? = null                 // 合同信息
    /**
     * Starts as an empty PriceResponse so it is never null before load() replaces it.
     */
    var price: PriceResponse = PriceResponse()                    // 租金/定金信息
    var channels: List<ChannelResponse>? = null         // 渠道列表
    var company: CompanyInfoResponse? = null             // 公司信息
    var fish: FishCnt? = null                           // 闲鱼信息
    /**
     * Stays empty until load(), and also stays empty when the response data is null.
     */
    var disableDates: List<ShieldDatesResponse> = listOf() //禁用日期列表

    /**
     * 获取标题
     */
    fun getTitle(hasNext: Boolean): String {
        // Action 1 is reset, 2 is renew and 4 is modify. Every other value, including 0 and 5,
        // shows registration. For example, action 2 with hasNext true gives "续租合同(1/2)".
        val head = when (action) {
            1 -> {
                "重置合同"
            }
            2 -> {
                "续租合同"
            }
            4 -> {
                "修改合同"
            }
            else -> {
                "租客登记"
            }
        }
        return if (hasNext) "$head(1/2)" else head
    }

    /**
     * 获取下一步文本
     */
    fun getNextText(hasNext: Boolean): String {
        // With hasNext true, the text is the bill step no matter what the action is. The action
        // only matters on the final step.
        return if (hasNext) "下一步:账单" else when (action) {
            1 -> {
                "确认重置"
            }
            2 -> {
                "确认续租"
            }
            4 -> {
                "确认修改"
            }
            else -> {
                "创建合同"
            }
        }
    }

    /**
     * 加载额外的数据,包括租金/定金信息,渠道信息,闲鱼信息
     */
    suspend fun load() {
        // The calls run one at a time. If any call throws, the rest of load() is skipped, and the
        // later fields keep their earlier values.
        val contractApi: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
        //加载公司信息
        company = contractApi.getCompanyInfo()
        //加载渠道列表
        getChannels(houseId, roomId)
        //加载禁用日期列表
        getDisableRange(contractId, bizType, houseId, roomId)
        //加载闲鱼标签
        if (action == 0) {
            getXianYuTip()
        }
        //加载旧的合同信息
        if (contractId != 0) {
            getOldContract()
        }
        // This runs after getOldContract. For action 5 with a non-zero contractId, the booking
        // data overwrites the contract loaded by id.
        if (action == 5) {
            //加载预定信息
            getBookingInfo()
        }
        // The price is fetched last, so it is only replaced if every earlier call succeeds.
        price = contractApi.getRentPrice(houseId, roomId)
    }


    private suspend fun getOldContract() {
        val contractApi: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
        contract = contractApi.getContractInfo(contractId)

        // Each room item gets a display name from the nested settings tree. The item list is
        // changed in place.
        withContext(Dispatchers.IO) {
            contract?.contract?.roomItems?.forEach { item ->
                item.iname = findItemName(item)
            }
        }
    }

    private suspend fun getBookingInfo() {
        val contractApi: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
        val bookingRes = contractApi.getBookingInfo(bookingId = bookingId)
        contract = bookingRes.convertToContractParams()
    }


    /**
     * A match needs all three ids at their own level: typeId at level 1, subTypeId at level 2 and
     * itemId at level 3. The first match wins, and an empty string is returned when there is no
     * match.
     */
    private fun findItemName(item: RoomItem): String {
        val itemList = UserManager.getInstance().settingItems

        for (level1 in itemList) {
            for (level2 in level1.chList) {
                for (level3 in level2.chList) {
                    if (item.typeId == level1.id && item.subTypeId == level2.id && item.itemId == level3.id) {
                        return level3.name
                    }
                }
            }
        }
        return ""
    }

    private suspend fun getChannels(houseId: Int, roomId: Int) {
        val contractApi: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
        // Null data leaves channels null. Only channels with onlineFlag 1 are kept, and the
        // matching channel's title is changed on the same object.
        channels = contractApi.getOnlineChannels(houseId, roomId).data
            ?.filter { it.onlineFlag == 1 }
            ?.map {
                //渠道类型为0且名称为"新签电子合同",其渠道显示为"常规"
                if (it.channelType == 0 && it.channelName == "新签电子合同") {
                    it.title = "常规"
                }
                it
            }
    }

    private suspend fun getXianYuTip() {
        val contractApi: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
        val cnt = contractApi.getFishOrderCount()

        // specialCityFlag is checked first, so it wins even when effectiveDays is 0. For example,
        // effectiveDays 5 gives the remaining-days text with a bold, coloured "5" in the middle.
        fishTip = when {
            cnt.specialCityFlag == 1 -> "闲鱼在线签约越多，展示越靠前"
            cnt.effectiveDays == 0 -> {
                RichText(
                    "\"在线签约\"流量标签",
                    "已过期".colour(Color.parseColor("#FEDA45")).getBold(),
                    "，点击申请 →"
                )
            }
            else -> RichText(
                "\"在线签约\"流量标签还有",
                cnt.effectiveDays.toString().colour(Color.parseColor("#FEDA45")).getBold(),
                "天权益，查看详情规则 →"
            )
        }

        fish = cnt
    }

    private suspend fun getDisableRange(contractId: Int, bizType: Int, houseId: Int, roomId: Int) {
        val params = hashMapOf<String, Any>(
            "bizType" to bizType,
            "billType" to 1
        )
        // The contractId parameter is sent only for the reset action 1.
        if (action == 1) {
            params["contractId"] = contractId
        }
        // bizType 2 queries by roomId; every other bizType queries by houseId.
        val id = if (bizType == 2) roomId else houseId
        val contractApi: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
        disableDates = contractApi.shieldDates(id, params = params).data ?: listOf()
    }
}
