/*
 * Registers the stub server's bill, reminder, check-out and approval routes on a StubServer. Every
 * handler is a closure over the same server.data JSON, so what one route changes, such as an
 * item's leftPayment or a bill's status, shows in what the others answer later. Ids come from the
 * path groups or the JSON body, and an unknown bill or a missing contractId ends the call with an
 * ApiError. Bills and items are JsonObjects changed in place, and new item ids follow the highest
 * item id across all bills.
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
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Date
import javax.imageio.ImageIO

/**
 * Bills and approvals (BillService, BillEditApi, ContractApprovalApi, ApprovalMeterApi). A bill
 * ("bills") holds its items in recordList; its totals are summed from them when it is sent, and
 * a bill whose items have nothing left is settled (status 1). Payments made go to "billPays".
 */
internal object BillEndpoints {
    private fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    private fun JsonElement.num(): Double = if (isJsonPrimitive) asString.toDoubleOrNull() ?: 0.0 else 0.0

    fun register(server: StubServer) {
        bills(server)
        settlement(server)
        approvals(server)
        reminders(server)
        checkout(server)
    }

    /**
     * Check-out settlement: a contract's open items; settling replaces its open bills with one
     * 退租结算 bill of the items sent; under approval the settlement waits in "unrentApprovals",
     * its items shown when the check-out page is reopened, and sent again with its unrentId passes it.
     */
    private fun checkout(server: StubServer) {
        val data = server.data
        fun open(contractId: Int) = data.objects("bills").filter { it.int("contractId") == contractId && it.int("status") == 2 }
        server.route("GET", "contracts/(\\d+)/unrent-detail") { call ->
            call.user()
            val id = call.groups[0].toInt()
            val bills = open(id)
            val first = bills.firstOrNull() ?: data.objects("bills").firstOrNull { it.int("contractId") == id }
                ?: throw ApiError(404, "BILL-1009", "该合同没有账单")
            val items = bills.flatMap { bill ->
                bill.items().filter { it["leftPayment"].num() != 0.0 }.map {
                    val deposit = bill.int("paymentType") in listOf(4, 7)
                    mapOf("id" to it.int("id"), "contractId" to id, "paymentId" to bill.int("id"), "typeId" to it.int("typeId"),
                        "typeName" to it.str("typeName"), "amount" to it["leftPayment"].num(), "hasPay" to (it.int("hasPay") ?: bill.int("hasPay")),
                        "rentStart" to it.str("rentStart"), "rentEnd" to it.str("rentEnd"), "status" to 2,
                        "payType" to if (deposit) 3 else 0, "relateId" to if (deposit) it.int("id") else null)
                }
            }
            // a check-out waiting for approval answers the items its applicant sent with it
            val pending = data.objects("unrentApprovals").firstOrNull { it.int("contractId") == id && it.int("unrentStatus") == 1 }
            mapOf("contractId" to id, "address" to first.str("address"), "firstName" to first.str("firstName"),
                "rentEnd" to (call.param("rentEnd")?.takeIf { it.isNotEmpty() } ?: items.mapNotNull { it["rentEnd"] as String? }.maxOrNull() ?: today()), "billType" to 1, "rentConType" to 1,
                "decorateFlag" to 2, "paymentId" to first.int("id"), "prList" to (pending?.getAsJsonObject("settlement")?.get("prList") ?: items),
                "unrentId" to pending?.int("id"))
        }
        fun sent(call: Call) = call.json.getAsJsonArray("prList")?.map { it.asJsonObject }.orEmpty()
        fun net(call: Call) = sent(call).sumOf { if (it.int("hasPay") == 2) -it["amount"].num() else it["amount"].num() }
        fun settleOut(call: Call, id: Int) {
            val old = open(id)
            val first = old.firstOrNull() ?: throw ApiError(400, "BILL-1010", "该合同已结算")
            var next = data.objects("bills").flatMap { it.items() }.maxOf { it.int("id")!! } + 1
            val items = JsonArray().apply {
                sent(call).forEach { add(JsonObject().apply {
                    addProperty("id", next++); addProperty("typeId", it.int("typeId")); addProperty("typeName", it.str("typeName"))
                    addProperty("amount", it["amount"].num()); addProperty("leftPayment", it["amount"].num()); addProperty("recePayment", 0)
                    addProperty("hasPay", it.int("hasPay")); addProperty("rentStart", it.str("rentStart")); addProperty("rentEnd", it.str("rentEnd"))
                }) }
            }
            old.forEach { it.addProperty("status", 6); it.addProperty("wasteDate", today()) }
            data.array("bills").add(JsonObject().apply {
                addProperty("id", data.objects("bills").maxOf { it.int("id")!! } + 1)
                addProperty("contractId", id); addProperty("paymentType", 5); addProperty("billType", 1); addProperty("typeName", "退租结算")
                addProperty("firstName", first.str("firstName")); addProperty("address", first.str("address")); addProperty("status", 2)
                addProperty("hasPay", if (net(call) > 0) 1 else 2); addProperty("deadLine", call.json.str("rentEnd") ?: today())
                add("recordList", items)
            })
        }
        for (path in listOf("contracts/stop-rent", "contracts/refund")) {
            server.route("POST", path) { call ->
                call.user()
                settleOut(call, call.json.int("contractId") ?: throw ApiError(400, "BILL-1004", "缺少合同"))
            }
        }
        for (path in listOf("contracts/unrent", "contracts/checkout-unrent")) {
            server.route("POST", path) { call ->
                val user = call.user()
                val id = call.json.int("contractId") ?: throw ApiError(400, "BILL-1004", "缺少合同")
                val first = open(id).firstOrNull() ?: throw ApiError(400, "BILL-1010", "该合同已结算")
                val pending = data.objects("unrentApprovals").firstOrNull { it.int("id") == call.json.int("unrentId") && it.int("contractId") == id && it.int("unrentStatus") == 1 }
                if (pending != null) {
                    settleOut(call, id)
                    pending.addProperty("unrentStatus", 2); pending.addProperty("unrentStatusName", "已通过")
                    return@route Unit
                }
                data.array("unrentApprovals").add(JsonObject().apply {
                    addProperty("id", data.array("unrentApprovals").size() + 1); addProperty("contractId", id)
                    addProperty("address", first.str("address")); addProperty("rentCycle", "至 " + (call.json.str("rentEnd") ?: today()))
                    addProperty("payment", "%.2f".format(net(call))); addProperty("unrentEmployee", data.employee(user).str("firstName"))
                    addProperty("unrentStatus", 1); addProperty("unrentStatusName", "待审批"); add("settlement", call.json.deepCopy())
                }); Unit
            }
        }
        server.route("GET", "unrent-approvals") { call ->
            call.user()
            val status = call.int("unrentStatus")
            page(call, data.objects("unrentApprovals").filter { status == null || it.int("unrentStatus") == status }.reversed())
        }
    }

