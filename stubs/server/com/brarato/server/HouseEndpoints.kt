package com.brarato.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Houses beyond the list: creating a house or a building, a house's status panel and its status
 * changes, share information and pictures, vacant rooms, estates and cities (HouseService,
 * HouseShareApi, HouseImageApi, HouseQuickCheckApi, CompoundService, FilterApi).
 */
internal object HouseEndpoints {

    fun register(server: StubServer) = with(Endpoints) {
        val data = server.data
        server.route("GET", "houses/house-status-simple-info") { call ->
            call.user()
            statusInfo(data, call.int("houseId") ?: 0, call.int("roomId") ?: 0)
        }
        server.route("GET", "houses/house-status-info/{id}") { call ->
            call.user()
            statusInfo(data, call.groups[0].toInt(), 0)
        }
        server.route("PUT", "houses/{houseId}/action-change") { call ->
            call.user()
            changeStatus(data, call, unit(data, call.groups[0].toInt(), 0), call.groups[0].toInt(), 0)
        }
        server.route("PUT", "rooms/{roomId}/action-change") { call ->
            call.user()
            val roomId = call.groups[0].toInt()
            val house = data.objects("houses").firstOrNull { h -> rooms(h).any { it.int("roomId") == roomId } }
                ?: throw ApiError(404, "HOUSE-1004", "房间不存在")
            changeStatus(data, call, unit(data, house.int("houseId")!!, roomId), house.int("houseId")!!, roomId)
        }
        server.route("GET", "houses/share-info") { call ->
            call.user()
            mapOf("data" to shareInfo(data, call.int("houseId") ?: 0, call.int("roomId") ?: 0, call.int("publishType") ?: 70))
        }
        server.route("GET", "houses/share-images") { call ->
            call.user()
            images(unit(data, call.int("houseId") ?: 0, call.int("roomId") ?: 0), call).map { mapOf("url" to it) }
        }
        server.route("GET", "houses/{houseId}/images") { call ->
            call.user()
            mapOf("data" to images(unit(data, call.groups[0].toInt(), 0), call).map { mapOf("imageUrlFull" to it, "imageOriginUrlFull" to it) })
        }
        server.route("GET", "rooms/{roomId}/images") { call ->
            call.user()
            val roomId = call.groups[0].toInt()
            val room = data.objects("houses").flatMap { rooms(it) }.firstOrNull { it.int("roomId") == roomId }
                ?: throw ApiError(404, "HOUSE-1004", "房间不存在")
            mapOf("data" to images(room, call).map { mapOf("imageUrlFull" to it, "imageOriginUrlFull" to it) })
        }
        server.route("GET", "vacantRoom/app-quickSearch") { call ->
            call.user()
            page(call, vacantRows(data, call).filter { matches(it, call, withStatus = true) }.sortedWith(order(call)))
        }
        server.route("GET", "vacantRoom/app-GroupEstateData") { call ->
            call.user()
            val names = data.getAsJsonObject("houseStatus")
            val groups = vacantRows(data, call).filter { matches(it, call, withStatus = false) }.groupBy { it["houseStatus"] as Int }.toSortedMap()
            page(call, groups.map { (status, rows) -> mapOf("status" to status, "statusStr" to names.str("$status"), "count" to rows.size) })
        }
        server.route("GET", "estates/search") { call ->
            call.user()
            val key = call.param("searchKey").orEmpty()
            page(call, data.objects("estates").filter { it.str("cityId") == call.param("cityId") && it.str("name")!!.contains(key) }
                .map { mapOf("id" to it.int("id"), "name" to it.str("name"), "townName" to it.str("townName"), "districtName" to it.str("districtName"),
                    "address" to it.str("address"), "townId" to it.int("areaId")) })
        }
        server.route("GET", "houses/city-list") { call ->
            call.user()
            data.getAsJsonObject("settings").getAsJsonArray("citylist").map { it.asJsonObject }
                .map { mapOf("id" to it.str("id")!!.toInt(), "name" to it.str("name")) }
        }
        server.route("POST", "houses") { call ->
            call.user()
            createHouse(data, call.json)
        }
        server.route("POST", "buildings") { call ->
            call.user()
            createBuilding(data, call.json)
        }
    }

