package com.brarato.modules.billcenter

import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before

/** The backend on this machine for the bill and approval tests, and its bills. */
abstract class BillCase {
    protected lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stop() = Backend.stop()

    protected fun bill(id: Int): JsonObject = server.data.getAsJsonArray("bills").map { it.asJsonObject }.first { it["id"].asInt == id }
}