    /**
     * 提醒列表 by actionType: open bills to collect (2) or to pay (4) by due date, 催租 counting each
     * sent reminder; 即将搬入 (1): rent received for a period that has not begun, by its start;
     * 即将退租 (3): deposits received for a period that ends, by its end; 预定 (5): booking
     * deposits (paymentType 11) still open, by due date. Lists 1, 3 and 5 keep what is due from
     * today on; all lists keep what is due within `days` when given. The filters: `billType` 1
     * rent (paymentType 1, 6), 2 deposits (2, 4, 7), 3 the others; `signUserId` (or the branch's
     * `userId`) the employee who signed (the bill's signUserId); `departmentId` the bills signed in
     * that department.
     */
    private fun reminders(server: StubServer) {
        val data = server.data
        server.route("GET", "notices") { call ->
            call.user()
            val type = call.int("actionType")
            val key = call.param("keyword").orEmpty()
            val today = LocalDate.now()
            val days = call.int("days")
            val signer = (call.int("signUserId") ?: call.int("userId"))?.takeIf { it != 0 }
            val department = call.int("departmentId")
            val bills = data.objects("bills")
                .filter { key.isEmpty() || it.str("firstName").orEmpty().contains(key) || it.str("address").orEmpty().contains(key) }
                .filter { signer == null || it.int("signUserId") == signer }
                .filter { department == null || data.objects("employees").any { e -> e.int("employeeId") == it.int("signUserId") && e.int("departmentId") == department } }
                .filter { bill -> call.int("billType").let { it == null || it == mapOf(1 to 1, 6 to 1, 2 to 2, 4 to 2, 7 to 2)[bill.int("paymentType")] ?: 3 } }
            val rows = when (type) {
                2, 4 -> bills.filter { it.int("status") == 2 && it.int("hasPay") == mapOf(2 to 1, 4 to 2)[type] }
                    .map { it to it.str("deadLine")!! }
                1 -> bills.filter { it.int("paymentType") == 1 && it.sum("recePayment") > 0 }.map { it to it.items().mapNotNull { i -> i.str("rentStart") }.minOrNull().orEmpty() }
                3 -> bills.filter { it.int("paymentType") == 2 && it.sum("recePayment") > 0 }.map { it to it.items().mapNotNull { i -> i.str("rentEnd") }.maxOrNull().orEmpty() }
                5 -> bills.filter { it.int("paymentType") == 11 && it.int("status") == 2 }.map { it to it.str("deadLine")!! }
                else -> emptyList()
            }.filter { (_, date) ->
                (type == 2 || type == 4 || date.isNotEmpty() && !LocalDate.parse(date.take(10)).isBefore(today)) &&
                    (days == null || !LocalDate.parse(date.take(10)).isAfter(today.plusDays(days.toLong())))
            }.sortedBy { it.second }.map { (bill, date) ->
                val left = ChronoUnit.DAYS.between(today, LocalDate.parse(date.take(10))).toInt()
                info(bill).apply {
                    addProperty("paymentId", bill.int("id")); addProperty("noticeDate", date); addProperty("remCount", bill.int("remCount") ?: 0)
                    addProperty("amount", this[if (type == 1 || type == 3) "recePayment" else "leftPayment"].num())
                    addProperty("noticePeriod", left)
                    addProperty("noticeDayStr", when (type) {
                        2 -> "应收日 $date"
                        4 -> "应付日 $date"
                        else -> if (left == 0) "今天" else "${left}天后" + mapOf(1 to "搬入", 3 to "到期", 5 to "到期")[type]
                    })
                }
            }
            page(call, rows)
        }
        // the company's payment code: its name and the picture set for it (payCodeUrl, on this server)
        server.route("GET", "commons/company-qa-code/(\\d+)") { call ->
            call.user()
            val company = data.getAsJsonObject("company").takeIf { it.int("id") == call.groups[0].toInt() } ?: throw ApiError(404, "COMP-1001", "公司不存在")
            mapOf("k" to company.str("name"), "v" to company.str("payCodeUrl")?.let { server.baseUrl + it })
        }
        // the picture of a company's payment code: a square of modules drawn from its uid
        server.route("GET", "commons/pay-code/(\\d+).png", open = true) { call ->
            val company = data.getAsJsonObject("company").takeIf { it.int("id") == call.groups[0].toInt() } ?: throw ApiError(404, "COMP-1001", "公司不存在")
            val bits = MessageDigest.getInstance("SHA-256").digest(company.str("uid").orEmpty().toByteArray())
            val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 200) for (y in 0 until 200) {
                val cell = (y / 8) * 25 + x / 8
                val dark = (bits[cell / 8 % bits.size].toInt() shr (cell % 8) and 1) == 1
                image.setRGB(x, y, if (dark) 0x000000 else 0xFFFFFF)
            }
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
        server.route("POST", "notices/send-message") { call ->
            call.user()
            val ids = call.json.getAsJsonArray("noticeIds")?.map { it.asInt }.orEmpty()
            data.objects("bills").filter { it.int("id") in ids }.forEach { it.addProperty("remCount", (it.int("remCount") ?: 0) + 1) }
            data.array("noticeMessages").add(call.json.deepCopy()); Unit
        }
    }

