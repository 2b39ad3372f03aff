/*
 * Registers the HTTP routes the app calls on a StubServer and answers them from the JSON tree in
 * server.data, which several handlers also change in place (devices, message status, accounts), so
 * later calls see earlier writes. register wires the groups defined here and then hands the server
 * to the other endpoint objects; most handlers call call.user() first, and some routes are
 * registered with open = true. Lists go through page, which slices them by pageNum and pageSize
 * and still reports the full count; the house routes build one row per entire house or per room in
 * houseRows, then filter them with matches and sort them with order. An image upload must carry
 * the token that commons/upload-token handed out for the same key, and that token is removed once
 * it matches; the multipart body is read as ISO-8859-1 and split on its boundary. The JsonObject
 * helpers read fields as Int or String and treat JSON null as absent, and array adds an empty
 * array under a name that is missing.
 */
package com.brarato.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * The endpoints the app calls, grouped by area. Paths and methods are those of the app's Retrofit
 * interfaces; answers carry the field names of its response classes.
 */
object Endpoints {
    fun register(server: StubServer) {
        account(server)
        staff(server)
        settings(server)
        messages(server)
        houses(server)
        HouseEndpoints.register(server)
        PromotionEndpoints.register(server)
        files(server)
        BillEndpoints.register(server)
        ContractEndpoints.register(server)
        DeviceEndpoints.register(server)
        MeterEndpoints.register(server)
        CustomerEndpoints.register(server)
        WalletEndpoints.register(server)
        UserCenterEndpoints.register(server)
    }

    /** Login, tokens, the current user and company, permissions (LoginService, UserService). */
    private fun account(server: StubServer) {
        val data = server.data
        server.route("POST", "sys/login", open = true) { call ->
            val e = data.objects("employees").firstOrNull {
                it.str("mobilePhone") == call.param("mobilePhone") && it.str("password") == call.param("password")
            } ?: throw ApiError(400, "USR-1001", "手机号或密码错误")
            user(data, e, server.issueToken(e.int("userId")!!))
        }
        server.route("POST", "sys/refresh_token") { call ->
            val userId = call.user()
            server.dropToken(server.tokenOf(call.exchange)!!)
            mapOf("access_token" to server.issueToken(userId))
        }
        server.route("POST", "sys/logout") { call -> server.dropToken(server.tokenOf(call.exchange)!!); Unit }
        server.route("GET", "users/curr-user") { call ->
            val e = data.employee(call.user())
            mapOf(
                "userId" to e.int("userId"), "photo" to e.str("photo").orEmpty(), "firstName" to e.str("firstName"),
                "userName" to e.str("userName"), "mobilePhone" to e.str("mobilePhone"), "gender" to e.int("gender"),
                "country" to e.int("country"), "idCard" to e.str("idCard")
            )
        }
        server.route("GET", "users/curr-company") { call -> call.user(); data["company"] }
        server.route("GET", "users/pmsion-info") { call ->
            val e = data.employee(call.user())
            val codes = e.getAsJsonArray("codeList").map { it.asString }
            mapOf("discountType" to e.int("discountType"), "codeList" to if (e.int("superFlag") == 1) (codes + "SUPER").distinct() else codes)
        }
    }

    /** The User of a login: the account, its company and a fresh token. */
    internal fun user(data: JsonObject, e: JsonObject, token: String) = mapOf(
        "token" to token, "userId" to e.int("userId"), "employeeId" to e.int("employeeId"),
        "companyId" to if (e.int("employeeId") == 0) 0 else data.getAsJsonObject("company").int("id"),
        "superFlag" to e.int("superFlag"), "userName" to e.str("userName"), "mobilePhone" to e.str("mobilePhone"),
        "photo" to e.str("photo"), "activityFlag" to e.int("activityFlag"), "isDemo" to e.get("isDemo").asBoolean
    )

