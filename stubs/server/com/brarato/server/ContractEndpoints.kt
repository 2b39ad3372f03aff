/*
 * Registers contract and booking routes on a StubServer, each working directly on the shared
 * server.data JSON object, which its array helper extends with an empty array the first time a
 * name is read. Most handlers call call.user() first, then find records by id and throw ApiError
 * when one is missing or a check fails. Tenant and owner contract routes, and bookings, take new
 * ids from the largest stored id plus one. Creating a tenant contract marks its house or room as
 * status 5 and records the contract's id on it. A renewal deep-copies the old contract under a new
 * id with parentId set, and sets the old one to status 2. Bookings get a recordId of their id plus
 * 1000, and some routes look them up by that recordId instead of the id.
 */
package com.brarato.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Contracts and bookings (ContractApi, ContractService, ReserveService, the delivery's MeterApi):
 * tenant (billType 1) and owner (billType 5) contracts in "contracts", bookings in "bookings".
 * A created contract lets its house or room (status 5, 已租); actions change the stored status.
 */
internal object ContractEndpoints {
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    fun register(server: StubServer) {
        tenant(server)
        bookings(server)
        search(server)
        delivery(server)
        owner(server)
    }

    /** Writes a form-encoded owner contract submit (OwnerActivity, ResetOwnerActivity, RenewalContractActivity) into [c]. */
    private fun fillForm(data: JsonObject, c: JsonObject, call: Call) {
        listOf("bizType", "houseId", "roomId", "paymentCycle", "depositType", "paidType", "receType", "tagId", "parentId", "advanceType", "advance")
            .forEach { k -> call.int(k)?.let { c.addProperty(k, it) } }
        listOf("price", "paid").forEach { k -> call.param(k)?.toDoubleOrNull()?.let { c.addProperty(k, it) } }
        call.param("DEPOSIT_NORMAL")?.toDoubleOrNull()?.let { c.addProperty("deposit", it) }
        listOf("firstName", "rentStart", "rentEnd", "actSginTime", "remark", "contractNum", "idNum", "company").forEach { k ->
            call.param(k)?.takeIf { it.isNotBlank() }?.let { c.addProperty(k, it) } }
        call.param("phone")?.takeIf { it.isNotBlank() }?.let { c.addProperty("mobilePhone", it) }
        c.addProperty("addressFull", address(data, c.int("houseId"), c.int("roomId")))
        check(c)
    }

    /** Owner contracts (billType 5): created or reset through quick_save, renewed into a new one. */
    private fun owner(server: StubServer) {
        val data = server.data
        server.route("GET", "contracts/(\\d+)") { call ->
            call.user()
            val c = contract(data, call.groups[0].toInt())
            mapOf("id" to c.int("id"), "flId" to c.int("id"), "contractId" to c.int("id"), "contractNum" to c.str("contractNum").orEmpty(),
                "bizType" to c.int("bizType"), "billType" to c.int("billType"), "houseId" to c.int("houseId"), "roomId" to (c.int("roomId") ?: 0),
                "rentStart" to c.str("rentStart").orEmpty(), "rentEnd" to c.str("rentEnd"), "rentType" to (c.int("rentType") ?: 1),
                "cycleTime" to (c.int("paymentCycle") ?: 1), "depositType" to (c.int("depositType") ?: 1), "price" to (c.num("price") ?: 0.0),
                "paidType" to (c.int("paidType") ?: 3), "paid" to (c.num("paid") ?: 0.0), "advanceType" to (c.int("advanceType") ?: 0), "advance" to (c.int("advance") ?: 0), "receType" to (c.int("receType") ?: 0),
                "actSginTime" to c.str("actSginTime").orEmpty(), "tagId" to (c.int("tagId") ?: 1), "remark" to c.str("remark").orEmpty())
        }
        server.route("GET", "contracts/(\\d+)/person") { call ->
            call.user()
            val c = contract(data, call.groups[0].toInt())
            mapOf("firstName" to c.str("firstName").orEmpty(), "mobilePhone" to c.str("mobilePhone").orEmpty(), "gender" to (c.int("gender") ?: 1),
                "idNum" to c.str("idNum"), "idNumType" to (c.int("idNumType") ?: 1), "company" to c.str("company"))
        }
        server.route("POST", "contracts/quick_save") { call ->
            call.user()
            // With a contractId the contract is reset in place; without, a new owner contract is made and lets its house.
            val c = call.int("contractId")?.takeIf { it > 0 }?.let { contract(data, it) }
                ?: JsonObject().apply { addProperty("id", nextId(data, "contracts", 9000)); addProperty("billType", 5); addProperty("status", 1); addProperty("contractType", 3) }
            fillForm(data, c, call)
            if (!data.array("contracts").contains(c)) data.array("contracts").add(c)
            mapOf("id" to c.int("id"), "contractId" to c.int("id"))
        }
        server.route("POST", "contracts/(\\d+)/renew") { call ->
            call.user()
            val old = contract(data, call.groups[0].toInt())
            val c = old.deepCopy().apply { addProperty("id", nextId(data, "contracts", 9000)); addProperty("parentId", old.int("id")); remove("rentEnd") }
            fillForm(data, c, call)
            old.addProperty("status", 2)
            data.array("contracts").add(c)
            // a renewal that sends the sign code by SMS (sendMsg) waits for it (fmCheck 0); else it is done
            mapOf("id" to c.int("id"), "fmCheck" to if (call.param("sendMsg") != null) 0 else 1)
        }
        // the house or room a contract is made for (RentPriceResponse); its preset prices by pay cycle are not kept here
        server.route("GET", "rent-prices") { call ->
            call.user()
            val house = data.objects("houses").firstOrNull { it.int("houseId") == call.int("houseId") } ?: throw ApiError(404, "HOU-404", "房源不存在")
            mapOf("bizType" to house.int("bizType"), "houseId" to house.int("houseId"), "roomId" to (call.int("roomId") ?: 0))
        }
        // the bills an owner contract's form would make (PreViewBillActivity, PaidByBillFragment): one group of its periods
        server.route("POST", "contracts/show-payment-group") { call ->
            call.user()
            val con = JsonObject().apply {
                listOf("rentStart", "rentEnd", "paymentCycle", "price", "DEPOSIT_NORMAL").forEach { k -> call.param(k)?.let { addProperty(k, it) } }
                add("conRentEnd", get("rentEnd"))
                add("deposit", get("DEPOSIT_NORMAL"))
            }
            @Suppress("UNCHECKED_CAST")
            val rows = (payments(con)["paymentPreviewList"] as List<Map<String, Any?>>).map {
                mapOf("title" to it["title"], "rentStart" to it["rentStart"], "rentEnd" to it["rentEnd"], "deadline" to it["deadLine"], "amount" to it["amount"])
            }
            listOf(mapOf("type" to 0, "title" to "付款账单", "payments" to rows))
        }
        // the photos of a contract kept with it (contractImages)
        server.route("GET", "contract_images") { call ->
            call.user()
            val images = call.int("contractId")?.let { contract(data, it).value("contractImages")?.asJsonArray } ?: JsonArray()
            mapOf("data" to images, "total" to images.size())
        }
    }

    private fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }
    private fun JsonObject.objects(name: String): List<JsonObject> = array(name).map { it.asJsonObject }
    private fun JsonObject.value(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }
    private fun JsonObject.int(name: String): Int? = value(name)?.asInt
    private fun JsonObject.num(name: String): Double? = value(name)?.asDouble
    private fun JsonObject.str(name: String): String? = value(name)?.asString
    private fun JsonObject.obj(name: String): JsonObject = value(name)?.asJsonObject ?: JsonObject()

    /** The house or room a contract is for: the room of a house with rooms, else the house. */
    private fun unit(data: JsonObject, houseId: Int?, roomId: Int?): JsonObject? {
        val house = data.objects("houses").firstOrNull { it.int("houseId") == houseId } ?: return null
        val rooms = house.getAsJsonArray("rooms")?.map { it.asJsonObject }
        return if (rooms.isNullOrEmpty()) house else rooms.firstOrNull { it.int("roomId") == roomId }
    }

    private fun address(data: JsonObject, houseId: Int?, roomId: Int?): String {
        val house = data.objects("houses").firstOrNull { it.int("houseId") == houseId } ?: return ""
        val room = house.getAsJsonArray("rooms")?.map { it.asJsonObject }?.firstOrNull { it.int("roomId") == roomId }
        return listOfNotNull(house.str("estateName"), house.str("building"), house.str("cell"), house.str("room"), room?.str("room"))
            .filter { it.isNotBlank() }.joinToString("")
    }

    private fun contract(data: JsonObject, id: Int): JsonObject =
        data.objects("contracts").firstOrNull { it.int("id") == id } ?: throw ApiError(404, "CON-404", "合同不存在")

    private fun nextId(data: JsonObject, name: String, from: Int): Int = (data.objects(name).mapNotNull { it.int("id") }.maxOrNull() ?: from) + 1

    /** What the app reads after a submit (ContractResponse). */
    private fun contractResponse(c: JsonObject) = mapOf(
        "contractResModel" to mapOf(
            "contractId" to c.int("id"), "houseId" to c.int("houseId"), "roomId" to c.int("roomId"), "estateId" to 0,
            "bizType" to c.int("bizType"), "rentStart" to c.str("rentStart"), "rentEnd" to c.str("rentEnd"),
            "conRentEnd" to c.str("rentEnd"), "price" to c.num("price"), "rentType" to c.int("rentType"),
            "paymentCycle" to c.int("paymentCycle"), "sginTime" to c.str("actSginTime").orEmpty(), "receType" to c.int("receType"),
            "paidType" to c.int("paidType"), "paid" to (c.num("paid") ?: 0.0), "cycleType" to 0, "fmCheck" to 0
        ),
        "flatmateResModel" to mapOf(
            "flatmateId" to c.int("id"), "houseId" to c.int("houseId"), "roomId" to c.int("roomId"), "bizType" to c.int("bizType"),
            "firstName" to c.str("firstName"), "mobilePhone" to c.str("mobilePhone"), "occupation" to 0, "gender" to (c.int("gender") ?: 1),
            "country" to 1
        )
    )

    /** Writes a submitted ContractParam ({contract, flatmate}) into the stored contract [c]. */
    private fun fill(data: JsonObject, c: JsonObject, body: JsonObject) {
        val con = body.obj("contract")
        val mate = body.obj("flatmate")
        listOf("bizType", "houseId", "roomId", "buildingId", "rentType", "paymentCycle", "depositType", "paidType", "receType", "tagId",
            "parentId", "sginUserId", "channelType").forEach { k -> con.int(k)?.let { c.addProperty(k, it) } }
        listOf("price", "deposit", "paid").forEach { k -> con.num(k)?.let { c.addProperty(k, it) } }
        listOf("rentStart", "actSginTime", "remark", "contractNum", "deliveryDate").forEach { k -> con.str(k)?.let { c.addProperty(k, it) } }
        con.str("conRentEnd")?.let { c.addProperty("rentEnd", it) }
        listOf("firstName", "mobilePhone", "idNum").forEach { k -> mate.str(k)?.let { c.addProperty(k, it) } }
        listOf("idNumType", "gender").forEach { k -> mate.int(k)?.let { c.addProperty(k, it) } }
        body.int("contractType")?.let { c.addProperty("contractType", it) }
        // the handover: meter readings and room items
        listOf("livingCost", "roomItems").forEach { k -> con.value(k)?.let { c.add(k, it) } }
        c.addProperty("addressFull", address(data, c.int("houseId"), c.int("roomId")))
    }

    /** Checks what a contract can't be without, as the backend does. */
    private fun check(c: JsonObject) {
        if (c.str("firstName").isNullOrBlank()) throw ApiError(400, "CON-1001", "请填写承租人姓名")
        if (c.str("rentStart").isNullOrBlank() || c.str("rentEnd").isNullOrBlank()) throw ApiError(400, "CON-1002", "请选择租期")
    }

    /** The stored contract (or booking) as the edit pages load it (ContractParam); its address from its house when it has none of its own. */
    private fun param(data: JsonObject, c: JsonObject) = mapOf(
        "action" to 1, "contractType" to (c.int("contractType") ?: 3),
        "contract" to mapOf(
            "id" to c.int("id"), "bizType" to c.int("bizType"), "houseId" to c.int("houseId"), "roomId" to c.int("roomId"),
            "buildingId" to (c.int("buildingId") ?: 0), "addressFull" to (c.str("addressFull") ?: address(data, c.int("houseId"), c.int("roomId"))), "rentType" to (c.int("rentType") ?: 1),
            "rentStart" to c.str("rentStart"), "conRentEnd" to c.str("rentEnd"), "paymentCycle" to (c.int("paymentCycle") ?: 1),
            "depositType" to (c.int("depositType") ?: 1), "price" to c.num("price"), "deposit" to (c.num("deposit") ?: 0.0),
            "paid" to c.num("paid"), "paidType" to (c.int("paidType") ?: 1), "advanceType" to c.int("advanceType"), "advance" to c.int("advance"), "tagId" to (c.int("tagId") ?: 1),
            "parentId" to (c.int("parentId") ?: 0), "sginUserId" to (c.int("sginUserId") ?: 0), "actSginTime" to c.str("actSginTime").orEmpty(),
            "contractNum" to c.str("contractNum"), "remark" to c.str("remark"), "depositCon" to JsonArray(), "feeCon" to JsonArray(),
            "livingCost" to c.value("livingCost"), "roomItems" to c.value("roomItems"), "deliveryDate" to c.str("deliveryDate")
        ),
        "flatmate" to mapOf(
            "firstName" to c.str("firstName"), "mobilePhone" to c.str("mobilePhone"), "idNum" to c.str("idNum"),
            "idNumType" to (c.int("idNumType") ?: 1), "gender" to (c.int("gender") ?: 1), "authBinding" to 0
        )
    )

    /** The periods of a contract's bills: every paymentCycle months from rentStart to the end (PreviewPaymentResponse). */
    private fun payments(con: JsonObject): Map<String, Any?> {
        val start = con.str("rentStart")?.let { runCatching { day.parse(it.take(10)) }.getOrNull() }
        val end = con.str("conRentEnd")?.let { runCatching { day.parse(it.take(10)) }.getOrNull() }
        if (start == null || end == null || end.before(start)) throw ApiError(400, "CON-1002", "请选择租期")
        val cycle = (con.int("paymentCycle") ?: 1).let { if (it <= 0 || it > 12) 1 else it }
        val price = con.num("price") ?: 0.0
        val rows = mutableListOf<Map<String, Any?>>()
        // a tenant's contract sends its deposits as depositCon (the regular one first, then the other deposits)
        val deposit = con.num("deposit")?.takeIf { it > 0 } ?: con.objects("depositCon").sumOf { it.num("price") ?: 0.0 }
        if (deposit > 0) {
            rows += mapOf("title" to "押金", "rentStart" to day.format(start), "rentEnd" to day.format(end), "deadLine" to day.format(start),
                "amount" to deposit, "payments" to listOf(mapOf("typeName" to "押金", "amount" to deposit)))
        }
        val from = Calendar.getInstance().apply { time = start }
        var n = 1
        while (!from.time.after(end)) {
            val to = (from.clone() as Calendar).apply { add(Calendar.MONTH, cycle); add(Calendar.DATE, -1) }
            val last = if (to.time.after(end)) end else to.time
            val amount = price * cycle
            rows += mapOf("title" to "第${n}期", "rentStart" to day.format(from.time), "rentEnd" to day.format(last),
                "deadLine" to day.format(from.time), "amount" to amount, "payments" to listOf(mapOf("typeName" to "租金", "amount" to amount)))
            from.add(Calendar.MONTH, cycle)
            n++
        }
        return mapOf("paymentPreviewList" to rows, "hasDeposit" to if (deposit > 0) 1 else 0)
    }

    private fun tenant(server: StubServer) {
        val data = server.data
        server.route("GET", "resources/(\\d+)/(\\d+)/rent-price-list") { call ->
            call.user()
            val price = unit(data, call.groups[0].toInt(), call.groups[1].toInt())?.num("price")
            fun re(months: Int) = mapOf("enable" to (price != null), "price" to price?.times(if (months == 12) 0.95 else 1.0))
            mapOf("monthRe" to re(1), "monthTRe" to re(2), "quarterRe" to re(3), "halfYearRe" to re(6), "yearRe" to re(12))
        }
        server.route("GET", "houses/(\\d+)/shielddates") { call ->
            call.user()
            val id = call.groups[0].toInt()
            val roomId = call.int("roomId")
            // the periods of the contracts in force on the house (or room), but the one being changed
            val rows = data.objects("contracts").filter {
                it.int("status") == 1 && it.int("id") != call.int("contractId") &&
                    (it.int("houseId") == id || it.int("roomId") == id) && (roomId == null || roomId == 0 || it.int("roomId") == roomId)
            }.map { mapOf("startDate" to it.str("rentStart"), "endDate" to it.str("rentEnd")) }
            mapOf("data" to rows, "total" to rows.size)
        }
        server.route("GET", "online-sign-channel") { call -> call.user(); mapOf("data" to data.array("channels"), "total" to data.array("channels").size()) }
        server.route("GET", "online-channel-sign-data") { call ->
            call.user()
            val reached = data.objects("contracts").count { it.int("channelType") == 15 }
            mapOf("targetNum" to 10, "reachNum" to reached, "diffNum" to maxOf(0, 10 - reached), "cityId" to 330100, "specialCityFlag" to 0, "effectiveDays" to 30,
                "checkStatus" to (data.getAsJsonObject("onlineSign")?.int("checkStatus") ?: 0))
        }
        // the 闲鱼 "在线签约" label: an application waits for review (checkStatus 1)
        server.route("POST", "apply-idlefish-online-sign") { call ->
            call.user()
            val sign = data.getAsJsonObject("onlineSign") ?: JsonObject().also { data.add("onlineSign", it) }
            if (sign.int("checkStatus") == 1) throw ApiError(400, "CON-1201", "已提交申请，请等待审核")
            sign.addProperty("checkStatus", 1)
            mapOf("checkStatus" to 1)
        }
        server.route("GET", "certification") { call ->
            call.user()
            val name = call.param("name").orEmpty()
            val idNum = call.param("idNum").orEmpty()
            val pass = name.length >= 2 && Regex("\\d{17}[\\dXx]").matches(idNum)
            mapOf("pass" to pass, "msg" to if (pass) null else "姓名与证件号不一致")
        }
        server.route("GET", "flatmates/flatmate-detail-info") { call ->
            call.user()
            val c = data.objects("contracts").lastOrNull { it.str("mobilePhone") == call.param("mobilePhone") }
            mapOf("mobilePhone" to call.param("mobilePhone"), "firstName" to c?.str("firstName"), "idNum" to c?.str("idNum"),
                "idNumType" to c?.int("idNumType"), "gender" to c?.int("gender"), "authBinding" to 0)
        }
        server.route("POST", "contract/show-payment-list") { call -> call.user(); payments(call.json) }
        /** A new tenant's contract from a submitted ContractParam [body]; it lets its room. */
        fun create(body: JsonObject): JsonObject {
            val c = JsonObject().apply { addProperty("id", nextId(data, "contracts", 9000)); addProperty("billType", 1); addProperty("status", 1) }
            fill(data, c, body)
            check(c)
            val unit = unit(data, c.int("houseId"), c.int("roomId")) ?: throw ApiError(400, "CON-1003", "房源不存在")
            if (unit.int("status") == 5) throw ApiError(400, "CON-1004", "该房源已出租")
            // an online (electronic) contract uses one of the company's e-signings (bestSignSurplusCount)
            val company = data.getAsJsonObject("company")
            if (body.int("contractType") == 1) {
                val left = company.int("bestSignSurplusCount") ?: 0
                if (left <= 0) throw ApiError(400, "YE-4116", "电子合同签约份数已用完，请购买后再签约")
                company.addProperty("bestSignSurplusCount", left - 1)
            }
            unit.addProperty("status", 5)
            unit.addProperty("contractId", c.int("id"))
            data.array("contracts").add(c)
            return c
        }
        server.route("POST", "contract/add-contract-fm") { call -> call.user(); contractResponse(create(call.json)) }
        // signing a booking (its id) or a booking from YFX (contract.bookingId): the booking is signed (status 4)
        server.route("POST", "contract/reserve-pre-contract/(\\d+)") { call ->
            call.user()
            val b = booking(data, call.groups[0].toInt())
            contractResponse(create(call.json)).also { b.addProperty("status", 4) }
        }
        server.route("POST", "ada-service/contract/sign") { call ->
            call.user()
            val b = booking(data, call.json.obj("contract").int("bookingId") ?: 0)
            val c = create(call.json)
            b.addProperty("status", 4)
            mapOf("contractId" to c.int("id"), "flatmateId" to c.int("id"), "fmCheck" to 0)
        }
        server.route("GET", "ada-service/contract/(\\d+)") { call ->
            call.user()
            val b = booking(data, call.groups[0].toInt())
            mapOf("bizType" to b.int("bizType"), "bookingId" to b.int("id"), "buildingId" to (b.int("buildingId") ?: 0), "depositType" to b.int("depositType"),
                "firstName" to b.str("firstName"), "fullAddress" to address(data, b.int("houseId"), b.int("roomId")), "gender" to b.int("gender"),
                "houseId" to b.int("houseId"), "idNum" to b.str("idNum"), "idNumType" to (b.int("idNumType") ?: 1), "mobilePhone" to b.str("mobilePhone"),
                "paid" to b.num("paid"), "paymentCycle" to b.int("paymentCycle"), "price" to b.num("price"), "rentEnd" to b.str("rentEnd"),
                "rentStart" to b.str("rentStart"), "reserveTime" to b.str("reserveTime"), "roomId" to b.int("roomId"), "status" to b.int("status"))
        }
        server.route("GET", "contract/contract-flatmate/edit/(\\d+)") { call ->
            call.user()
            // a booking being signed loads as its contract
            val id = call.groups[0].toInt()
            param(data, data.objects("contracts").firstOrNull { it.int("id") == id } ?: booking(data, id))
        }
        // reset, renew and change of a stored contract: its fields as sent; a renewal is a new contract after the old one
        server.route("POST", "contract/(reset-contract-fm|renew-contract-fm|approval-contract-flatmate)/(\\d+)") { call ->
            call.user()
            val old = contract(data, call.groups[1].toInt())
            if (call.groups[0] == "renew-contract-fm") {
                val c = old.deepCopy().apply { addProperty("id", nextId(data, "contracts", 9000)); addProperty("parentId", old.int("id")); addProperty("tagId", 5) }
                fill(data, c, call.json)
                check(c)
                old.addProperty("status", 2)
                data.array("contracts").add(c)
                contractResponse(c)
            } else {
                fill(data, old, call.json)
                check(old)
                contractResponse(old)
            }
        }
        server.route("POST", "contract/pre-contract-template") { call ->
            call.user()
            val c = call.json.obj("contract")
            mapOf("contractHtml" to "<html><body><h3>房屋租赁合同</h3><p>${call.json.obj("flatmate").str("firstName").orEmpty()}</p>" +
                "<p>${c.str("rentStart").orEmpty()} 至 ${c.str("conRentEnd").orEmpty()}</p></body></html>")
        }
        server.route("GET", "contract/house-contract-list") { call ->
            call.user()
            val houseId = call.int("houseId")
            val roomId = call.int("roomId")
            (data.objects("contracts") + data.objects("bookings")).filter {
                it.int("houseId") == houseId && (roomId == null || roomId == 0 || it.int("roomId") == roomId)
            }.map {
                val booking = it.has("recordId")
                mapOf("contractId" to it.int("id"), "actionStatus" to if (booking) 1 else 5, "firstName" to it.str("firstName"),
                    "mobilePhone" to it.str("mobilePhone"), "rentStart" to it.str("rentStart"), "rentEnd" to it.str("rentEnd"),
                    "statusStr" to statusStr(it))
            }
        }
    }

    private fun statusStr(c: JsonObject): String = if (c.has("recordId")) when (c.int("status")) {
        2 -> "已取消"; 3 -> "已撤销"; 4 -> "已签约"; else -> if (c.int("preConcertStatus") == 2) "已确认" else "待确认"
    } else when (c.int("status")) { 1 -> "执行中"; 2 -> "已续租"; else -> "已结束" }

    private fun booking(data: JsonObject, id: Int, byRecord: Boolean = false): JsonObject =
        data.objects("bookings").firstOrNull { it.int(if (byRecord) "recordId" else "id") == id } ?: throw ApiError(404, "BOK-404", "预订不存在")

    private fun bookings(server: StubServer) {
        val data = server.data
        server.route("GET", "integrated-contracts/(\\d+)") { call ->
            call.user()
            val b = booking(data, call.groups[0].toInt())
            val open = b.int("status") == 1
            val contract = JsonObject().apply {
                listOf("id", "recordId", "bizType", "houseId", "roomId", "preConcertStatus", "rentType", "paymentCycle", "depositType",
                    "advanceType", "advance", "paidType", "receType").forEach { k -> b.int(k)?.let { addProperty(k, it) } }
                listOf("rentStart", "rentEnd", "reserveTime", "sginTime", "depositCon").forEach { k -> b.str(k)?.let { addProperty(k, it) } }
                listOf("price", "paid").forEach { k -> b.num(k)?.let { addProperty(k, it) } }
                // the buttons work on a booking still open
                addProperty("btnBolt", if (open) 1 else 0)
                addProperty("btnCreate", if (open) 1 else 0)
            }
            mapOf("contract" to contract, "flatmate" to mapOf("firstName" to b.str("firstName"), "mobilePhone" to b.str("mobilePhone"),
                "certificateCode" to 1, "idNum" to b.str("idNum"), "gender" to b.int("gender")))
        }
        server.route("POST", "online-send-again/(\\d+)") { call ->
            call.user()
            val b = booking(data, call.groups[0].toInt(), byRecord = true)
            if (b.int("status") != 1) throw ApiError(400, "BOK-1001", "预订已结束")
            b.addProperty("sendCount", (b.int("sendCount") ?: 0) + 1)
            Unit
        }
        server.route("DELETE", "online-reserve/(\\d+)") { call ->
            call.user()
            booking(data, call.groups[0].toInt(), byRecord = true).addProperty("status", 2)
            Unit
        }
        server.route("GET", "contracts/(\\d+)/refund-deposit") { call ->
            call.user()
            val b = booking(data, call.groups[0].toInt())
            mapOf("paymentId" to b.int("id"), "payee" to b.str("firstName"), "prList" to listOf(
                mapOf("typeId" to 2, "typeName" to "押金", "amount" to (b.num("paid") ?: 0.0), "hasPay" to 1)))
        }
        // 撤销: the booking ends and its paid deposit is refunded
        server.route("POST", "contracts/(\\d+)/bolt") { call ->
            call.user()
            val b = booking(data, call.groups[0].toInt())
            if (b.int("status") != 1) throw ApiError(400, "BOK-1001", "预订已结束")
            b.addProperty("status", 3)
            b.add("bolt", call.json)
            Unit
        }
        server.route("POST", "contract/reserve-contract") { call ->
            call.user()
            val body = call.json
            val con = body.obj("contract")
            val b = JsonObject().apply {
                val id = nextId(data, "bookings", 8000)
                addProperty("id", id); addProperty("recordId", id + 1000); addProperty("status", 1); addProperty("preConcertStatus", 1)
                listOf("bizType", "houseId", "roomId", "rentType", "paymentCycle", "depositType", "paidType", "receType").forEach { k ->
                    con.int(k)?.let { addProperty(k, it) }
                }
                listOf("price", "paid", "deposit").forEach { k -> con.num(k)?.let { addProperty(k, it) } }
                con.str("rentStart")?.let { addProperty("rentStart", it) }
                con.str("conRentEnd")?.let { addProperty("rentEnd", it) }
                addProperty("reserveTime", day.format(java.util.Date()))
                listOf("firstName", "mobilePhone", "idNum").forEach { k -> body.obj("flatmate").str(k)?.let { addProperty(k, it) } }
            }
            if (b.str("firstName").isNullOrBlank()) throw ApiError(400, "CON-1001", "请填写预订人姓名")
            data.array("bookings").add(b)
            mapOf("contractResModel" to mapOf("contractId" to b.int("id"), "houseId" to b.int("houseId"), "roomId" to b.int("roomId"),
                "estateId" to 0, "bizType" to b.int("bizType"), "rentStart" to b.str("rentStart"), "rentEnd" to b.str("rentEnd"),
                "conRentEnd" to b.str("rentEnd"), "price" to b.num("price"), "rentType" to b.int("rentType"), "paymentCycle" to b.int("paymentCycle"),
                "sginTime" to "", "receType" to b.int("receType"), "paidType" to b.int("paidType"), "paid" to (b.num("paid") ?: 0.0),
                "cycleType" to 0, "fmCheck" to 0),
                "flatmateResModel" to mapOf("flatmateId" to 0, "houseId" to b.int("houseId"), "roomId" to b.int("roomId"), "bizType" to b.int("bizType"),
                    "firstName" to b.str("firstName"), "occupation" to 0, "gender" to 1, "country" to 1))
        }
    }

    /** The contract search of the account book's 租客 (billType 1) and 业主 (billType 5) entries. */
    private fun search(server: StubServer) {
        val data = server.data
        server.route("GET", "users/0/auto_contractlist") { call ->
            call.user()
            val key = call.param("searchKey").orEmpty()
            val billType = call.int("billType")
            fun addressOf(c: JsonObject) = c.str("addressFull") ?: address(data, c.int("houseId"), c.int("roomId"))
            val rows = data.objects("contracts").filter { c ->
                (billType == null || billType == 0 || c.int("billType") == billType) &&
                    listOf(c.str("firstName"), c.str("mobilePhone"), addressOf(c)).any { it.orEmpty().contains(key) }
            }.map { c ->
                mapOf("id" to c.int("id"), "contractId" to c.int("id"), "bizType" to c.int("bizType"), "houseId" to c.int("houseId"),
                    "roomId" to (c.int("roomId") ?: 0), "buildingId" to (c.int("buildingId") ?: 0), "status" to c.int("status"),
                    "addressFull" to addressOf(c), "firstName" to c.str("firstName"), "actionStatusStr" to statusStr(c))
            }
            val offset = call.int("offset") ?: 0
            val limit = call.int("limit") ?: 20
            mapOf("data" to rows.drop(offset).take(limit), "total" to rows.size)
        }
    }

    /** The handover: meters and the asset templates of a house. */
    private fun delivery(server: StubServer) {
        val data = server.data
        server.route("GET", "delivery-meter-list") { call ->
            call.user()
            val meters = data.objects("costMeters").filter { it.int("houseId") == call.int("houseId") }
            mapOf("data" to meters.filter { it.int("commonType") != 1 }, "otherData" to meters.filter { it.int("commonType") == 1 })
        }
        server.route("POST", "contract/pro-delivery-check") { call ->
            call.user()
            mapOf("count" to call.json.array("livingCosts").size())
        }
        // a new contract's handover defaults (GoodsDeliveryService): type 1 the items of the house's default asset
        // template (its bizType's), else the living costs of the house's (or room's) meters
        server.route("GET", "house-asset-info-details/obtain-resource") { call ->
            call.user()
            val rows = if (call.int("type") == 1) {
                val model = data.objects("assetModels").firstOrNull { it.int("bizType") == call.int("bizType") && it.int("isDefault") == 1 }
                listOf("rlist", "clist").flatMap { model?.objects(it).orEmpty() }.map {
                    mapOf("type" to 1, "typeId" to it.int("typeId"), "subTypeId" to it.int("subTypeId"), "itemId" to it.int("itemId"),
                        "count" to it.int("count"), "way" to it.int("way"), "paymentMode" to 0, "remark" to "")
                }
            } else data.objects("costMeters").filter { it.int("houseId") == call.int("houseId") && (call.int("roomId") ?: 0).let { r -> r == 0 || it.int("roomId") == r } }
                .map { mapOf("type" to 2, "typeId" to it.int("costTypeId"), "subTypeId" to 0, "itemId" to 0, "count" to 0, "way" to 0,
                    "paymentMode" to it.int("prePayment"), "remark" to "") }
            mapOf("data" to rows, "count" to rows.size)
        }
        server.route("GET", "get-house-setup-assets") { call ->
            call.user()
            val models = data.array("assetModels").filter { it.asJsonObject.int("bizType") == call.int("bizType") }
            mapOf("data" to models, "total" to models.size)
        }
    }
}
