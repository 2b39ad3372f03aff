package com.printer.utils

import java.io.OutputStream
import java.nio.charset.Charset

/**
 * Stand-in for the Bluetooth receipt printer SDK's PrintUtil (a private library no registry
 * serves): writes the text in the given encoding to the printer's stream and keeps each printed
 * line in [printed], since no printer is there to show it.
 */
class PrintUtil(private val output: OutputStream, encoding: String) {

    private val charset = Charset.forName(encoding)
    private var line = StringBuilder()

    companion object {
        /** Every line sent to a printer, oldest first. */
        val printed = mutableListOf<String>()
    }

    /** 0 left, 1 centre, 2 right (ESC a n). */
    fun printAlignment(align: Int) = write(byteArrayOf(0x1B, 0x61, align.toByte()))

    /** Double width and height for this text (GS ! n). */
    fun printLargeText(text: String) {
        write(byteArrayOf(0x1D, 0x21, 0x11))
        printText(text)
        write(byteArrayOf(0x1D, 0x21, 0x00))
    }

    fun printText(text: String) {
        line.append(text)
        write(text.toByteArray(charset))
    }

    fun printTwoColumn(left: String, right: String) = printText(if (right.isEmpty()) left else "$left    $right")

    /** A whole line of dashes: a line of its own, started anew when the current line holds text. */
    fun printDashLine() {
        if (line.isNotEmpty()) printLine()
        printText("--------------------------------")
        printLine()
    }

    fun printLine() = printLine(1)

    fun printLine(count: Int) {
        repeat(count) {
            printed.add(line.toString())
            line = StringBuilder()
            write(byteArrayOf(0x0A))
        }
    }

    private fun write(bytes: ByteArray) {
        output.write(bytes)
        output.flush()
    }
}