    private fun JsonObject.bill(id: Int): JsonObject =
        objects("bills").firstOrNull { it.int("id") == id } ?: throw ApiError(404, "BILL-1001", "账单不存在")

    private fun JsonObject.items(): List<JsonObject> = getAsJsonArray("recordList").map { it.asJsonObject }

    /** The items' [field] summed, those of the other direction (hasPay) taken off. */
    private fun JsonObject.sum(field: String) = items().sumOf { it[field].num() * if ((it.int("hasPay") ?: int("hasPay")) == int("hasPay")) 1 else -1 }

    /** A bill as PaymentInfoResponse reads it, its totals from its items, net of their direction. */
    private fun info(bill: JsonObject): JsonObject = bill.deepCopy().apply {
        addProperty("payment", bill.sum("amount"))
        addProperty("leftPayment", bill.sum("leftPayment"))
        addProperty("recePayment", bill.sum("recePayment"))
        if (bill.int("paymentType") in listOf(4, 7, 11)) add("prList", bill.getAsJsonArray("recordList").deepCopy())
    }

    /** Settles the bill when nothing is left on its items. */
    private fun settle(bill: JsonObject) {
        if (bill.items().all { it["leftPayment"].num() == 0.0 }) bill.addProperty("status", 1)
    }

    private fun pay(data: JsonObject, bill: JsonObject, amount: Double, receType: Int?) {
        val names = mapOf(1 to "现金", 2 to "转账", 3 to "微信", 4 to "支付宝")
        data.array("billPays").add(JsonObject().apply {
            addProperty("id", data.array("billPays").size() + 1)
            addProperty("paymentId", bill.int("id"))
            addProperty("hasPay", bill.int("hasPay"))
            addProperty("amount", amount)
            addProperty("payDateStr", today())
            addProperty("receTypeStr", names[receType] ?: "其他")
            addProperty("statusStr", "已通过")
        })
    }

