/*
 * Stand-in for the app's REST backend, which can't be had here: a small working server of just
 * the endpoints the app calls, on 127.0.0.1. It keeps its state in memory, seeded from
 * stubs/server/seed.json, and answers in the shapes the app's response classes read. Errors are
 * {"errorCode", "message"} with a 4xx status; a missing or unknown token is a 401.
 */
package com.brarato.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class ApiError(val status: Int, val code: String, message: String) : Exception(message)

/** One request as the handlers see it. */
class Call(val exchange: HttpExchange, val groups: List<String>, val userId: Int?) {
    val query: Map<String, List<String>> = parse(exchange.requestURI.rawQuery)
    val body: ByteArray = exchange.requestBody.readBytes()
    val bodyText: String = body.toString(Charsets.UTF_8)
    val contentType: String = exchange.requestHeaders.getFirst("Content-Type").orEmpty()

    /** Form fields of a urlencoded body. */
    val form: Map<String, List<String>> by lazy {
        if (contentType.startsWith("application/x-www-form-urlencoded")) parse(bodyText) else emptyMap()
    }

    /** The JSON body, or an empty object. */
    val json: JsonObject by lazy {
        if (bodyText.isNotBlank() && contentType.contains("json")) JsonParser.parseString(bodyText).asJsonObject else JsonObject()
    }

    fun param(name: String): String? = query[name]?.firstOrNull() ?: form[name]?.firstOrNull()

    /** A number field; empty, "null" or not a number counts as absent. */
    fun int(name: String): Int? = param(name)?.trim()?.toDoubleOrNull()?.toInt()

    /** Every value of a field: repeated fields, and JSON lists sent as text ("[1,2]"), as strings. */
    fun all(name: String): List<String> = (query[name].orEmpty() + form[name].orEmpty()).flatMap { v ->
        if (v.trim().startsWith("[")) JsonParser.parseString(v).asJsonArray.map { if (it.isJsonPrimitive) it.asString else it.toString() }
        else listOf(v)
    }.filter { it.isNotBlank() && it != "null" }

    fun user(): Int = userId ?: throw ApiError(401, "401", "请先登录")

    private companion object {
        fun parse(raw: String?): Map<String, List<String>> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }.groupBy({ it.first }, { it.second })
    }
}

class StubServer(port: Int = 0, seed: String = File(SEED).readText()) {

    private class Route(val method: String, val path: Regex, val open: Boolean, val handler: (Call) -> Any?)

    val gson: Gson = GsonBuilder().serializeNulls().create()
    val data: JsonObject = JsonParser.parseString(seed).asJsonObject
    private val tokens = mutableMapOf<String, Int>()
    /** Files of the image host, by key. */
    val files = mutableMapOf<String, ByteArray>()
    private val routes = mutableListOf<Route>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        http.createContext("/") { exchange -> serve(exchange) }
        Endpoints.register(this)
    }

    /** Base URL of the API, as the app's net.baseUrl setting takes it. */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/api/v1/"

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    /** [path] is relative to the API root; {x} matches one path segment. */
    fun route(method: String, path: String, open: Boolean = false, handler: (Call) -> Any?) {
        val regex = Regex("/api/v1/" + path.replace(Regex("\\{[^}]+}"), "([^/]+)"))
        routes += Route(method, regex, open, handler)
    }

    fun issueToken(userId: Int): String = UUID.randomUUID().toString().also { synchronized(tokens) { tokens[it] = userId } }

    fun dropToken(token: String) = synchronized(tokens) { tokens.remove(token) }

    fun tokenOf(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    private fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            val path = exchange.requestURI.path
            val matches = routes.filter { it.path.matches(path) }
            val route = matches.firstOrNull { it.method == exchange.requestMethod }
                ?: throw ApiError(if (matches.isEmpty()) 404 else 405, "404", "没有这个接口: ${exchange.requestMethod} $path")
            val userId = tokenOf(exchange)?.let { synchronized(tokens) { tokens[it] } }
            if (!route.open && userId == null) throw ApiError(401, "401", "登录已失效")
            val groups = route.path.matchEntire(path)!!.groupValues.drop(1)
            val result = synchronized(this) { route.handler(Call(exchange, groups, userId)) }
            200 to when (result) {
                null, Unit -> ""
                is String, is ByteArray -> result
                is JsonElement -> result.toString()
                else -> gson.toJson(result)
            }
        } catch (e: ApiError) {
            e.status to JsonObject().apply {
                addProperty("errorCode", e.code)
                addProperty("message", e.message)
            }.toString()
        }
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        const val SEED = "stubs/server/seed.json"

        /** Runs the server on its own until killed: java ... com.brarato.server.StubServer */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.baseUrl)
        }
    }
}
