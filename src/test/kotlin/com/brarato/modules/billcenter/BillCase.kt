package com.brarato.modules.billcenter

import com.brarato.tools.AppCase
import com.google.gson.JsonObject

/** The bill and approval tests: the app with its backend, and the backend's bills. */
abstract class BillCase : AppCase() {

    protected fun bill(id: Int): JsonObject = server.data.getAsJsonArray("bills").map { it.asJsonObject }.first { it["id"].asInt == id }
}
