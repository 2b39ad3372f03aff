/*
 * Serves the promotion routes from the in-memory seed data. Reads return slices of data.promotion
 * or of the house rows, and writes change the per-unit record from HouseEndpoints.unit:
 * activityType, a channels object keyed by channel number, and commission. tag puts each row in a
 * channel tab: 3 unless completed gives 15, otherwise 1 when that channel's state is 1, otherwise
 * 2. channel-count counts those tags and channelRows filters by them, so listing, which writes 1,
 * moves a unit to tab 1, and delisting, which writes 3, leaves a complete unit in tab 2. Enrolling
 * with activityType 0 takes a unit off the offer.
 */
package com.brarato.server

import com.google.gson.JsonObject

/**
 * Promotion: the Xianyu special offer (detail, houses to enrol, discounts, enrolment), the
 * channels a company lists its houses on, each channel's listing by tab with list/delist and
 * commission, and the store card (PromotionApi, PromotionOnlineOfflineApi).
 */
internal object PromotionEndpoints {

    /** promotionTag: 1 listed on the channel, 2 complete but not listed, 3 incomplete. */
    private fun tag(data: JsonObject, row: Map<String, Any?>, channel: Int): Int {
        val houseId = row["houseId"] as Int
        val roomId = row["roomId"] as Int
        return when {
            HouseEndpoints.completed(data, houseId, roomId) != 15 -> 3
            HouseEndpoints.channelState(HouseEndpoints.unit(data, houseId, roomId), channel) == 1 -> 1
            else -> 2
        }
    }

    fun register(server: StubServer) = with(Endpoints) {
        val data = server.data
        val promotion = data.getAsJsonObject("promotion")
        fun discount(id: Int?) = promotion.objects("discounts").firstOrNull { it.int("discountId") == id }

        server.route("GET", "promotions/idlefish-activity") { call ->
            call.user()
            promotion.getAsJsonObject("activity")
        }
        server.route("GET", "promotions/idlefish-discounts") { call ->
            call.user()
            promotion.getAsJsonArray("discounts")
        }
        server.route("GET", "promotions/idlefish-vacancy-houses") { call ->
            call.user()
            val all = houseRows(data).filter { it["houseStatus"] == 1 }.map { row ->
                val type = HouseEndpoints.unit(data, row["houseId"] as Int, row["roomId"] as Int).int("activityType") ?: 0
                row + mapOf("activityStr" to discount(type)?.str("discountDes"), "activityType" to type)
            }
            val enrolled = all.filter { it["activityType"] != 0 }
            val shown = (if (call.int("activityStatus") == 2) enrolled else all.filter { it["activityType"] == 0 })
                .filter { matches(it, call, withStatus = false) }.sortedWith(order(call))
            page(call, shown) + mapOf("attendNum" to enrolled.size, "attendTotal" to all.size)
        }
        server.route("POST", "promotions/idlefish-enroll") { call ->
            call.user()
            val type = call.json.int("activityType") ?: 0
            if (type != 0 && discount(type) == null) throw ApiError(400, "PROMO-1001", "活动类型不存在")
            val list = call.json.getAsJsonArray("houseRoomsList")?.map { it.asJsonObject }.orEmpty()
            if (list.isEmpty()) throw ApiError(400, "PROMO-1002", "请选择房源")
            list.forEach { HouseEndpoints.unit(data, it.int("houseId") ?: 0, it.int("roomId") ?: 0).addProperty("activityType", type) }
            emptyMap<String, Any>()
        }
        server.route("POST", "promotions/share-store") { call ->
            val e = data.employee(call.user())
            val agentType = if (call.json.int("storeType") == 1) 1 else 2
            mapOf("data" to mapOf("agentType" to agentType, "agentId" to if (agentType == 1) data.getAsJsonObject("company").int("id") else e.int("employeeId"),
                "flatName" to data.getAsJsonObject("company").str("flatName"), "firstName" to e.str("firstName"), "shareImgUrl" to ""))
        }
        server.route("GET", "promotions/channels") { call ->
            call.user()
            promotion.objects("channels").filter { call.int("status") == null || it.int("status") == call.int("status") }
        }
        server.route("GET", "promotions/channel-count") { call ->
            call.user()
            val channel = call.int("channelType") ?: 0
            val tags = houseRows(data).map { tag(data, it, channel) }
            mapOf("channelId" to channel, "promotionCount" to tags.count { it == 1 }, "toBePromotedCount" to tags.count { it == 2 },
                "toBeCompletedCount" to tags.count { it == 3 })
        }
        server.route("GET", "promotions/channel-houses") { call ->
            call.user()
            val channel = call.int("channelType") ?: 0
            page(call, channelRows(data, call, channel).map { (row, unit) -> rep(data, row, unit) })
        }
        server.route("PUT", "promotions/channel-houses/listed") { call ->
            call.user()
            val listed = call.json.int("isListed") == 1
            val channels = call.json.getAsJsonArray("publishTypes")?.map { it.asInt }.orEmpty()
            val units = call.json.getAsJsonArray("roomBasicInfos")?.map { it.asJsonObject }.orEmpty()
            if (units.isEmpty()) throw ApiError(400, "PROMO-1002", "请选择房源")
            units.forEach {
                val houseId = it.int("houseId") ?: 0
                val roomId = it.int("roomId") ?: 0
                if (listed && HouseEndpoints.completed(data, houseId, roomId) != 15) throw ApiError(400, "PROMO-1003", "房源信息未完善，不能上架")
                val unit = HouseEndpoints.unit(data, houseId, roomId)
                val states = unit.getAsJsonObject("channels") ?: JsonObject().also { s -> unit.add("channels", s) }
                channels.forEach { c -> states.addProperty("$c", if (listed) 1 else 3) }
            }
            emptyMap<String, Any>()
        }
        server.route("PUT", "promotions/commission") { call ->
            call.user()
            val value = call.json.value("commissionValue")?.asFloat ?: throw ApiError(400, "PROMO-1004", "请选择佣金")
            val units = call.json.getAsJsonArray("list")?.map { it.asJsonObject }.orEmpty()
            if (units.isEmpty()) throw ApiError(400, "PROMO-1002", "请选择房源")
            units.forEach { HouseEndpoints.unit(data, it.int("houseId") ?: 0, it.int("roomId") ?: 0).addProperty("commission", value) }
            emptyMap<String, Any>()
        }
        server.route("PUT", "promotions/commission-by-condition") { call ->
            call.user()
            val value = call.json.value("commissionValue")?.asFloat ?: throw ApiError(400, "PROMO-1004", "请选择佣金")
            channelRows(data, call, call.json.int("channelType") ?: 0).forEach { (_, unit) -> unit.addProperty("commission", value) }
            emptyMap<String, Any>()
        }
    }