    /** Employees of the company (approved accounts), departments and posts. */
    private fun staff(server: StubServer) {
        val data = server.data
        fun staff() = data.objects("employees").filter { it.int("activityFlag") == 1 && it.int("employeeId") != 0 }
        server.route("GET", "users/0/auto_employee") { call ->
            call.user()
            val key = call.param("searchKey").orEmpty()
            val rows = staff().filter { e -> listOf("firstName", "userName", "mobilePhone").any { e.str(it).orEmpty().contains(key) } }
            page(call, rows.map { e ->
                val post = data.objects("posts").firstOrNull { it.int("id") == e.int("postId") }
                mapOf(
                    "employeeId" to e.int("employeeId"), "userId" to e.int("userId"), "userName" to e.str("userName"),
                    "firstName" to e.str("firstName"), "mobilePhone" to e.str("mobilePhone"), "postId" to e.int("postId"),
                    "postName" to post?.str("name").orEmpty(), "fullDesc" to departmentPath(data, e.int("departmentId")!!),
                    "gender" to e.int("gender"), "photo" to e.str("photo").orEmpty(), "wechatheadimgurl" to ""
                )
            })
        }
        server.route("GET", "departments/levels") { call ->
            val me = data.employee(call.user())
            val departs = data.objects("departments")
            fun parentOf(id: Int) = departs.firstOrNull { it.int("id") == id }?.int("parentId") ?: 0
            fun depth(id: Int): Int = if (parentOf(id) == 0) 0 else depth(parentOf(id)) + 1
            fun under(id: Int, top: Int): Boolean = id == top || (parentOf(id) != 0 && under(parentOf(id), top))
            val own = me.int("departmentId")!!
            // selfLimit: only the user's own department, those above it and those below it
            val shown = if (call.int("selfLimit") == 1 && me.int("superFlag") != 1)
                departs.filter { under(own, it.int("id")!!) || under(it.int("id")!!, own) } else departs
            val people = if (call.int("showEmployee") == 1) staff().filter { e -> shown.any { it.int("id") == e.int("departmentId") } } else emptyList()
            // ids are strings: a department's own id, an employee's "U" + employeeId; reserve2 is the path shown
            val levels = sortedMapOf<Int, MutableList<Map<String, Any?>>>()
            val heads = mutableListOf<Pair<Int, Map<String, Any?>>>()
            shown.forEach { d ->
                val id = d.int("id")!!
                val leaf = shown.none { it.int("parentId") == id } && people.none { it.int("departmentId") == id }
                val parent = d.int("parentId")!!.takeIf { it != 0 }?.toString()
                levels.getOrPut(depth(id)) { mutableListOf() } += mapOf(
                    "id" to "$id", "originId" to "$id", "name" to d.str("name"), "parentId" to parent,
                    "level" to depth(id), "leafFlag" to if (leaf) 1 else 0, "employeeId" to 0, "reserve2" to departmentPath(data, id)
                )
                // a department with entries below it heads them, on the next level, with its "不限" entry (its own id)
                if (!leaf) heads += depth(id) + 1 to mapOf(
                    "id" to "$id", "originId" to "$id", "name" to "不限", "parentId" to "$id",
                    "level" to depth(id) + 1, "leafFlag" to 1, "employeeId" to 0, "reserve2" to departmentPath(data, id)
                )
            }
            // leafEmployee: the employees make one last level; otherwise each sits below its department
            val last = levels.size
            people.forEach { e ->
                val level = if (call.int("leafEmployee") == 1) last else depth(e.int("departmentId")!!) + 1
                levels.getOrPut(level) { mutableListOf() } += mapOf(
                    "id" to "U${e.int("employeeId")}", "originId" to e.int("employeeId").toString(), "name" to e.str("firstName"),
                    "parentId" to e.int("departmentId").toString(), "level" to level, "leafFlag" to 1, "employeeId" to e.int("employeeId"),
                    "reserve2" to departmentPath(data, e.int("departmentId")!!) + "/" + e.str("firstName")
                )
            }
            heads.forEach { (level, head) -> levels.getOrPut(level) { mutableListOf() }.add(0, head) }
            levels.values.toList()
        }
        server.route("GET", "posts/post-employee-list") { call ->
            call.user()
            val posts = data.objects("posts")
            listOf(
                posts.map { mapOf("originId" to it.int("id").toString(), "name" to it.str("name"), "id" to "p${it.int("id")}", "parentId" to "") },
                staff().filter { e -> posts.any { it.int("id") == e.int("postId") } }.map {
                    mapOf("originId" to it.int("employeeId").toString(), "name" to it.str("firstName"), "id" to "e${it.int("employeeId")}", "parentId" to "p${it.int("postId")}")
                }
            )
        }
        server.route("POST", "mpcs/jpush-device") { call ->
            val userId = call.user()
            val devices = data.array("devices")
            devices.removeAll { it.asJsonObject.int("userId") == userId }
            devices.add(call.json.deepCopy().apply { addProperty("userId", userId) })
            Unit
        }
    }

