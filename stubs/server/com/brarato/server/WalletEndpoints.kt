/*
 * register turns each seeded daysAgo into a date before it defines any route, and the routes
 * assume tradeTime and payTimeStr are present. Income figures sum tradeBal over incomeFlag 1
 * trades whose time starts with the "yyyy-MM" month, and proceeds-income lists six months, oldest
 * first. The userCode stored by user-code works once, because setting the pay code removes it. A
 * withdrawal also caps canQuick at the new available amount and appends a trade whose id is one
 * above the highest. The department filter accepts a trade's own department or any department
 * below it, found by following parentId up to 0.
 */
package com.brarato.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The company wallet (WalletService) and the direct-connect reconciliation (DirectTradeService).
 * Seeded trades carry daysAgo instead of a date, so that the month, week and day views and the
 * six-month income always have something to show; each gets its date when the server starts.
 * A withdrawal checks the pay password (MD5) and the available amount, then lowers both balances
 * and adds its trade; a pay password is set with the code last sent to the user (SMS stands in:
 * the seed's wallet.smsCode, printed).
 */
internal object WalletEndpoints {
    private val day = SimpleDateFormat("yyyy-MM-dd")
    private val time = SimpleDateFormat("yyyy-MM-dd HH:mm")

    fun register(server: StubServer) = with(Endpoints) {
        val data = server.data
        val wallet = data.getAsJsonObject("wallet")
        fun dated(list: String, field: String) = data.objects(list).forEach { t ->
            t.int("daysAgo")?.let { ago ->
                t.addProperty(field, time.format(Date(System.currentTimeMillis() - ago * 86_400_000L)))
                t.remove("daysAgo")
            }
        }
        dated("walletTrades", "tradeTime")
        dated("directTrades", "payTimeStr")
        fun amount(name: String) = wallet[name].asFloat
        fun departmentOf(id: Int): Int = data.objects("departments").firstOrNull { it.int("id") == id }?.int("parentId") ?: 0
        fun under(id: Int, top: Int): Boolean = id == top || (id != 0 && under(departmentOf(id), top))
        fun trades() = data.objects("walletTrades").sortedWith(compareByDescending<JsonObject> { it.str("tradeTime") }.thenByDescending { it.int("id") })

        server.route("GET", "wallet/proceeds-info") { call ->
            call.user()
            val month = day.format(Date()).take(7)
            val incomes = trades().filter { it.int("incomeFlag") == 1 }
            mapOf(
                "available_Vol" to amount("available"), "commonAvailableVol" to amount("available"), "regAvailableVol" to 0f,
                "readyPurchaseAmount" to amount("balance"), "total_vol" to amount("balance"), "canQuickBalance" to amount("canQuick"),
                "total_income" to incomes.sumOf { it["tradeBal"].asDouble }.toFloat(),
                "curr_month_income" to incomes.filter { it.str("tradeTime")!!.startsWith(month) }.sumOf { it["tradeBal"].asDouble }.toFloat(),
                "ocurr_income" to incomes.filter { it.str("tradeTime")!!.startsWith(month) }.sumOf { it["tradeBal"].asDouble }.toFloat(),
                "errorCode" to "0", "isOpenMXB" to 0, "payCodeFlag" to if (wallet.str("payCode") == null) 0 else 1
            )
        }
        server.route("GET", "wallet/proceeds-income") { call ->
            call.user()
            (5 downTo 0).map { back ->
                val month = day.format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -back) }.time).take(7)
                trades().filter { it.int("incomeFlag") == 1 && it.str("tradeTime")!!.startsWith(month) }.sumOf { it["tradeBal"].asDouble }.toFloat()
            }
        }
        server.route("GET", "wallet/trade-records") { call ->
            call.user()
            val rows = trades().filter { t ->
                call.int("departmentId").let { it == null || under(t.int("departmentId") ?: 0, it) } &&
                    call.int("employeeId").let { it == null || it == t.int("employeeId") }
            }
            page(call, rows)
        }
        server.route("GET", "wallet/banks") { call -> call.user(); data["walletBanks"] }
        server.route("POST", "wallet/user-code") { call ->
            // SMS can't be had here: the code is the seed's (wallet.smsCode), and the text that
            // would be sent is printed, for a person to type
            val code = wallet.str("smsCode")
            println("短信 → ${data.employee(call.user()).str("mobilePhone")}：验证码 $code，用于设置支付密码")
            wallet.addProperty("userCode", code)
            Unit
        }
        server.route("PUT", "wallet/pay-code") { call ->
            call.user()
            val code = wallet.str("userCode")
            if (code == null || code != call.json.str("code")) throw ApiError(400, "WAL-1001", "验证码错误")
            wallet.addProperty("payCode", call.json.str("newPayCode") ?: throw ApiError(400, "WAL-1002", "请输入新密码"))
            wallet.remove("userCode")
            mapOf("errorCode" to "0", "message" to "设置成功")
        }
        server.route("POST", "wallet/withdraw") { call ->
            val userId = call.user()
            val cash = call.json["applicationVol"]?.asFloat ?: 0f
            val bank = data.objects("walletBanks").firstOrNull { it.int("id") == call.json.int("bindBankId") }
                ?: throw ApiError(400, "WAL-1003", "请选择银行卡")
            when {
                wallet.str("payCode") == null -> throw ApiError(400, "WAL-1004", "请先设置支付密码")
                wallet.str("payCode") != call.json.str("transpw") -> throw ApiError(400, "WAL-1005", "支付密码错误")
                cash <= 0f || cash > amount("available") -> throw ApiError(400, "WAL-1006", "可提现金额不足")
            }
            wallet.addProperty("available", amount("available") - cash)
            wallet.addProperty("balance", amount("balance") - cash)
            wallet.addProperty("canQuick", minOf(amount("canQuick"), amount("available")))
            val me = data.employee(userId)
            data.array("walletTrades").add(JsonObject().apply {
                addProperty("id", (data.objects("walletTrades").maxOfOrNull { it.int("id")!! } ?: 0) + 1)
                addProperty("tradeTime", time.format(Date())); addProperty("tradeType", 2); addProperty("tradeTypeStr", "提现")
                addProperty("tradeItemType", 0); addProperty("tradeItemTypeStr", "-"); addProperty("tradeBal", cash)
                addProperty("totalBal", amount("balance")); addProperty("address", bank.str("bankName") + " 尾号 " + bank.str("tailNumber"))
                addProperty("name", me.str("firstName")); addProperty("fee", 0); addProperty("payAmount", cash)
                addProperty("paySubChannel", 0); addProperty("paySubChannelStr", "-"); addProperty("orderNo", "W" + System.currentTimeMillis())
                addProperty("incomeFlag", 0); addProperty("departmentId", me.int("departmentId")); addProperty("employeeId", me.int("employeeId"))
            })
            mapOf("errorCode" to "0", "message" to "提现${cash}元已提交至${bank.str("bankName")}，预计1-2个交易日到账")
        }

        server.route("GET", "direct-trades") { call ->
            call.user()
            val start = call.param("start").orEmpty()
            val end = call.param("end") ?: "9999"
            val rows = data.objects("directTrades").filter { t ->
                val payDay = t.str("payTimeStr")!!.take(10)
                call.int("status").let { it == null || it == 0 || it == t.int("status") } &&
                    call.int("confirmState").let { it == null || it == 0 || it == t.int("confirmState") } &&
                    payDay >= start && payDay <= end
            }.sortedByDescending { it.str("payTimeStr") }
            page(call, rows) + mapOf(
                "payAmountSum" to rows.sumOf { it["payAmount"].asDouble }, "receiveAmountSum" to rows.sumOf { it["receiveAmount"].asDouble },
                "feeSum" to rows.sumOf { it["fee"].asDouble }.toFloat(), "receiveCount" to rows.size
            )
        }
        server.route("PUT", "direct-trades/{id}/confirm") { call ->
            call.user()
            val t = data.objects("directTrades").firstOrNull { it.int("id") == call.groups[0].toInt() } ?: throw ApiError(404, "DT-1001", "账单不存在")
            if (t.int("confirmState") != 1) throw ApiError(400, "DT-1002", "该账单已核销")
            t.addProperty("confirmState", 2); t.addProperty("confirmStateStr", "已核销")
            Unit
        }
    }
}
