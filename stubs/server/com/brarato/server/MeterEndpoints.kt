/*
 * Registers the estate and meter-reading routes on a StubServer, reading and changing its shared
 * in-memory seed data. A meter counts as read this month when one of its records has
 * operationSource 1, a billStatus other than 4 and a currDate in the current month. Posting
 * readings checks every row before changing anything. It then appends a record to each meter and
 * moves the meter's currScale and currDate forward. For a meter with a contract, it also adds a
 * bill and a costApprovals row that shares the record's id. Voiding sets the records' billStatus
 * to 4 and their bills' status to 6. Changing a meter resets its scale with a record that has no
 * cost.
 */
package com.brarato.server

import com.brarato.server.Endpoints.array
import com.brarato.server.Endpoints.employee
import com.brarato.server.Endpoints.int
import com.brarato.server.Endpoints.objects
import com.brarato.server.Endpoints.page
import com.brarato.server.Endpoints.str
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Estates (EstateApi) and meter reading (MeterRecorderService, ApprovalMeterApi.getPaymentId,
 * inteligent/read-logs). Each meter of a house (costMeters) keeps its last reading (currScale,
 * currDate) and its records; a reading makes a record and, with a tenant, a meter bill.
 */
internal object MeterEndpoints {

    private fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    private fun month() = today().substring(0, 7)

    fun register(server: StubServer) {
        estates(server)
        readings(server)
    }

    private fun readThisMonth(m: JsonObject) =
        m.objects("records").any { it.int("operationSource") == 1 && it.int("billStatus") != 4 && it.str("currDate").orEmpty().startsWith(month()) }

    /** Estates: the city/area/estate tree, those with houses (bills), those with meters and how many are unread. */
    private fun estates(server: StubServer) {
        val data = server.data
        fun estate(e: JsonObject, meters: List<JsonObject>, bills: Int?) = mapOf(
            "id" to e.int("id"), "name" to e.str("name"), "ename" to e.str("ename"), "shortName" to e.str("shortName"),
            "billNum" to bills, "totalSum" to meters.size, "noRecordSum" to meters.count { !readThisMonth(it) },
            // an estate of a whole building (独栋) reads its meters by floor
            "estateStatus" to if (data.objects("houses").any { it.int("estateId") == e.int("id") && it.int("bizType") == 3 }) 2 else 1
        )
        server.route("GET", "estates/meter") { call ->
            call.user()
            val meters = data.objects("costMeters")
            page(call, data.objects("estates").filter { e -> meters.any { it.int("estateId") == e.int("id") } }
                .map { e -> estate(e, meters.filter { it.int("estateId") == e.int("id") }, null) })
        }
        server.route("GET", "estates/bill") { call ->
            call.user()
            val houses = data.objects("houses")
            // billNum: the rented houses and rooms of the estate, each with its contract's bills
            fun rented(h: JsonObject) = (h.getAsJsonArray("rooms")?.map { it.asJsonObject } ?: listOf(h)).count { (it.int("contractId") ?: 0) != 0 }
            page(call, data.objects("estates").filter { e -> houses.any { it.int("estateId") == e.int("id") } }
                .map { e -> estate(e, emptyList(), houses.filter { it.int("estateId") == e.int("id") }.sumOf { rented(it) }) })
        }
        server.route("GET", "estates/tree") { call ->
            call.user()
            val cityId = data.getAsJsonObject("company").str("cityId")
            val areas = data.getAsJsonObject("areas").getAsJsonArray(cityId)?.map { it.asJsonObject }.orEmpty()
            areas.map { area ->
                mapOf("id" to area.str("id")!!.toInt(), "buildingId" to 0, "name" to area.str("name"), "areaList" to area.objects("distinctList").map { road ->
                    mapOf("id" to road.str("id")!!.toInt(), "buildingId" to area.str("id")!!.toInt(), "name" to road.str("name"),
                        "areaList" to data.objects("estates").filter { it.str("roadId") == road.str("id") }.map {
                            mapOf("id" to it.int("id"), "buildingId" to 0, "name" to it.str("name"), "parentId" to road.str("id")!!.toInt(),
                                "sort" to it.str("shortName"), "ename" to it.str("ename"))
                        })
                })
            }
        }
    }

    private fun meter(data: JsonObject, costHouseId: Int?) =
        data.objects("costMeters").firstOrNull { it.int("costHouseId") == costHouseId } ?: throw ApiError(404, "MTR-1001", "仪表不存在")