    /** Bill detail and its edits. */
    private fun bills(server: StubServer) {
        val data = server.data
        server.route("GET", "payments/(\\d+)") { call -> call.user(); info(data.bill(call.groups[0].toInt())) }
        server.route("GET", "payments/(\\d+)/pays") { call ->
            call.user()
            val id = call.groups[0].toInt()
            mapOf("data" to data.objects("billPays").filter { it.int("paymentId") == id })
        }
        server.route("PUT", "payments/(\\d+)/remark") { call ->
            call.user(); data.bill(call.groups[0].toInt()).addProperty("remark", call.json.str("description").orEmpty()); Unit
        }
        server.route("PUT", "payments/(\\d+)/enclosure") { call ->
            call.user(); data.bill(call.groups[0].toInt()).addProperty("enclosure", call.json.str("enclosure").orEmpty()); Unit
        }
        server.route("PUT", "payments/(\\d+)/deadline") { call ->
            call.user()
            val date = call.json.str("deadLine") ?: throw ApiError(400, "BILL-1002", "请选择应收款日")
            data.bill(call.groups[0].toInt()).addProperty("deadLine", date); Unit
        }
        server.route("PUT", "payments/(\\d+)/void") { call ->
            val bill = data.bill(call.groups[0].toInt())
            if (bill.int("status") != 2) throw ApiError(400, "BILL-1003", "只能作废待结清的账单")
            bill.addProperty("status", 6)
            bill.addProperty("wasteDate", today())
            bill.addProperty("operateAccount", data.employee(call.user()).str("firstName")); Unit
        }
        // the edited items: leftPayment (amount for refunds) changed, new ones added, deleted ones dropped
        for ((path, field) in listOf("payments/(\\d+)/items" to "leftPayment", "payments/(\\d+)/refund-items" to "amount")) {
            server.route("PUT", path) { call ->
                call.user()
                val bill = data.bill(call.groups[0].toInt())
                val dropped = call.json.getAsJsonArray("delPrmIdList")?.map { it.asInt }.orEmpty()
                val items = JsonArray()
                var next = data.objects("bills").flatMap { it.items() }.maxOf { it.int("id")!! } + 1
                call.json.getAsJsonArray("prList")?.map { it.asJsonObject }?.forEach { sent ->
                    val old = bill.items().firstOrNull { it.int("id") == sent.int("id") && sent.int("id") != 0 }
                    val item = old ?: sent.deepCopy().apply { addProperty("id", next++); addProperty("recePayment", 0) }
                    val value = sent[field].num()
                    if (field == "amount") item.addProperty("amount", value)
                    item.addProperty("leftPayment", value)
                    if (old == null) item.addProperty("amount", item["recePayment"].num() + value)
                    items.add(item)
                }
                bill.add("recordList", JsonArray().apply { items.filter { it.asJsonObject.int("id") !in dropped }.forEach { add(it) } })
                settle(bill); Unit
            }
        }
        // the cycles a new item can join: the contract's open rent bills, each with its period
        server.route("GET", "payments/bill-cycles") { call ->
            call.user()
            val id = call.int("contractId")
            mapOf("data" to data.objects("bills").filter { it.int("contractId") == id && it.int("paymentType") == 1 && it.int("status") == 2 }.map { bill ->
                mapOf("id" to bill.int("id"), "rentStart" to bill.items().mapNotNull { it.str("rentStart") }.minOrNull(),
                    "rentEnd" to bill.items().mapNotNull { it.str("rentEnd") }.maxOrNull())
            })
        }
        // 独立账单 (belongsBill 1) makes a new bill of the items; 周期账单 (2) adds them to the bills of the chosen cycles
        server.route("POST", "payments/add-bills") { call ->
            call.user()
            val contractId = call.json.int("contractId") ?: throw ApiError(400, "BILL-1004", "缺少合同")
            val same = data.objects("bills").firstOrNull { it.int("contractId") == contractId }
            var next = data.objects("bills").flatMap { it.items() }.maxOf { it.int("id")!! } + 1
            fun items(rentStart: String?, rentEnd: String?) = JsonArray().apply {
                call.json.getAsJsonArray("prList")?.forEach { sent ->
                    val fee = sent.asJsonObject
                    // the fee types of the account list (UserManager.accounts)
                    val type = data.getAsJsonObject("preferences").getAsJsonArray("accountList").map { it.asJsonObject }
                        .firstOrNull { it.int("id") == fee.int("typeId") }
                    add(JsonObject().apply {
                        addProperty("id", next++); addProperty("typeId", fee.int("typeId"))
                        addProperty("typeName", type?.str("name") ?: "费用")
                        addProperty("amount", fee["amount"].num()); addProperty("leftPayment", fee["amount"].num())
                        addProperty("recePayment", 0); addProperty("hasPay", call.json.int("hasPay") ?: 1); addProperty("status", 2)
                        addProperty("rentStart", rentStart); addProperty("rentEnd", rentEnd)
                    })
                }
                if (size() == 0) throw ApiError(400, "BILL-1005", "请添加费用项")
            }
            if (call.json.int("belongsBill") == 2) {
                val ids = call.json.getAsJsonArray("paymentIds")?.map { it.asInt }.orEmpty()
                val cycles = data.objects("bills").filter { it.int("id") in ids && it.int("contractId") == contractId && it.int("status") == 2 }
                if (cycles.isEmpty()) throw ApiError(400, "BILL-1011", "请选择周期")
                cycles.forEach { bill ->
                    bill.getAsJsonArray("recordList").addAll(items(bill.items().firstOrNull()?.str("rentStart"), bill.items().firstOrNull()?.str("rentEnd")))
                }
                return@route Unit
            }
            val items = items(call.json.str("rentStart"), call.json.str("rentEnd"))
            data.array("bills").add(JsonObject().apply {
                addProperty("id", data.objects("bills").maxOf { it.int("id")!! } + 1)
                addProperty("contractId", contractId); addProperty("paymentType", 1); addProperty("billType", 1)
                addProperty("typeName", "账单"); addProperty("firstName", same?.str("firstName"))
                addProperty("address", same?.str("address").orEmpty()); addProperty("status", 2)
                addProperty("hasPay", call.json.int("hasPay") ?: 1); addProperty("deadLine", call.json.str("deadLine") ?: today())
                add("recordList", items)
            }); Unit
        }
    }

