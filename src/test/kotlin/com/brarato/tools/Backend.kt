package com.brarato.tools

import com.brarato.server.StubServer

/**
 * The replacement backend (stubs/server) for tests and the start command: a fresh server, seeded
 * anew, on the port Net points at. AppCase starts it before each test and stops it after.
 */
object Backend {
    private var server: StubServer? = null

    fun start(): StubServer {
        stop()
        return StubServer(Loopback.port()).start().also { server = it }
    }

    fun stop() {
        server?.stop()
        server = null
    }
}
