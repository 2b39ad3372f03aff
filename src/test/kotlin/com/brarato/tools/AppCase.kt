package com.brarato.tools

import com.brarato.server.StubServer
import org.junit.After
import org.junit.Before

/**
 * A test of the running app: before each test the host starts as Android would ([Host.start]) and
 * a fresh backend runs on this machine ([server]); after it the backend stops.
 */
abstract class AppCase {
    protected lateinit var server: StubServer

    @Before
    fun startApp() {
        Host.start()
        server = Backend.start()
    }

    @After
    fun stopApp() = Backend.stop()
}