    /** Receiving a payment, refunding a deposit or a booking. */
    private fun settlement(server: StubServer) {
        val data = server.data
        server.route("POST", "payments/received") { call ->
            call.user()
            val bill = data.bill(call.json.int("paymentId") ?: 0)
            if (bill.int("status") != 2) throw ApiError(400, "BILL-1006", "账单已结清")
            val handled = call.json.getAsJsonArray("prList")?.map { it.asJsonObject }.orEmpty()
            var total = 0.0
            bill.items().forEach { item ->
                val paid = call.json[item.int("id").toString()]?.num() ?: return@forEach
                if (paid > item["leftPayment"].num()) throw ApiError(400, "BILL-1007", "实际支付金额必须小于等于待处理金额")
                total += paid
                item.addProperty("recePayment", item["recePayment"].num() + paid)
                item.addProperty("leftPayment", item["leftPayment"].num() - paid)
                // the balance written off (减免) leaves nothing to collect
                if (handled.any { it.int("id") == item.int("id") && it.int("operType") == 1 }) item.addProperty("leftPayment", 0)
            }
            call.json.str("deadLine")?.let { bill.addProperty("deadLine", it) }
            pay(data, bill, total, call.json.int("receType"))
            settle(bill); Unit
        }
        fun refundBill(contractId: Int, types: List<Int>) = data.objects("bills").firstOrNull {
            it.int("contractId") == contractId && it.int("paymentType") in types && it.int("status") == 2
        } ?: throw ApiError(404, "BILL-1008", "没有待退的款项")
        fun refund(contractId: Int, types: List<Int>): Map<String, Any?> {
            val bill = refundBill(contractId, types)
            return mapOf(
                "paymentId" to bill.int("id"), "contractId" to contractId, "billType" to bill.int("billType"),
                "rentConType" to 1, "paidDeposit" to bill.sum("amount"), "payee" to bill.str("payee"),
                "accountNo" to bill.str("accountNo"), "bankId" to bill.int("bankId"),
                "prList" to bill.items().map {
                    mapOf("id" to it.int("id"), "typeId" to it.int("typeId"), "localTypeId" to 1, "relateId" to 0,
                        "typeName" to it.str("typeName"), "amount" to it["leftPayment"].num(), "hasPay" to it.int("hasPay"),
                        "status" to it.int("status"), "shareFlag" to 0)
                }
            )
        }
        server.route("GET", "contracts/(\\d+)/refund") { call -> call.user(); refund(call.groups[0].toInt(), listOf(4, 7)) }
        server.route("GET", "contracts/(\\d+)/refund-booking") { call -> call.user(); refund(call.groups[0].toInt(), listOf(11)) }
        server.route("GET", "contracts/(\\d+)/refund-bill") { call -> call.user(); info(refundBill(call.groups[0].toInt(), listOf(4, 7))) }
        server.route("GET", "contracts/(\\d+)/refund-booking-bill") { call -> call.user(); info(refundBill(call.groups[0].toInt(), listOf(11))) }
        for (path in listOf("payments/refund-received", "payments/refund-booking-received")) {
            server.route("POST", path) { call ->
                call.user()
                val bill = data.bill(call.json.int("paymentId") ?: 0)
                val dropped = call.json.getAsJsonArray("delPrmIdList")?.map { it.asInt }.orEmpty()
                var total = 0.0
                val sent = call.json.getAsJsonArray("prList")?.map { it.asJsonObject }.orEmpty()
                bill.items().forEach { item ->
                    val amount = sent.firstOrNull { it.int("id") == item.int("id") }?.get("amount")?.num() ?: 0.0
                    if (item.int("id") in dropped) item.addProperty("amount", item["recePayment"].num())
                    else total += amount
                    item.addProperty("recePayment", item["recePayment"].num() + amount)
                    item.addProperty("leftPayment", 0)
                }
                pay(data, bill, total, call.json.int("receType"))
                settle(bill); Unit
            }
        }
    }

