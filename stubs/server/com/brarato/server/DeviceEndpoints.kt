package com.brarato.server

import com.brarato.server.Endpoints.array
import com.brarato.server.Endpoints.employee
import com.brarato.server.Endpoints.int
import com.brarato.server.Endpoints.objects
import com.brarato.server.Endpoints.page
import com.brarato.server.Endpoints.str
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Smart devices (DeviceService) and work orders (RepairService, CleanService, ViewOrderService).
 * Locks and meters keep their state here: a lock is locked (1) or open (2), a meter's supply is on
 * (tripState 1) or cut (2); a meter's device reading (deviceScale) runs ahead of the last reading
 * charged for (meterScale), and the tenant's balance pays for the difference.
 */
internal object DeviceEndpoints {

    /** Device types by DeviceTypeEnum id, their list path and the id field of their rows. */
    private class Kind(val typeId: Int, val name: String, val path: String, val idField: String)

    private val kinds = listOf(
        Kind(1, "门锁", "locks", "lockId"),
        Kind(2, "电表", "ele-meters", "elemeterId"),
        Kind(3, "冷水表", "water-meters", "watermeterId"),
        Kind(4, "热水表", "hot-water-meters", "watermeterId")
    )

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun register(server: StubServer) {
        devices(server)
        locks(server)
        meters(server)
        workOrders(server)
    }

    private fun devicesOf(data: JsonObject, kind: Kind): List<JsonObject> =
        if (kind.typeId == 1) data.objects("iotLocks") else data.objects("iotMeters").filter { it.int("type") == kind.typeId }

    private fun kind(typeId: Int?) = kinds.firstOrNull { it.typeId == typeId } ?: throw ApiError(400, "DEV-1001", "没有这类设备")

    private fun estatesOf(data: JsonObject) = data.objects("estates")

    /** Device types with counts, the house kinds and estates that have a type, the device lists. */
    private fun devices(server: StubServer) {
        val data = server.data
        server.route("GET", "devices/type-count") { call ->
            call.user()
            mapOf("errorCode" to "0", "message" to "", "data" to kinds.map { k ->
                val list = devicesOf(data, k)
                mapOf(
                    "id" to k.typeId, "name" to k.name, "totalNum" to list.size,
                    "onLineNum" to list.count { it.int("onoffline") == 1 }, "offLineNum" to list.count { it.int("onoffline") != 1 },
                    "lowPowerNum" to list.count { it.int("lowPowerFlag") == 2 }
                )
            })
        }
        server.route("GET", "devices/{type}/house-count") { call ->
            call.user()
            val list = devicesOf(data, kind(call.groups[0].toIntOrNull()))
            mapOf(
                "type" to 0, "aptCount" to list.count { it.int("bizType") == 1 },
                "roomCount" to list.count { it.int("bizType") == 2 }, "buildingHouseCount" to list.count { it.int("bizType") == 3 }
            )
        }
        server.route("GET", "devices/{type}/estates") { call ->
            call.user()
            val list = devicesOf(data, kind(call.groups[0].toIntOrNull())).filter { d -> call.int("bizType").let { it == null || it == d.int("bizType") } }
            val ids = list.map { it.int("estateId") }.toSet()
            page(call, estatesOf(data).filter { it.int("id") in ids }.map { mapOf("id" to it.int("id"), "name" to it.str("name"), "shortName" to it.str("shortName")) })
        }
        kinds.forEach { k ->
            server.route("GET", k.path) { call ->
                call.user()
                val key = call.param("searchKey").orEmpty()
                val rows = devicesOf(data, k).filter { d ->
                    fun eq(param: String, field: String = param) = call.int(param).let { it == null || it == d.int(field) }
                    (call.int("estateId").let { it == null || it == 0 || it == d.int("estateId") }) && eq("bizType") && eq("onoffline") &&
                        eq("tripState") &&
                        // the filter's lowPower 1 asks for low batteries, 2 for sufficient ones (lowPowerFlag 1)
                        call.int("lowPower").let { it == null || (it == 1) == (d.int("lowPowerFlag") != 1) } &&
                        (key.isEmpty() || listOf("address2", "sequenceId").any { d.str(it).orEmpty().contains(key) })
                }
                // one group per estate, in estate order; the page is cut from the devices
                val size = call.int("pageSize")?.takeIf { it > 0 } ?: rows.size.coerceAtLeast(1)
                val num = (call.int("pageNum") ?: 1).coerceAtLeast(1)
                val shown = rows.sortedBy { it.int("estateId") }.drop((num - 1) * size).take(size)
                mapOf("count" to rows.size, "data" to shown.groupBy { it.int("estateId") }.map { (estateId, list) ->
                    mapOf(
                        "id" to estateId, "count" to rows.count { it.int("estateId") == estateId },
                        "fullName" to estatesOf(data).firstOrNull { it.int("id") == estateId }?.str("name"),
                        "childList" to list.map { row(it, k) }
                    )
                })
            }
        }
    }

