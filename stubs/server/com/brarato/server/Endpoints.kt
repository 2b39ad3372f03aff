package com.brarato.server

/**
 * The endpoints the app calls, grouped by area.
 */
object Endpoints {
    fun register(server: StubServer) {
    }
}