    internal fun rooms(house: JsonObject): List<JsonObject> = house.getAsJsonArray("rooms")?.map { it.asJsonObject } ?: emptyList()

    /** A house (roomId 0) or one of its rooms: the record that holds its status, price and channel states. */
    internal fun unit(data: JsonObject, houseId: Int, roomId: Int): JsonObject = with(Endpoints) {
        val house = data.objects("houses").firstOrNull { it.int("houseId") == houseId } ?: throw ApiError(404, "HOUSE-1003", "房源不存在")
        if (roomId == 0) house else rooms(house).firstOrNull { it.int("roomId") == roomId } ?: throw ApiError(404, "HOUSE-1004", "房间不存在")
    }

    /** The list row of a house (roomId 0) or room. */
    internal fun row(data: JsonObject, houseId: Int, roomId: Int): Map<String, Any?> = with(Endpoints) {
        houseRows(data).firstOrNull { it["houseId"] == houseId && it["roomId"] == roomId } ?: throw ApiError(404, "HOUSE-1003", "房源不存在")
    }

    private fun statusInfo(data: JsonObject, houseId: Int, roomId: Int): Map<String, Any?> = with(Endpoints) {
        val row = row(data, houseId, roomId)
        val status = row["houseStatus"] as Int
        mapOf(
            "bizType" to row["bizType"], "houseId" to houseId, "roomId" to roomId, "addressFull" to row["addressFull"],
            "houseInfoStr" to row["houseInfoStr"], "houseStatus" to status,
            "houseStatusStr" to data.getAsJsonObject("houseStatus").str("$status"), "price" to row["price"]
        )
    }

    /** Only a vacant house or room changes between 空房可租 (1) and 空房不可租 (2). */
    private fun changeStatus(data: JsonObject, call: Call, unit: JsonObject, houseId: Int, roomId: Int): Map<String, Any?> = with(Endpoints) {
        val to = call.json.int("houseStatus") ?: throw ApiError(400, "HOUSE-1001", "缺少房源状态")
        if (to !in listOf(1, 2)) throw ApiError(400, "HOUSE-1001", "不支持的房源状态")
        if (unit.int("status") !in listOf(1, 2)) throw ApiError(400, "HOUSE-1002", "非空置房源不可修改状态")
        unit.addProperty("status", to)
        statusInfo(data, houseId, roomId)
    }

    /** Picture addresses of a house or room, on this server (its pictures are kept by name). */
    private fun images(unit: JsonObject, call: Call): List<String> {
        val host = call.exchange.requestHeaders.getFirst("Host").orEmpty()
        return unit.getAsJsonArray("images")?.map { "http://$host/files/${it.asString}" } ?: emptyList()
    }

    /** Completeness as four bits: 1 info, 2 pictures, 4 price, 8 description; 15 is complete. */
    internal fun completed(data: JsonObject, houseId: Int, roomId: Int): Int = with(Endpoints) {
        val house = unit(data, houseId, 0)
        val u = unit(data, houseId, roomId)
        1 + (if ((u.getAsJsonArray("images")?.size() ?: 0) > 0) 2 else 0) +
            (if ((u.value("price")?.asDouble ?: 0.0) > 0) 4 else 0) + (if (!house.str("description").isNullOrEmpty()) 8 else 0)
    }

    internal fun uncompleted(item: Int): String =
        listOf(2 to "图片", 4 to "定价", 8 to "描述").filter { item and it.first == 0 }.joinToString("、") { it.second }
            .let { if (it.isEmpty()) "" else "房源待完善：$it" }

