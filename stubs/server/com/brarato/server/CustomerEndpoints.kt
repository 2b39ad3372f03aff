package com.brarato.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Customers (modules.customer): house leads (HouseDevelopApi) with their follow-up records, and the
 * tenant-lead search (CustomerApi). A private lead (sourceType 1) belongs to its tracker; giving it
 * up puts it back into the public pool (sourceType 2), taking a public lead makes it the taker's.
 */
internal object CustomerEndpoints {
    private val statusNames = mapOf(1 to "跟进中", 2 to "已放弃", 3 to "已成交")
    private val actionNames = mapOf(1 to "带看", 2 to "呼入", 3 to "呼出", 4 to "发送房源单", 5 to "放弃跟进", 6 to "跟进", 7 to "转为私盘")
    private val fields = listOf("name", "phone", "sourceType", "priority", "channel", "status", "area", "years", "address", "houseModel", "houseState")

    fun register(server: StubServer) = with(Endpoints) {
        val data = server.data
        fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        fun setting(type: String, id: Int?) = data.getAsJsonObject("settings").array(type).map { it.asJsonObject }
            .firstOrNull { it.str("id") == id?.toString() }?.str("name").orEmpty()
        fun actions(id: Int) = data.objects("houseDevelopActions").filter { it.int("housePotentialId") == id }
            .sortedWith(compareByDescending<JsonObject> { it.str("trackDate") }.thenByDescending { it.int("id") })
        fun lead(id: Int) = data.objects("houseDevelops").firstOrNull { it.int("id") == id } ?: throw ApiError(404, "HP-1001", "房源不存在")
        fun row(h: JsonObject): Map<String, Any?> = fields.associateWith { h[it] } + mapOf(
            "id" to h.int("id"), "statusStr" to statusNames[h.int("status")].orEmpty(),
            "houseModelStr" to setting("potentialhousemodel", h.int("houseModel")).ifEmpty { "户型未填" },
            "houseStateStr" to setting("potentialhousestate", h.int("houseState")).ifEmpty { "状态未填" },
            "images" to h.value("images")?.toString(), "lastTrackComment" to actions(h.int("id")!!).firstOrNull()?.str("comment")
        )
        fun record(userId: Int, id: Int, type: Int, comment: String) = data.array("houseDevelopActions").add(JsonObject().apply {
            addProperty("id", (data.objects("houseDevelopActions").maxOfOrNull { it.int("id")!! } ?: 0) + 1)
            addProperty("housePotentialId", id); addProperty("actionType", type); addProperty("comment", comment)
            addProperty("userId", userId); addProperty("trackDate", now())
        })
        fun fill(h: JsonObject, json: JsonObject) {
            fields.filter { json.has(it) }.forEach { h.add(it, json[it]) }
            if (json.has("images")) h.add("images", json["images"])
        }

        server.route("GET", "house-potentials") { call ->
            val userId = call.user()
            val key = call.param("searchKey").orEmpty()
            val rows = data.objects("houseDevelops").filter { h ->
                call.int("sourceType").let { it == null || it == h.int("sourceType") } &&
                    (h.int("sourceType") != 1 || h.int("userId") == userId) &&
                    listOf("name", "phone", "address").any { h.str(it).orEmpty().contains(key) }
            }.sortedByDescending { it.int("id") }
            page(call, rows.map { row(it) })
        }
        server.route("GET", "house-potentials/{id}") { call -> call.user(); row(lead(call.groups[0].toInt())) }
        server.route("GET", "house-potential-actions/{id}") { call ->
            call.user()
            actions(call.groups[0].toInt()).map { a ->
                val who = data.objects("employees").firstOrNull { it.int("userId") == a.int("userId") }?.str("firstName").orEmpty()
                mapOf("id" to a.int("id"), "trackDateFormat" to a.str("trackDate")!!.take(16),
                    "actionFormat" to "$who ${actionNames[a.int("actionType")].orEmpty()}：${a.str("comment")}")
            }
        }
        server.route("POST", "house-potential-action") { call ->
            val userId = call.user()
            val h = lead(call.json.int("housePotentialId") ?: 0)
            val type = call.json.int("actionType") ?: throw ApiError(400, "HP-1002", "缺少跟进类型")
            if (type == 5) {
                h.addProperty("sourceType", 2); h.addProperty("status", 2); h.remove("userId")
            }
            record(userId, h.int("id")!!, type, call.json.str("comment").orEmpty())
            Unit
        }
        server.route("PUT", "house-potential/transfer/{id}") { call ->
            val userId = call.user()
            val h = lead(call.groups[0].toInt())
            if (h.int("sourceType") == 1) throw ApiError(400, "HP-1003", "该房源已是私盘")
            h.addProperty("sourceType", 1); h.addProperty("status", 1); h.addProperty("userId", userId)
            record(userId, h.int("id")!!, 7, "从公盘转为私盘")
            Unit
        }
        server.route("PUT", "house-potential/{id}") { call ->
            call.user()
            fill(lead(call.groups[0].toInt()), call.json)
            Unit
        }
        server.route("POST", "house-potential") { call ->
            val userId = call.user()
            if (call.json.str("name").isNullOrBlank()) throw ApiError(400, "HP-1004", "请填写房东姓名")
            val h = JsonObject().apply {
                addProperty("id", (data.objects("houseDevelops").maxOfOrNull { it.int("id")!! } ?: 0) + 1)
                addProperty("sourceType", 1); addProperty("status", 1); addProperty("userId", userId)
            }
            fill(h, call.json)
            if (h.int("status") == null) h.addProperty("status", 1)
            data.array("houseDevelops").add(h)
            mapOf("id" to h.int("id"))
        }

        server.route("GET", "flatmate-potentials") { call ->
            call.user()
            val key = call.param("searchKey").orEmpty()
            val rows = data.objects("flatmatePotentials").filter { c ->
                call.param("recourceType").let { it == null || it == c.str("recourceType") } &&
                    listOf("fullName", "mobilePhone", "demandDistrict").any { c.str(it).orEmpty().contains(key) }
            }
            page(call, rows)
        }
    }
}
