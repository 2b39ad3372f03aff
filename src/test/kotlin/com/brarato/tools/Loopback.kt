package com.brarato.tools

import com.brarato.base.net.Net
import okhttp3.mockwebserver.MockWebServer
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The replacement backend of a test, on 127.0.0.1. Net reads its base url (net.baseUrl) once per
 * JVM sandbox, so the port is chosen once per JVM and every test's server listens on it.
 */
object Loopback {

    private val port: Int by lazy {
        System.getProperty("net.baseUrl")?.let { Regex(":(\\d+)/").find(it)?.groupValues?.get(1)?.toInt() }
            ?: ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }.also {
                System.setProperty("net.baseUrl", "http://127.0.0.1:$it/api/v1/")
            }
    }

    /** The port of this JVM's backend; Net must point at it (never at a real host). */
    fun port(): Int {
        val p = port
        check(Net.BASE_URL.startsWith("http://127.0.0.1:$p/")) { "Net points at ${Net.BASE_URL}" }
        return p
    }

    /** A server for the backend, on [port]. */
    fun start(): MockWebServer = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), port()) }
}