    /** A house's (or room's) state on a channel: 1 listed, 3 not listed. */
    internal fun channelState(unit: JsonObject, channel: Int): Int = with(Endpoints) {
        unit.getAsJsonObject("channels")?.int("$channel") ?: 3
    }

    private fun shareInfo(data: JsonObject, houseId: Int, roomId: Int, publishType: Int): Map<String, Any?> = with(Endpoints) {
        val row = row(data, houseId, roomId)
        val u = unit(data, houseId, roomId)
        val house = unit(data, houseId, 0)
        val liable = data.objects("employees").firstOrNull { it.int("employeeId") == house.int("liableEmployeeId") }
        val area = data.getAsJsonObject("areas").getAsJsonArray(house.int("cityId").toString())?.map { it.asJsonObject }
            ?.firstOrNull { it.str("id") == house.int("areaId").toString() }?.str("name")
        val item = completed(data, houseId, roomId)
        mapOf(
            "bizType" to row["bizType"], "areaName" to area, "estateName" to row["estateName"], "bedRooms" to row["bedRooms"],
            "houseType" to row["houseType"], "orientationStr" to row["orientationStr"], "priceStr" to "${(row["price"] as Double?)?.toInt() ?: 0}元/月",
            "roomTypeStr" to row["roomTypeStr"].orEmptyString(), "spaceStr" to "${row["space"]}㎡",
            "tappBuildingId" to (house.int("buildingId") ?: 0), "tappCompanyId" to data.getAsJsonObject("company").int("id"),
            "tappHouseId" to houseId, "tappRoomId" to roomId, "tappStyleId" to 0,
            "userHeadImgUrl" to "", "userName" to liable?.str("firstName"), "userPhone" to liable?.str("mobilePhone"),
            "wxaCodeUrl" to null, "wxaUserName" to "YOUR_WXA_USER_NAME",
            "completedItem" to item, "uncompletedItem" to uncompleted(item),
            "tappState" to channelState(u, 70), "tappAgentState" to channelState(u, 75), "publishType" to publishType
        )
    }

    private fun Any?.orEmptyString() = this?.toString().orEmpty()

    /** Vacant houses and rooms (空房可租, 空房不可租), with the steward's user id for the contact action. */
    private fun vacantRows(data: JsonObject, call: Call): List<Map<String, Any?>> = with(Endpoints) {
        houseRows(data).filter { it["houseStatus"] in listOf(1, 2) }.map { r ->
            val house = unit(data, r["houseId"] as Int, 0)
            val liable = data.objects("employees").firstOrNull { it.int("employeeId") == house.int("liableEmployeeId") }
            r + mapOf("composeUserId" to liable?.int("userId"), "wholeApartmentId" to house.int("buildingId"))
        }
    }