    private fun row(d: JsonObject, k: Kind) = mapOf(
        k.idField to d.int("id"), "uuid" to d.str("uuid"), "sequenceId" to d.str("sequenceId"), "address2" to d.str("address2"),
        "bizType" to d.int("bizType"), "commonType" to d.int("commonType"), "onoffline" to d.int("onoffline"),
        "tripState" to d.int("tripState"), "lowPowerFlag" to d.int("lowPowerFlag"), "meterScale" to d.get("meterScale")?.asDouble
    )

    private fun lock(data: JsonObject, id: Int?) =
        data.objects("iotLocks").firstOrNull { it.int("id") == id } ?: throw ApiError(404, "DEV-1002", "门锁不存在")

    /** Remote unlock, the lock's state and its authorisations (freeze, delete, add, edit). */
    private fun locks(server: StubServer) {
        val data = server.data
        val types = { data.objects("lockAuthTypes") }
        server.route("POST", "locks/{id}/remote-open") { call ->
            call.user()
            val lock = lock(data, call.groups[0].toIntOrNull())
            if (lock.int("onoffline") != 1) throw ApiError(400, "DEV-1003", "门锁离线，无法远程开锁")
            lock.addProperty("lockState", 2)
            lock.addProperty("lastOpenTime", now())
            Unit
        }
        server.route("GET", "locks/{id}/status") { call ->
            call.user()
            val lock = lock(data, call.groups[0].toIntOrNull())
            mapOf("lockId" to lock.int("id"), "onoffline" to lock.int("onoffline"), "lockState" to lock.int("lockState"))
        }
        server.route("GET", "locks/{id}/auth-types") { call ->
            call.user()
            lock(data, call.groups[0].toIntOrNull())
            mapOf("errorCode" to "0", "message" to "", "data" to types())
        }
        server.route("GET", "locks/{id}/auths") { call ->
            call.user()
            val lock = lock(data, call.groups[0].toIntOrNull())
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm")
            mapOf("errorCode" to "0", "message" to "", "data" to lock.objects("auths").map { a ->
                val type = types().firstOrNull { it.int("id") == a.int("openType") }
                val start = a.get("start")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
                val end = a.get("end")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
                mapOf(
                    "authId" to a.int("authId"), "name" to a.str("name"), "autherName" to a.str("name"), "phone" to a.str("phone"),
                    "status" to a.int("status"), "statusStr" to if (a.int("status") == 0) "正常" else "冻结",
                    "openType" to a.int("openType"), "openTypeStr" to type?.str("name"), "enabledAuthFlag" to a.int("enabledAuthFlag"),
                    "frozenFlag" to a.int("status"), "start" to start, "end" to end,
                    "startStr" to if (start == 0L) null else fmt.format(Date(start)), "endStr" to if (end == 0L) null else fmt.format(Date(end))
                )
            })
        }
        fun auth(call: Call): Pair<JsonObject, JsonObject> {
            call.user()
            val lock = lock(data, call.groups[0].toIntOrNull())
            val auth = lock.objects("auths").firstOrNull { it.int("authId") == call.groups[1].toIntOrNull() }
                ?: throw ApiError(404, "DEV-1004", "授权不存在")
            return lock to auth
        }
        server.route("PUT", "locks/{id}/auths/{authId}/freeze") { call -> auth(call).second.addProperty("status", 1); Unit }
        server.route("PUT", "locks/{id}/auths/{authId}/unfreeze") { call -> auth(call).second.addProperty("status", 0); Unit }
        server.route("DELETE", "locks/{id}/auths/{authId}") { call ->
            val (lock, auth) = auth(call)
            lock.array("auths").remove(auth)
            Unit
        }
        /** The form's values: openType, enabledAuthFlag (1 yes, 2 no), startStr/endStr as dates, phone, name. */
        fun fill(auth: JsonObject, body: JsonObject, creating: Boolean) {
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            fun time(key: String) = body.str(key)?.let { v -> v.toLongOrNull() ?: runCatching { fmt.parse(v)!!.time }.getOrNull() ?: SimpleDateFormat("yyyy-MM-dd HH:mm").parse(v).time }
            if (creating) {
                val type = types().firstOrNull { it.int("id") == body.int("openType") } ?: throw ApiError(400, "DEV-1005", "请选择开门方式")
                val phone = body.str("phone")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "DEV-1006", "请填写手机号码")
                auth.addProperty("openType", type.int("id"))
                auth.addProperty("phone", phone)
            }
            body.str("name")?.let { auth.addProperty("name", it) }
            auth.addProperty("enabledAuthFlag", if (body.int("enabledAuthFlag") == 1) 1 else 2)
            auth.addProperty("start", time("startStr") ?: 0L)
            auth.addProperty("end", time("endStr") ?: 0L)
            if ((auth.get("end")?.asLong ?: 0L) in 1 until (auth.get("start")?.asLong ?: 0L))
                throw ApiError(400, "DEV-1007", "结束时间要大于开始时间")
        }
        server.route("POST", "locks/{id}/auths") { call ->
            call.user()
            val lock = lock(data, call.groups[0].toIntOrNull())
            val auths = lock.array("auths")
            val id = (data.objects("iotLocks").flatMap { it.objects("auths") }.mapNotNull { it.int("authId") }.maxOrNull() ?: 0) + 1
            val auth = JsonObject().apply { addProperty("authId", id); addProperty("status", 0) }
            fill(auth, call.json, creating = true)
            auths.add(auth)
            Unit
        }
        server.route("PUT", "locks/{id}/auths/{authId}") { call ->
            val (_, auth) = auth(call)
            fill(auth, call.json, creating = false)
            Unit
        }
    }

    private fun meter(data: JsonObject, path: String, id: Int?): JsonObject {
        val k = kinds.first { it.path == path }
        return devicesOf(data, k).firstOrNull { it.int("id") == id } ?: throw ApiError(404, "DEV-1008", "仪表不存在")
    }

    /** Meter detail, read now (charge the tenant), switch on and off, recharge and its records. */
    private fun meters(server: StubServer) {
        val data = server.data
        kinds.drop(1).forEach { k ->
            val electric = k.typeId == 2
            server.route("GET", "${k.path}/{id}") { call ->
                call.user()
                val m = meter(data, k.path, call.groups[0].toIntOrNull())
                mapOf(
                    "flatmateName" to m.str("flatmateName"), "flatmatePhone" to m.str("flatmatePhone"), "sequenceId" to m.str("sequenceId"),
                    "uuid" to m.str("uuid"), "meterScale" to "%.2f".format(m.get("meterScale").asDouble), "price" to m.get("price").asDouble.toString(),
                    "prePaymentStr" to if (m.int("prePayment") == 0) "预付费" else "后付费", "flatmateBalance" to "%.2f".format(m.get("balance").asDouble),
                    "tripStateStr" to when { m.int("tripState") != 1 -> if (electric) "断电" else "断水"; else -> if (electric) "正常供电" else "正常供水" },
                    "meterValueId" to m.get("meterValueId")?.takeUnless { it.isJsonNull }?.asLong, "addressFull" to m.str("addressFull")
                )
            }
            server.route("POST", "${k.path}/values/{id}/reading") { call ->
                call.user()
                val m = devicesOf(data, k).firstOrNull { it.get("meterValueId")?.takeUnless { v -> v.isJsonNull }?.asLong == call.groups[0].toLongOrNull() }
                    ?: throw ApiError(404, "DEV-1009", "当前仪表不支持读表扣费")
                if (m.int("onoffline") != 1) throw ApiError(400, "DEV-1010", "仪表离线，无法读表")
                val used = m.get("deviceScale").asDouble - m.get("meterScale").asDouble
                m.addProperty("meterScale", m.get("deviceScale").asDouble)
                m.addProperty("balance", m.get("balance").asDouble - used * m.get("price").asDouble)
                Unit
            }
            listOf("switch-on" to 1, "switch-off" to 2).forEach { (action, state) ->
                server.route("PUT", "${k.path}/{id}/$action") { call ->
                    call.user()
                    val m = meter(data, k.path, call.groups[0].toIntOrNull())
                    if (m.int("onoffline") != 1) throw ApiError(400, "DEV-1010", "仪表离线，指令无法送达")
                    m.addProperty("tripState", state)
                    Unit
                }
            }
            server.route("POST", "${k.path}/{id}/recharge") { call ->
                call.user()
                val m = meter(data, k.path, call.groups[0].toIntOrNull())
                val amount = call.json.get("amount")?.asDouble?.takeIf { it > 0 } ?: throw ApiError(400, "DEV-1011", "请输入充值金额")
                val price = m.get("price").asDouble
                val balance = m.get("balance").asDouble + amount
                m.addProperty("balance", balance)
                m.array("recharges").add(JsonObject().apply {
                    addProperty("chargeTime", now())
                    addProperty("totalAmount", "%.2f".format(amount))
                    addProperty("totalNum", "%.2f".format(amount / price))
                    addProperty("price", price.toString())
                    addProperty("balance", "%.2f".format(balance))
                })
                Unit
            }
            server.route("GET", "${k.path}/{id}/recharge-records") { call ->
                call.user()
                val m = meter(data, k.path, call.groups[0].toIntOrNull())
                val from = call.param("startDate").orEmpty()
                val to = call.param("endDate").orEmpty() + " 23:59:59"
                page(call, m.objects("recharges").filter { r -> r.str("chargeTime")!!.let { it >= from && it <= to } }
                    .sortedByDescending { it.str("chargeTime") })
            }
        }
    }

    /** Repair, cleaning and viewing orders: lists by finished or not, detail, assign, visit time, state, status, comments. */
    private fun workOrders(server: StubServer) {
        val data = server.data
        listOf("repairs" to "repairState", "cleans" to "priority", "view-orders" to "viewState").forEach { (path, stateField) ->
            fun orders() = data.objects("workOrders").filter { it.str("kind") == path }
            fun order(call: Call) = orders().firstOrNull { it.int("id") == call.groups[0].toIntOrNull() } ?: throw ApiError(404, "WO-1001", "工单不存在")
            fun act(order: JsonObject, userId: Int, comment: String) {
                order.array("actions").add(JsonObject().apply {
                    addProperty("trackDateFormat", now())
                    addProperty("trackUserName", data.employee(userId).str("firstName"))
                    addProperty("comment", comment)
                })
            }
            server.route("GET", path) { call ->
                call.user()
                val status = call.int("searchType")
                page(call, orders().filter { status == null || it.int("status") == status }.sortedByDescending { it.int("id") })
            }
            server.route("GET", "$path/mapping") { call ->
                call.user()
                data.getAsJsonObject("workOrderMappings").get(path) ?: throw ApiError(404, "404", "没有这个接口")
            }
            server.route("POST", path) { call ->
                val userId = call.user()
                val body = call.json
                for ((key, message) in listOf("applyName" to "请填写申请人", "applyPhone" to "请填写手机号", "remark" to "请填写详情描述"))
                    if (body.str(key).isNullOrBlank()) throw ApiError(400, "WO-1002", message)
                val houseId = body.int("houseId") ?: body.int("buildingId") ?: throw ApiError(400, "WO-1003", "请选择房源")
                val house = data.objects("houses").firstOrNull { it.int("houseId") == houseId || it.int("buildingId") == houseId }
                val room = house?.objects("rooms")?.firstOrNull { it.int("roomId") == body.int("roomId") }
                val mapping = data.getAsJsonObject("workOrderMappings").getAsJsonArray(path)?.map { it.asJsonObject }.orEmpty()
                fun named(list: List<JsonObject>, id: Int?) = list.firstOrNull { it.int("id") == id }
                val area = named(mapping, body.int("repairAreaId"))
                val type = area?.let { named(it.objects("child"), body.int("repairTypeId")) }
                val item = type?.let { named(it.objects("child"), body.int("repairItemId")) }
                val order = JsonObject().apply {
                    addProperty("id", (data.objects("workOrders").mapNotNull { it.int("id") }.maxOrNull() ?: 0) + 1)
                    addProperty("kind", path)
                    addProperty("status", 1)
                    addProperty(stateField, 1)
                    addProperty("addressFull", listOfNotNull(house?.str("estateName"), house?.str("building"), house?.str("cell"), house?.str("room"), room?.str("room")).joinToString(""))
                    addProperty("applyName", body.str("applyName"))
                    addProperty("userPhone", body.str("applyPhone"))
                    addProperty("remark", body.str("remark"))
                    addProperty("orderDate", body.str("orderDate") ?: body.str("applyDate"))
                    addProperty("orderTime", body.str("orderTime") ?: body.str("applyTime"))
                    addProperty("repairAreaName", area?.str("name"))
                    addProperty("repairTypeName", type?.str("name"))
                    addProperty("repairItemName", item?.str("name"))
                    addProperty("cleanTypeName", mapping.firstOrNull { it.int("type") == body.int("cleanType") }?.str("typeName"))
                    addProperty("createTime", now())
                    add("photoUrls", body.get("photoUrls"))
                }
                data.array("workOrders").add(order)
                act(order, userId, "新建了工单")
                mapOf("id" to order.int("id"))
            }
            server.route("GET", "$path/{id}") { call -> call.user(); order(call) }
            server.route("GET", "$path/{id}/actions") { call -> call.user(); order(call).array("actions") }
            server.route("PUT", "$path/{id}/assign") { call ->
                val userId = call.user()
                val order = order(call)
                val e = data.objects("employees").firstOrNull { it.int("employeeId") == call.json.int("trackUserId") && it.int("employeeId") != 0 }
                    ?: throw ApiError(400, "WO-1004", "跟进人不存在")
                order.addProperty("trackUserId", e.int("employeeId"))
                order.addProperty("trackUserName", e.str("firstName"))
                act(order, userId, "指派给${e.str("firstName")}")
                Unit
            }
            server.route("PUT", "$path/{id}/visit-time") { call ->
                val userId = call.user()
                val order = order(call)
                val time = call.json.str("visitTime") ?: throw ApiError(400, "WO-1005", "请选择上门时间")
                order.addProperty("visitTime", time)
                act(order, userId, "约定上门时间$time")
                Unit
            }
            server.route("PUT", "$path/{id}/state") { call ->
                val userId = call.user()
                val order = order(call)
                val state = call.json.int(stateField)?.takeIf { it in listOf(1, 5, 10) } ?: throw ApiError(400, "WO-1006", "状态不正确")
                order.addProperty(stateField, state)
                act(order, userId, "将状态改为${mapOf(1 to "待处理", 5 to "处理中", 10 to "已处理")[state]}")
                Unit
            }
            server.route("PUT", "$path/{id}/status") { call ->
                val userId = call.user()
                val order = order(call)
                val status = call.json.int("status")?.takeIf { it == 1 || it == 2 } ?: throw ApiError(400, "WO-1007", "状态不正确")
                order.addProperty("status", status)
                act(order, userId, if (status == 2) "完成了工单" else "重新打开了工单")
                order
            }
            server.route("POST", "$path/{id}/comments") { call ->
                val userId = call.user()
                val comment = call.json.str("comment")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "WO-1008", "请填写跟进内容")
                act(order(call), userId, comment)
                Unit
            }
        }
    }
}