    private fun departmentPath(data: JsonObject, id: Int): String {
        val d = data.objects("departments").firstOrNull { it.int("id") == id } ?: return ""
        val parent = departmentPath(data, d.int("parentId")!!)
        return if (parent.isEmpty()) d.str("name")!! else "$parent/${d.str("name")}"
    }

    /** Dictionaries, the company's preferences and the app's newest version. */
    private fun settings(server: StubServer) {
        val data = server.data
        val lists = data.getAsJsonObject("settings")
        server.route("GET", "commons/getsettings_hashlist") { call ->
            call.user()
            lists.entrySet().associate { (type, list) -> type to md5(list.toString().toByteArray()) }
        }
        server.route("GET", "commons/settings_list") { call ->
            call.user()
            // a type it holds nothing of is an empty list, as a list of no entries; the relations asked for alone
            // (the emergency contact page) come as id -> name
            if (call.all("typeList") == listOf("contactrelationship")) return@route mapOf("contactrelationship" to
                lists.getAsJsonArray("contactrelationship").associate { it.asJsonObject.str("id") to it.asJsonObject.str("name") })
            JsonObject().apply { call.all("typeList").forEach { type -> add(type, lists[type] ?: JsonArray()) } }
        }
        server.route("GET", "commons/areas_list") { call ->
            call.user()
            val areas = data.getAsJsonObject("areas")
            JsonObject().apply { call.all("cityList").forEach { city -> add(city, areas[city] ?: JsonArray()) } }
        }
        server.route("GET", "users/preferences") { call -> call.user(); data["preferences"] }
        // Where the device is, as an IP location service answers: the city of the company.
        server.route("GET", "commons/ip-location", open = true) {
            val cityId = data.getAsJsonObject("company").str("cityId")
            val city = data.getAsJsonObject("settings").getAsJsonArray("citylist").map { it.asJsonObject }
                .firstOrNull { it.str("id") == cityId }?.str("name")
            mapOf("status" to if (city == null) "0" else "1", "city" to city)
        }
        server.route("GET", "commons/app-version") { call ->
            val newest = data.getAsJsonObject("appVersion")
            val agent = call.exchange.requestHeaders.getFirst("User-Agent").orEmpty()
            val current = call.param("version") ?: Regex("^Jinxiu/([\\d.]+)").find(agent)?.groupValues?.get(1)
            val newer = current == null || compareVersions(newest.str("version")!!, current) > 0
            mapOf(
                "hasNewVersion" to newer,
                "forceUpgrade" to (current != null && compareVersions(newest.str("minVersion")!!, current) > 0),
                "changeLog" to newest.str("changeLog"), "version" to newest.str("version"), "downloadURL" to newest.str("downloadURL")
            )
        }
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    /** The message centre (MessageApi): the user's own messages, status 0 unread, 1 read. */
    private fun messages(server: StubServer) {
        val data = server.data
        fun mine(call: Call): List<JsonObject> {
            val userId = call.user()
            return data.objects("messages").filter { it.int("userId") == userId }
        }
        server.route("GET", "mpcs/msg-channel/list") { call ->
            val rows = mine(call)
                .filter { m -> call.int("msgType").let { it == null || it == m.int("msgType") } }
                .filter { m -> call.int("status").let { it == null || it == m.int("status") } }
                .sortedWith(compareByDescending<JsonObject> { it.str("pushTime") }.thenByDescending { it.int("id") })
            page(call, rows.map { m -> listOf("id", "msgTitle", "msgContent", "pushTime", "status").associateWith { m[it] } })
        }
        server.route("GET", "mpcs/msg-channel/count-list") { call ->
            mine(call).groupBy { it.int("msgType")!! }.toSortedMap().map { (type, list) ->
                mapOf("msgType" to type, "count" to list.count { it.int("status") == 1 })
            }
        }
        server.route("PUT", "mpcs/msg-channel/read-list") { call ->
            val ids = call.json.getAsJsonArray("ids")?.map { it.asInt } ?: throw ApiError(400, "MSG-1001", "缺少消息 id")
            mine(call).filter { it.int("id") in ids }.forEach { it.addProperty("status", 0) }
            Unit
        }
        server.route("PUT", "mpcs/msg-channel/read-all") { call ->
            val type = call.json.int("msgType")
            mine(call).filter { type == null || it.int("msgType") == type }.forEach { it.addProperty("status", 0) }
            Unit
        }
    }

    /** The house list and search (HouseService): one row per entire house, and per room of shared houses and buildings. */
    private fun houses(server: StubServer) {
        val data = server.data
        server.route("GET", "houses/mobile-search-list") { call ->
            call.user()
            page(call, houseRows(data).filter { matches(it, call, withStatus = true) }.sortedWith(order(call)))
        }
        server.route("GET", "houses/estate-group-data") { call ->
            call.user()
            val names = data.getAsJsonObject("houseStatus")
            val groups = houseRows(data).filter { matches(it, call, withStatus = false) }.groupBy { it["houseStatus"] as Int }.toSortedMap()
            page(call, groups.map { (status, rows) -> mapOf("status" to status, "statusStr" to names.str("$status"), "count" to rows.size) })
        }
        server.route("GET", "users/0/auto_houselist") { call ->
            call.user()
            page(call, houseRows(data).filter { matches(it, call, withStatus = false) }.map { it + ("status" to it["houseStatus"]) })
        }
        server.route("GET", "users/houses_count") { call ->
            call.user()
            val houses = data.objects("houses")
            fun rooms(bizType: Int) = houses.filter { it.int("bizType") == bizType }.sumOf { it.getAsJsonArray("rooms")?.size() ?: 0 }
            mapOf(
                "type" to (call.int("type") ?: 0), "aptCount" to houses.count { it.int("bizType") == 1 },
                "roomCount" to rooms(2), "buildingHouseCount" to rooms(3)
            )
        }
    }

    internal fun houseRows(data: JsonObject): List<Map<String, Any?>> {
        val company = data.getAsJsonObject("company")
        val settings = data.getAsJsonObject("settings")
        fun named(type: String, id: Int?) = settings.getAsJsonArray(type).map { it.asJsonObject }.firstOrNull { it.str("id") == id?.toString() }?.str("name")
        return data.objects("houses").flatMap { h ->
            val rooms = h.getAsJsonArray("rooms")?.map { it.asJsonObject }
            (rooms ?: listOf(null)).map { r ->
                val unit = r ?: h
                val liable = data.objects("employees").firstOrNull { it.int("employeeId") == h.int("liableEmployeeId") }
                val place = listOf("building", "cell", "room").mapNotNull { h.str(it) }.joinToString("")
                val address2 = if (r == null) place else if (h.int("bizType") == 3) r.str("room")!! else "$place-${r.str("room")}"
                val houseType = "${h.int("bedRooms")}室${h.int("livingRooms")}厅${h.int("bathRooms")}卫"
                val status = unit.int("status")!!
                linkedMapOf(
                    "thumbnail" to null, "decorate" to h.int("decorate"), "space" to unit.get("space").asDouble, "flag" to 1,
                    "liableUserName" to liable?.str("firstName").orEmpty(), "liableUserPhone" to liable?.str("mobilePhone").orEmpty(),
                    "notes" to null, "activityStr" to null, "houseAddressStr" to "${h.int("bedRooms")}室${h.int("livingRooms")}厅",
                    "houseInfoStr" to "${unit.get("space").asDouble}㎡ | $houseType | ${named("orientation", unit.int("orientation")).orEmpty()}",
                    "address1" to h.str("estateName"), "address2" to address2, "addressFull" to h.str("estateName") + address2,
                    "bathRooms" to h.int("bathRooms"), "bedRooms" to h.int("bedRooms"), "bizType" to h.int("bizType"),
                    "building" to h.str("building"), "buildingId" to h.int("buildingId"), "cell" to h.str("cell").orEmpty(),
                    "buildingAndCell" to h.str("building").orEmpty() + h.str("cell").orEmpty(),
                    "houseStatus" to status, "houseColorStatus" to status, "estateId" to h.int("estateId"),
                    "estateName" to h.str("estateName"), "flatName" to company.str("flatName"), "floor" to (unit.str("floor") ?: h.str("floor")),
                    "houseId" to h.int("houseId"), "houseStatusId" to status, "houseType" to houseType, "inRentName" to null,
                    "livingRooms" to h.int("livingRooms"), "orientation" to unit.int("orientation"),
                    "orientationStr" to named("orientation", unit.int("orientation")), "price" to unit.get("price")?.asDouble,
                    "room" to (r ?: h).str("room"), "roomId" to (r?.int("roomId") ?: 0), "roomType" to (r?.int("roomType") ?: 0),
                    "roomTypeStr" to named("roomtype", r?.int("roomType")), "serialNum" to h.str("houseNo") + (r?.let { "-" + it.str("room") } ?: ""),
                    "statusMark" to 0, "bizStatusMark" to 0, "vacantDays" to unit.int("vacantDays"), "contractId" to unit.int("contractId"),
                    "houseNo" to h.str("houseNo"), "cityId" to h.int("cityId"), "areaId" to h.int("areaId"),
                    "cityName" to named("citylist", h.int("cityId"))
                )
            }
        }
    }

    /** The list's filters; the status counts apply all of them but the status. */
    internal fun matches(row: Map<String, Any?>, call: Call, withStatus: Boolean): Boolean {
        fun eq(field: String, param: String = field) = call.int(param).let { it == null || it == row[field] }
        val key = call.param("searchKey").orEmpty()
        val price = row["price"] as Double? ?: 0.0
        val bedRooms = call.all("bedRooms").flatMap { it.split(",") }.mapNotNull { it.trim().toIntOrNull() }
        // the more-filter's 空置天数 (vara: 0 up to 10 days … 3 over 30) and 预算 ("max~min", ">=min")
        val vacantDays = listOf(0..10, 11..20, 21..30, 31..Int.MAX_VALUE).getOrNull(call.int("vara") ?: -1)
        val city = call.param("cityList").orEmpty() // the more-filter's city, by its name
        val range = call.param("range")?.let { r -> Regex("\\d+").findAll(r).map { it.value.toDouble() }.toList().sorted() }.orEmpty()
        return eq("bizType") && eq("cityId") && eq("areaId") && eq("estateId") && eq("buildingId") &&
            (!withStatus || eq("houseStatus") && eq("houseStatus", "status") && eq("houseStatus", "houseSelfStatus")) &&
            (key.isEmpty() || listOf("addressFull", "houseNo", "liableUserName").any { (row[it] as String?).orEmpty().contains(key) }) &&
            (call.int("priceStart") == null || price >= call.int("priceStart")!!) &&
            (call.int("priceEnd") == null || price <= call.int("priceEnd")!!) &&
            (bedRooms.isEmpty() || row["bedRooms"] in bedRooms) &&
            (vacantDays == null || ((row["vacantDays"] as Int?) ?: 0) in vacantDays) &&
            (range.isEmpty() || price >= range.first() && (range.size == 1 || price <= range.last())) &&
            (city.isEmpty() || row["cityName"] == city)
    }

    /** sortField 1 area, 2 rent, 3 vacant days; sortType 1 ascending, 2 descending; else by house and room. */
    internal fun order(call: Call): Comparator<Map<String, Any?>> {
        val byId = compareBy<Map<String, Any?>>({ it["houseId"] as Int }, { it["roomId"] as Int })
        val field = when (call.int("sortField")) { 1 -> "space"; 2 -> "price"; 3 -> "vacantDays"; else -> return byId }
        val by = compareBy<Map<String, Any?>> { (it[field] as Number?)?.toDouble() }
        return (if (call.int("sortType") == 2) by.reversed() else by).then(byId)
    }

    /** Image upload (ImageManager: a token per key, then a multipart post) and the account book. */
    private fun files(server: StubServer) {
        val data = server.data
        val uploadTokens = mutableMapOf<String, String>()
        server.route("GET", "commons/upload-token") { call ->
            call.user()
            val key = call.param("key")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "FILE-1001", "缺少文件 key")
            mapOf("uptoken" to UUID.randomUUID().toString().also { uploadTokens[key] = it })
        }
        server.route("POST", "commons/upload", open = true) { call ->
            val parts = multipart(call)
            val key = parts["key"]?.toString(Charsets.UTF_8)
            val file = parts["file"]
            if (key == null || file == null) throw ApiError(400, "FILE-1001", "缺少文件或 key")
            if (uploadTokens[key] == null || uploadTokens[key] != parts["token"]?.toString(Charsets.UTF_8))
                throw ApiError(401, "FILE-1002", "上传凭证无效")
            uploadTokens.remove(key)
            server.files[key] = file
            mapOf("key" to key, "hash" to md5(file))
        }
        server.route("POST", "accounts") { call ->
            val userId = call.user()
            val accounts = data.array("accounts")
            val id = accounts.size() + 1
            accounts.add(call.json.deepCopy().apply {
                addProperty("id", id)
                addProperty("createUserId", userId)
                addProperty("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            })
            mapOf("id" to id)
        }
    }

    /** Fields of a multipart/form-data body, by name. */
    private fun multipart(call: Call): Map<String, ByteArray> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(call.contentType)?.groupValues?.get(1)
            ?: throw ApiError(400, "FILE-1003", "不是 multipart 请求")
        // ISO-8859-1 maps each byte to one char and back, so the file bytes pass unchanged
        val text = String(call.body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    /** A page of [rows] by pageNum (1-based) and pageSize, with the total in count; all rows without pageSize. */
    internal fun page(call: Call, rows: List<Any>): Map<String, Any?> {
        val size = call.int("pageSize")?.takeIf { it > 0 }
        val num = (call.int("pageNum") ?: 1).coerceAtLeast(1)
        val shown = if (size == null) rows else rows.drop((num - 1) * size).take(size)
        return mapOf("data" to shown, "count" to rows.size, "pageNum" to num, "pageSize" to (size ?: rows.size))
    }

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    internal fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

    internal fun JsonObject.objects(name: String): List<JsonObject> = array(name).map { it.asJsonObject }

    internal fun JsonObject.employee(userId: Int): JsonObject =
        objects("employees").firstOrNull { it.int("userId") == userId } ?: throw ApiError(401, "401", "登录已失效")

    internal fun JsonObject.value(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

    internal fun JsonObject.int(name: String): Int? = value(name)?.asInt

    internal fun JsonObject.str(name: String): String? = value(name)?.asString
}
