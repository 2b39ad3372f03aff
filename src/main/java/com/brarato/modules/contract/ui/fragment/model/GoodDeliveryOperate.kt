/*
 * Fills a contract form's room-item and prepaid living-cost fields, either from a server request
 * or from JSON array strings. getDefaultItems sends bizType, houseId, roomId and type to
 * GoodsDeliveryService.getRoomItems. In the response callback, type 1 routes the ContractResource
 * data into setRoomItemsValue under the key "roomItems"; any other type routes it into
 * setLivingCostValue under "preLivingCost". getRoomItems and getLivingCosts convert each JSON
 * element through its Server class. createRoomItemsElement and createLivingCostElement use those
 * results and append a push element labelled "查看" only when at least one entry was parsed.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.LogUtil
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PushElement
import com.brarato.service.api.GoodsDeliveryService
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.ContractResource
import io.reactivex.Observable
import org.json.JSONArray

class GoodDeliveryOperate {
    companion object {
        //set the default RoomItems for 合同
        internal fun setRoomItemsValue(contractResources: List<ContractResource>, form: Form) {
            // An empty list returns before form.setValue, so whatever the form already holds under
            // "roomItems" stays unchanged.
            if (contractResources.isEmpty()) return
            val roomItems = RoomItems()
            val roomItemMutableList: MutableList<RoomItem> = mutableListOf()
            for (contractResource in contractResources) {
                // Each resource goes through RoomItem.Server, so items from the request take the
                // same conversion path as items parsed by getRoomItems.
                roomItemMutableList.add(
                    RoomItem.Server(
                        contractResource.typeId,
                        contractResource.subTypeId,
                        contractResource.itemId,
                        contractResource.way,
                        contractResource.count,
                        contractResource.remark
                    ).serverToRoomItem()
                )
            }
            roomItems.roomItems = roomItemMutableList
            // The key "roomItems" matches the element key used in createRoomItemsElement and the
            // key RoomItems.toServer sends.
            form.setValue(mapOf("roomItems" to roomItems))
        }

        //set the default living cost value for 合同
        internal fun setLivingCostValue(contractResources: List<ContractResource>, form: Form) {
            // Same early return as for room items: an empty response leaves the existing
            // "preLivingCost" value in place.
            if (contractResources.isEmpty()) return
            val livingCosts = LivingCosts()
            val livingCostMutableList: MutableList<LivingCost> = mutableListOf()
            for (contractResource in contractResources) {
                // Only typeId, paymentMode and remark are taken from each resource; its other
                // fields do not reach the living-cost entry.
                livingCostMutableList.add(
                    LivingCost.Server(
                        contractResource.typeId,
                        contractResource.paymentMode,
                        contractResource.remark
                    ).serverToLivingCost()
                )
            }
            livingCosts.livingCosts = livingCostMutableList
            form.setValue(mapOf("preLivingCost" to livingCosts))
        }

        //change string to ArrayList<RoomItem>
        fun getRoomItems(roomItemsStr: String): ArrayList<RoomItem> {
            val gson = Gson()
            val returnData: ArrayList<RoomItem> = arrayListOf()
            try {
                // A malformed string or element throws into the catch below, and items added
                // before the failure stay in returnData. For example, an array of 3 entries whose
                // third entry fails returns a list of 2.
                val roomItems = JSONArray(roomItemsStr)
                for (i in 0 until roomItems.length()) {
                    val roomItem =
                        gson.fromJson(roomItems.get(i).toString(), RoomItem.Server::class.java)
                            .serverToRoomItem()
                    returnData.add(roomItem)
                }
                return returnData
            } catch (e: Exception) {
                LogUtil.w(e.toString())
            }
            return returnData
        }

        fun getDefaultItems(
            form: Form,
            type: Int,
            bizType: Int,
            houseId: Int,
            roomId: Int,
            lifecycleProvider: LifecycleProvider<*>
        ) {
            val param = hashMapOf<String, Any>()
            param["bizType"] = bizType
            param["houseId"] = houseId
            param["roomId"] = roomId
            param["type"] = type

            val request: Observable<CommonResponse<ContractResource>> =
                Net.rxRetrofit.create(GoodsDeliveryService::class.java).getRoomItems(param)
            // The form is written only inside this callback, and only when a response arrives.
            request.enqueue(lifecycleProvider) {
                // Only the value 1 selects room items; every other type value, whatever it is, is
                // treated as living costs.
                if (type == 1) {
                    setRoomItemsValue(it.data, form)
                } else {
                    setLivingCostValue(it.data, form)
                }
            }
        }

        //change string to ArrayList<LivingCost>
        fun getLivingCosts(livingCostStr: String): ArrayList<LivingCost> {
            val gson = Gson()
            val returnData: ArrayList<LivingCost> = arrayListOf()
            try {
                // Parsing mirrors getRoomItems, including the partial list it returns when a later
                // element fails.
                val livingCosts = JSONArray(livingCostStr)
                for (i in 0 until livingCosts.length()) {
                    val livingCost =
                        gson.fromJson(livingCosts.get(i).toString(), LivingCost.Server::class.java).serverToLivingCost()
                    returnData.add(livingCost)
                }
                return returnData
            } catch (e: Exception) {
                LogUtil.w(e.toString())
            }
            return returnData
        }

        fun createRoomItemsElement(
            roomItemsStr: String,
            elements: MutableList<Element<*>>,
            method: ((e: Element<RoomItems>) -> Unit)
        ) {
            val roomItems = RoomItems()
            val roomItemsData = getRoomItems(roomItemsStr)
            // An empty or unparseable string adds no element, so the list gets no "roomItems"
            // entry at all.
            if (roomItemsData.isNotEmpty()) {
                roomItems.roomItems = roomItemsData
                val roomItemsListElement =
                    PushElement.createElement<RoomItems>("roomItems")
                        .onClick {
                            // The click passes the element itself to method; its value is the
                            // RoomItems object set below.
                            method(
                                it
                            )
                        }
                        .setValue(roomItems)
                        .setTitle("房间物品")
                        .setDisplayValue {
                            "查看"
                        }
                elements.add(roomItemsListElement)
            }
        }

        fun createLivingCostElement(
            livingCostStr: String,
            elements: MutableList<Element<*>>,
            method: ((e: Element<LivingCosts>) -> Unit)
        ) {
            val livingCosts = LivingCosts()
            val livingCostsData = getLivingCosts(livingCostStr)
            // Works like createRoomItemsElement, but under the key "preLivingCost" with the title
            // "生活费用".
            if (livingCostsData.isNotEmpty()) {
                livingCosts.livingCosts = livingCostsData
                val livingCostsListElement =
                    PushElement.createElement<LivingCosts>("preLivingCost")
                        .onClick {
                            method(
                                it
                            )
                        }
                        .setValue(livingCosts)
                        .setDisplayValue {
                            "查看"
                        }
                        .setTitle("生活费用")
                elements.add(livingCostsListElement)
            }

        }

    }
}
