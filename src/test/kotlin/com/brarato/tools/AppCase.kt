package com.brarato.tools

import com.brarato.base.net.Net
import com.brarato.server.StubServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before

/**
 * A test of the running app: before each test the host starts as Android would ([Host.start]) and
 * a fresh backend runs on this machine ([server]); after it, once the app's calls still in flight
 * have come back (so none of them reaches the next test's backend), the backend stops.
 */
abstract class AppCase {
    protected lateinit var server: StubServer

    @Before
    fun startApp() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stopApp() {
        val calls = (Net.jsonRetrofit.callFactory() as OkHttpClient).dispatcher
        Host.settle(100)
        Host.settleUntil(5_000) { calls.runningCallsCount() == 0 }
        Backend.stop()
    }
}