    /** The rows of a channel's tab (promotionTag) that pass the list's filters, with their records. */
    private fun channelRows(data: JsonObject, call: Call, channel: Int): List<Pair<Map<String, Any?>, JsonObject>> = with(Endpoints) {
        val tag = call.int("promotionTag") ?: call.json.int("promotionTag")
        houseRows(data).filter { matches(it, call, withStatus = true) && (tag == null || tag(data, it, channel) == tag) }
            .sortedWith(order(call)).map { it to HouseEndpoints.unit(data, it["houseId"] as Int, it["roomId"] as Int) }
    }

    private fun rep(data: JsonObject, row: Map<String, Any?>, unit: JsonObject): Map<String, Any?> = with(Endpoints) {
        val item = HouseEndpoints.completed(data, row["houseId"] as Int, row["roomId"] as Int)
        fun state(c: Int) = HouseEndpoints.channelState(unit, c)
        mapOf(
            "bizType" to row["bizType"], "houseId" to row["houseId"], "roomId" to row["roomId"], "addressFull" to row["addressFull"],
            "houseInfoStr" to row["houseInfoStr"], "houseStatus" to row["houseStatus"], "vacantDays" to row["vacantDays"],
            "thumbnail" to null, "commissionValue" to unit.value("commission")?.asFloat, "failedReason" to null,
            "uncompletedItem" to HouseEndpoints.uncompleted(item).ifEmpty { null },
            "tappState" to state(70), "tappAgentState" to state(75), "xianyuState" to state(71), "lianjiaState" to state(73),
            "jingdongState" to state(76)
        )
    }
}
