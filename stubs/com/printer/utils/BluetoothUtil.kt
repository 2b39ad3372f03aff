package com.printer.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.util.UUID

/**
 * Stand-in for the Bluetooth receipt printer SDK's BluetoothUtil (a private library no registry
 * serves): opens a serial-port (SPP) socket to a paired printer through Android's Bluetooth API.
 */
object BluetoothUtil {

    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** Connects to the device; null when no socket could be made. */
    fun connectDevice(device: BluetoothDevice): BluetoothSocket? {
        val socket = device.createRfcommSocketToServiceRecord(SPP_UUID) ?: return null
        socket.connect()
        return socket
    }
}