    /** Contract approvals by status, meter bills to approve, the estates they are in. */
    private fun approvals(server: StubServer) {
        val data = server.data
        server.route("GET", "contract-reviews") { call ->
            call.user()
            val status = call.int("status")
            page(call, data.objects("contractReviews").filter { status == null || it.int("status") == status })
        }
        fun meters(estateId: Int?) = data.objects("costApprovals").filter { estateId == null || estateId == 0 || it.int("estateId") == estateId }
        server.route("GET", "cost-approvals") { call -> call.user(); page(call, meters(call.int("estateId"))) }
        server.route("POST", "cost-approvals/pass") { call ->
            call.user()
            val ids = call.json.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
            if (ids.isEmpty()) throw ApiError(400, "COST-1001", "请选择要审批的账单")
            // passed (1, 已生成), as the readings of the same ids
            (data.objects("costApprovals") + data.objects("costMeters").flatMap { it.objects("records") })
                .filter { it.int("id") in ids }.forEach { it.addProperty("billStatus", 1) }; Unit
        }
        server.route("GET", "cost-approvals/estates") { call ->
            call.user()
            val pending = call.int("approval") == 1
            val rows = data.objects("costApprovals").filter { !pending || it.int("billStatus") == 2 }
                .distinctBy { it.int("estateId") }
                .map { mapOf("id" to it.int("estateId"), "name" to it.str("estateName"), "estateStatus" to 1) }
            mapOf("data" to rows, "count" to rows.size)
        }
        server.route("GET", "cost-records/(\\d+)/payment") { call ->
            call.user()
            val id = call.groups[0].toInt()
            val row = data.objects("costApprovals").firstOrNull { it.int("id") == id } ?: throw ApiError(404, "COST-1002", "没有这条抄表记录")
            mapOf("id" to row.int("paymentId"), "paymentId" to row.int("paymentId"))
        }
    }
}