    /** Record ids run above those of the meter bills awaiting approval (costApprovals), which share them. */
    private fun nextRecordId(data: JsonObject) =
        ((data.objects("costMeters").flatMap { it.objects("records") } + data.objects("costApprovals")).mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1

    /**
     * The meter bill of a tenant's reading: a bill of the contract (bills, one 水电费 item) and its
     * row among the meter bills to approve (costApprovals: billStatus 2 waits, 1 passed, as the app
     * reads them).
     */
    private fun meterBill(data: JsonObject, m: JsonObject, record: JsonObject, waiting: Boolean, userName: String?): Int {
        val bills = data.array("bills")
        val billId = (data.objects("bills").mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1
        val itemId = (data.objects("bills").flatMap { it.objects("recordList") }.mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1
        val amount = record.get("payment").asDouble
        bills.add(JsonObject().apply {
            addProperty("id", billId); addProperty("contractId", m.int("contractId")); addProperty("paymentType", 1); addProperty("billType", 1)
            addProperty("typeName", "水电费"); addProperty("firstName", m.str("flamateName")); addProperty("address", m.str("addressFull"))
            addProperty("status", 2); addProperty("hasPay", 1); addProperty("deadLine", record.str("currDate")); addProperty("remark", "")
            addProperty("enclosure", ""); addProperty("payee", userName); addProperty("accountNo", ""); addProperty("bankId", 0)
            add("recordList", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("id", itemId); addProperty("typeId", 8); addProperty("typeName", "水电费"); addProperty("amount", amount)
                    addProperty("leftPayment", amount); addProperty("recePayment", 0); addProperty("hasPay", 1); addProperty("status", 2)
                    addProperty("paySource", 1); addProperty("shareFlag", 0); addProperty("rentStart", record.str("preDate")); addProperty("rentEnd", record.str("currDate"))
                    addProperty("duration", ""); addProperty("unit", if (m.int("type") == 2) "度" else "吨"); addProperty("unitFee", m.get("unitPrice").asDouble); addProperty("costStr", "")
                })
            })
        })
        data.array("costApprovals").add(JsonObject().apply {
            listOf("inteligentFlag", "flamateName", "address1", "address2", "addressFull", "bizType", "building", "cell", "commonType", "costHouseId",
                "estateId", "estateName", "houseId", "meterId", "room", "roomId", "serialNum", "type", "unitPrice").forEach { k -> m.get(k)?.let { add(k, it) } }
            listOf("id", "payment", "currDate", "currScale", "preDate", "preScale", "scaleDiff", "enclosure", "createUserName").forEach { k -> add(k, record.get(k)) }
            addProperty("deadLine", record.str("currDate")); addProperty("createTime", today()); addProperty("updateTime", today())
            addProperty("description", null as String?); addProperty("billStatus", if (waiting) 2 else 1); addProperty("paymentId", billId)
        })
        return billId
    }

    private fun images(value: JsonElement?): String = when {
        value == null || value.isJsonNull -> "[]"
        value.isJsonArray -> value.toString()
        else -> value.asString
    }

