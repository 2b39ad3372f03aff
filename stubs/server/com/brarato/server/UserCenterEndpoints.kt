/*
 * Edits the seed data in place for the profile, company, password, feedback and sound switches.
 * Profile, password and feedback calls answer with user(...) for the caller's token. A user's
 * sound switches are created on first access, one per msgTemplates entry, all at status 1.
 */
package com.brarato.server

import com.google.gson.JsonObject

/**
 * The account centre (modules.usercenter): the profile and company edits, the login password, the
 * feedback kept with its user (feedBacks), and each user's notification sound switches (MessageApi
 * sound-state), one per message template.
 */
internal object UserCenterEndpoints {
    private val profile = listOf("photo", "firstName", "userName", "gender", "country", "idCard")
    private val company = listOf("flatName", "cityId", "flatDesc")

    fun register(server: StubServer) = with(Endpoints) {
        val data = server.data
        server.route("PUT", "users/curr-user") { call ->
            val e = data.employee(call.user())
            if (call.json.str("userName").isNullOrBlank()) throw ApiError(400, "USR-1003", "请填写昵称")
            profile.filter { call.json.has(it) }.forEach { e.add(it, call.json[it]) }
            user(data, e, server.tokenOf(call.exchange)!!)
        }
        server.route("PUT", "users/modify-company-info") { call ->
            call.user()
            val c = data.getAsJsonObject("company")
            company.filter { call.json.has(it) }.forEach { c.add(it, call.json[it]) }
            Unit
        }
        server.route("POST", "sys/reset_password") { call ->
            val e = data.employee(call.user())
            if (e.str("password") != call.param("oldPassword")) throw ApiError(400, "USR-1002", "原密码错误")
            e.addProperty("password", call.param("password"))
            user(data, e, server.tokenOf(call.exchange)!!)
        }
        server.route("POST", "users/{userId}/add_feed_back") { call ->
            val e = data.employee(call.user())
            data.array("feedBacks").add(JsonObject().apply { addProperty("userId", call.user()); addProperty("remark", call.param("remark")) })
            user(data, e, server.tokenOf(call.exchange)!!)
        }
        fun sounds(userId: Int): List<JsonObject> {
            val all = data.array("soundStates")
            // a user without switches yet starts with every template on
            if (data.objects("soundStates").none { it.int("userId") == userId })
                data.array("msgTemplates").map { it.asInt }.forEach { t ->
                    all.add(JsonObject().apply { addProperty("userId", userId); addProperty("templateId", t); addProperty("status", 1) })
                }
            return data.objects("soundStates").filter { it.int("userId") == userId }
        }
        server.route("GET", "mpcs/msg/sound-state") { call ->
            sounds(call.user()).map { mapOf("templateId" to it.int("templateId"), "status" to it.int("status")) }
        }
        server.route("PUT", "mpcs/msg/sound-state") { call ->
            val s = sounds(call.user()).firstOrNull { it.int("templateId") == call.json.int("templateId") }
                ?: throw ApiError(400, "MSG-1002", "没有这个消息模板")
            s.addProperty("status", call.json.int("status") ?: 0)
            Unit
        }
    }
}