    /** An entire house (bizType 1) or a shared one (2) with one room per bedroom, A, B, C… */
    private fun createHouse(data: JsonObject, body: JsonObject): Map<String, Any?> = with(Endpoints) {
        val estate = body.getAsJsonObject("estate") ?: throw ApiError(400, "HOUSE-1005", "请选择小区")
        val bizType = body.int("bizType") ?: 1
        val houses = data.array("houses")
        val houseId = (data.objects("houses").maxOfOrNull { it.int("houseId")!! } ?: 0) + 1
        val bedRooms = body.int("bedRooms")?.takeIf { it > 0 } ?: 1
        val house = JsonObject().apply {
            addProperty("houseId", houseId); addProperty("bizType", bizType)
            addProperty("cityId", body.int("cityId") ?: estate.int("cityId") ?: 330100); addProperty("areaId", estate.int("townId"))
            addProperty("estateId", estate.int("id")); addProperty("estateName", estate.str("name"))
            add("buildingId", null); addProperty("building", body.str("building").orEmpty()); addProperty("cell", body.str("cell").orEmpty())
            addProperty("floor", body.str("floor") ?: "1"); addProperty("room", body.str("room").orEmpty())
            addProperty("houseNo", "H-$houseId"); addProperty("bedRooms", bedRooms)
            addProperty("livingRooms", body.int("livingRooms") ?: 1); addProperty("bathRooms", body.int("bathRooms") ?: 1)
            addProperty("space", body.value("space")?.asDouble ?: 0.0); addProperty("decorate", 1)
            addProperty("orientation", body.int("orientation") ?: 2); addProperty("liableEmployeeId", 1)
            addProperty("description", body.str("description").orEmpty())
        }
        if (bizType == 2) {
            house.add("rooms", JsonArray().apply {
                (0 until bedRooms).forEach { i ->
                    add(JsonObject().apply {
                        addProperty("roomId", houseId * 100 + i + 1); addProperty("room", ('A' + i).toString())
                        addProperty("space", 0.0); addProperty("price", 0); addProperty("status", 2); addProperty("roomType", 2)
                        addProperty("orientation", 2); addProperty("vacantDays", 0); add("contractId", null)
                    })
                }
            })
        } else {
            house.addProperty("price", body.value("price")?.asDouble ?: 0.0); house.addProperty("status", 1); house.addProperty("vacantDays", 0)
        }
        houses.add(house)
        mapOf(
            "houseId" to houseId, "bizType" to bizType, "bedRooms" to if (bizType == 2) bedRooms else 0,
            "houseRooms" to rooms(house).map { mapOf("houseId" to houseId, "roomId" to it.int("roomId"), "serialNum" to it.str("room")) }
        )
    }

    /** A building (独栋): one house of bizType 3 with houseNum rooms on each floor of its rent range. */
    private fun createBuilding(data: JsonObject, body: JsonObject): Map<String, Any?> = with(Endpoints) {
        val estate = body.getAsJsonObject("estate")
        val name = estate?.str("name") ?: body.str("buildingName") ?: throw ApiError(400, "HOUSE-1006", "请填写公寓名称")
        val houseId = (data.objects("houses").maxOfOrNull { it.int("houseId")!! } ?: 0) + 1
        val buildingId = (data.objects("houses").mapNotNull { it.int("buildingId") }.maxOrNull() ?: 200) + 1
        data.array("houses").add(JsonObject().apply {
            addProperty("houseId", houseId); addProperty("bizType", 3); addProperty("cityId", body.int("cityId") ?: 330100)
            addProperty("areaId", estate?.int("townId")); addProperty("estateId", estate?.int("id")); addProperty("estateName", name)
            addProperty("buildingId", buildingId); addProperty("building", name); addProperty("cell", ""); addProperty("floor", "1")
            addProperty("room", ""); addProperty("houseNo", "B-$buildingId"); addProperty("bedRooms", 1); addProperty("livingRooms", 0)
            addProperty("bathRooms", 1); addProperty("space", 0.0); addProperty("decorate", 1); addProperty("orientation", 2)
            addProperty("liableEmployeeId", 1)
            // houseNum rooms on each floor to let: 101, 102… on floor 1
            val perFloor = body.getAsJsonObject("building")?.int("houseNum") ?: 1
            add("rooms", JsonArray().apply {
                body.getAsJsonArray("floors")?.map { it.asInt }.orEmpty().sorted().forEach { floor ->
                    (1..perFloor).forEach { n ->
                        add(JsonObject().apply {
                            addProperty("roomId", houseId * 100 + floor * 10 + n); addProperty("room", "$floor%02d".format(n))
                            addProperty("floor", "$floor"); addProperty("space", 0.0); addProperty("price", 0); addProperty("status", 2)
                            addProperty("roomType", 3); addProperty("orientation", 2); addProperty("vacantDays", 0); add("contractId", null)
                        })
                    }
                }
            })
        })
        mapOf("buildingId" to buildingId)
    }
}