    /** The meters to read of an estate, their filters, readings, history, voiding a bill, changing a meter. */
    private fun readings(server: StubServer) {
        val data = server.data
        val approval = { data.getAsJsonObject("preferences").getAsJsonObject("comm").int("meterReadingApproval") == 1 }
        server.route("GET", "meter-records/filter") { call ->
            call.user()
            val meters = data.objects("costMeters").filter { it.int("estateId") == call.int("estateId") }
            mapOf(
                "floors" to meters.mapNotNull { it.str("floor") }.distinct().sortedBy { it.toIntOrNull() ?: 0 },
                "types" to meters.mapNotNull { it.int("type") }.distinct(), "noRecordSum" to meters.count { !readThisMonth(it) }
            )
        }
        server.route("GET", "meter-records/meters") { call ->
            call.user()
            val key = call.param("searchKey").orEmpty()
            val inEstate = data.objects("costMeters").filter { it.int("estateId") == call.int("estateId") }
            val rows = inEstate.filter { m ->
                val signed = (m.int("contractId") ?: 0) != 0
                (call.int("type") == null || call.int("type") == m.int("type")) &&
                    (call.param("floor").isNullOrBlank() || call.param("floor") == m.str("floor")) &&
                    when (call.int("signingStatus")) { 1 -> signed; 2 -> !signed; else -> true } &&
                    when (call.int("existCurrentMonth")) { 1 -> !readThisMonth(m); 2 -> readThisMonth(m); else -> true } &&
                    (call.int("deliveryStatus") == null || call.int("deliveryStatus") == m.int("deliveryStatus")) &&
                    (key.isEmpty() || m.str("room").orEmpty().contains(key))
            }
            val p = page(call, rows.map { m ->
                JsonObject().apply {
                    m.entrySet().filter { it.key != "records" }.forEach { (k, v) -> add(k, v) }
                    addProperty("existCurrentMonth", if (readThisMonth(m)) 2 else 1)
                }
            })
            p + mapOf(
                "fetchTime" to 0, "limit" to p["pageSize"], "offset" to 0, "pageTotal" to 0, "searchKey" to key, "totalAmount" to 0,
                "totalSum" to inEstate.count { !readThisMonth(it) }, "parameter" to 0
            )
        }
        server.route("POST", "meter-records") { call ->
            val userId = call.user()
            val req = call.json.getAsJsonArray("req")?.map { it.asJsonObject }?.takeIf { it.isNotEmpty() }
                ?: throw ApiError(400, "MTR-1002", "未编辑任何数据")
            val meters = req.map { r -> meter(data, r.int("costHouseId")) to r }
            meters.forEach { (m, r) ->
                val curr = r.get("currScale")?.asDouble ?: throw ApiError(400, "MTR-1003", "请输入仪表读数")
                if (curr < (r.get("preScale")?.asDouble ?: m.get("currScale").asDouble)) throw ApiError(400, "MTR-1004", "本次读数不能小于上次读数")
            }
            meters.map { (m, r) ->
                val pre = r.get("preScale")?.asDouble ?: m.get("currScale").asDouble
                val curr = r.get("currScale").asDouble
                val diff = curr - pre
                val tenant = (m.int("contractId") ?: 0) != 0
                val id = nextRecordId(data)
                // a tenant's reading makes a bill; with approval on it waits for approval (待生成)
                val billStatus = if (!tenant) 3 else if (approval()) 2 else 1
                val currDate = r.str("currDate") ?: today()
                m.array("records").add(JsonObject().apply {
                    addProperty("id", id)
                    addProperty("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
                    addProperty("createUserName", data.employee(userId).str("firstName"))
                    addProperty("payment", if (tenant) diff * m.get("unitPrice").asDouble else 0.0)
                    addProperty("enclosure", images(r.get("enclosureImages")))
                    addProperty("flamateName", m.str("flamateName"))
                    addProperty("billStatus", billStatus)
                    addProperty("commonType", m.int("commonType"))
                    addProperty("preDate", r.str("preDate") ?: m.str("currDate"))
                    addProperty("preScale", pre)
                    addProperty("currDate", currDate)
                    addProperty("currScale", curr)
                    addProperty("scaleDiff", diff)
                    addProperty("subtotal", diff * m.get("unitPrice").asDouble)
                    addProperty("prePayment", m.int("prePayment"))
                    addProperty("operationSource", 1)
                })
                if (tenant) meterBill(data, m, m.objects("records").last(), billStatus == 2, data.employee(userId).str("firstName"))
                m.addProperty("currScale", curr)
                m.addProperty("currDate", currDate)
                mapOf("id" to id, "billStatus" to billStatus, "scale" to curr, "currDate" to currDate)
            }.let { mapOf("data" to it, "count" to it.size) }
        }
        server.route("GET", "meter-records/history") { call ->
            call.user()
            page(call, meter(data, call.int("costHouseId")).objects("records").sortedByDescending { it.int("id") })
        }
        server.route("POST", "meter-records/invalidate") { call ->
            call.user()
            val ids = call.json.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
            val records = data.objects("costMeters").flatMap { it.objects("records") }.filter { it.int("id") in ids }
            if (records.isEmpty()) throw ApiError(404, "MTR-1005", "抄表记录不存在")
            records.forEach { it.addProperty("billStatus", 4) }
            // the meter bill of the contract goes with it (void: status 6)
            val paymentIds = data.objects("costApprovals").filter { it.int("id") in ids }.mapNotNull { it.int("paymentId") }
            data.objects("bills").filter { it.int("id") in paymentIds }.forEach {
                it.addProperty("status", 6)
                it.addProperty("wasteDate", today())
            }
            Unit
        }
        server.route("POST", "meter-records/change-meter") { call ->
            val userId = call.user()
            val body = call.json
            val m = meter(data, body.int("costHouseId"))
            val scale = body.get("currScale")?.takeUnless { it.isJsonNull }?.asString?.toDoubleOrNull() ?: throw ApiError(400, "MTR-1006", "请填写初始读数")
            val date = body.str("currDate")?.take(10) ?: today()
            m.array("records").add(JsonObject().apply {
                addProperty("id", nextRecordId(data))
                addProperty("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
                addProperty("createUserName", data.employee(userId).str("firstName"))
                addProperty("payment", 0.0)
                addProperty("enclosure", images(body.get("images")))
                addProperty("flamateName", m.str("flamateName"))
                addProperty("billStatus", 3)
                addProperty("commonType", m.int("commonType"))
                addProperty("preScale", m.get("currScale").asDouble)
                addProperty("preDate", m.str("currDate"))
                addProperty("currDate", date)
                addProperty("currScale", scale)
                addProperty("scaleDiff", 0.0)
                addProperty("subtotal", 0.0)
                addProperty("prePayment", m.int("prePayment"))
                addProperty("operationSource", 3)
            })
            m.addProperty("currScale", scale)
            m.addProperty("currDate", date)
            Unit
        }
        // the smart meter's reading now: that of the device a meter of a house is linked to
        server.route("GET", "inteligent/read-logs") { call ->
            call.user()
            val m = data.objects("costMeters").firstOrNull { it.int("meterId") == call.int("meterId") && it.int("inteligentFlag") == 1 }
            val device = m?.let { c -> data.objects("iotMeters").firstOrNull { it.int("id") == c.int("meterId") && it.int("type") == c.int("deviceType") } }
            val logs = if (device == null || device.int("onoffline") != 1) JsonArray()
            else JsonArray().apply { add(JsonObject().apply { addProperty("readScale", device.get("deviceScale").asDouble) }) }
            mapOf("data" to logs, "count" to logs.size())
        }
    }
}
