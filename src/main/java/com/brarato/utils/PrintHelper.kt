/*
 * Prints a rent receipt for a payment record on one or more Bluetooth printers. Each device is
 * connected on an IO thread, and the result is handled on the main thread. The receipt is written
 * to the socket's output stream in GBK encoding, and the socket is closed afterwards. Connection
 * and print failures are reported through showError and are not passed back to the caller.
 */
package com.brarato.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.printer.utils.BluetoothUtil
import com.printer.utils.PrintUtil
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showError
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 *
说明：连接打印机并打印

 */
class PrintHelper {

    /**
     * Each device gets its own connection and its own copy of the receipt; a null device list
     * prints nothing.
     */
    fun print(devices: MutableList<BluetoothDevice>?, info: PaymentInfoResponse?) {
        if (devices == null) return
        devices.forEach {
            connect(it) { socket ->
                printInfo(socket, info)
            }
        }
    }

    @Suppress("CheckResult")
    private fun connect(
        device: BluetoothDevice,
        onConnected: (BluetoothSocket?) -> Unit
    ) {
        // The variable is declared before assignment so the subscribe callbacks can dispose of
        // their own subscription.
        var disposable: Disposable? = null
        disposable = Observable.just(device)
            .map {
                BluetoothUtil.connectDevice(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This branch runs only when a socket exists but is not connected. A null socket
                // goes to the else branch, where printInfo returns early.
                if (!(it?.isConnected != false)) {
                    showError("打印机连接失败")
                    it?.close()
                    disposable?.dispose()
                } else {
                    // Printing runs synchronously on the main thread, so the socket is closed only
                    // after the whole receipt has been written.
                    onConnected(it)
                    it?.close()
                    disposable?.dispose()
                }
            }, {
                // An error with no cause gets the generic failure message; any other error shows
                // its own text.
                val errorStr = it.cause.toString()
                if (errorStr == "null")
                    showError("打印机连接失败")
                else {
                    showError(it.toString())
                    disposable?.dispose()
                }
            })
    }

    private fun printInfo(socket: BluetoothSocket?, info: PaymentInfoResponse?) {
        // A missing socket or payment record skips printing silently, without an error message.
        if (socket == null || info == null) return
        try {
            val output = socket.outputStream
            // Alignment 1 centres the title and alignment 0 returns to left alignment for the
            // body.
            val printer = PrintUtil(output, "GBK")
            printer.printAlignment(1) //字体居中
            printer.printLargeText("收租单")
            printer.printLine()
            printer.printAlignment(0) //字体左移
            printer.printLine()
            printer.printText("客户：" + info.firstName)
            printer.printLine()
            printer.printText("地址：" + info.address)
            printer.printLine(2)
            printer.printTwoColumn("费用项", "金额")
            printer.printLine()
            printer.printDashLine()
            info.recordList?.let {
                it.forEachIndexed { index, bean ->
                    val i = index + 1
                    val hasPay = bean.hasPay
                    val typeName = bean.typeName
                    // A record with hasPay equal to 2 prints its amount with a leading minus sign;
                    // all other values print it unsigned.
                    val amount = if (hasPay == 2) {
                        "-${NumberUtils.formatNum(bean.amount)}"
                    } else {
                        NumberUtils.formatNum(bean.amount)
                    }
                    printer.printTwoColumn("$i $typeName", amount)
                    printer.printLine() //空一行
                    val start = bean.rentStart
                    val end = bean.rentEnd
                    // When both period ends are null or empty, a placeholder label prints instead
                    // of a date range.
                    val time =
                        if (start.isNullOrEmpty() && end.isNullOrEmpty()) {
                            "无关联周期"
                        } else {
                            "$start 至 $end"
                        }
                    printer.printTwoColumn(time, "")
                    // Two blank lines go between records but not after the last one; for example,
                    // with three records they follow records 1 and 2.
                    if (i != info.recordList?.size) {
                        printer.printLine(2)
                    }
                }
            }
            printer.printDashLine()
            printer.printLine(2) //空两行
            // A hasPay of 1 selects the receivable labels for the totals and the due date; any
            // other value selects the payable labels.
            val isReceive = info.hasPay == 1
            printer.printText((if (isReceive) "应收总额" else "应付总额") + "：" + NumberUtils.formatNum(info.payment))
            printer.printLine()
            printer.printText((if (isReceive) "已收总额" else "已付总额") + "：" + NumberUtils.formatNum(info.recePayment))
            printer.printLine()
            printer.printText((if (isReceive) "应收款日" else "应付款日") + "：" + info.deadLine)
            // The five blank lines at the end feed the paper past the last line of text.
            printer.printLine(5)
        } catch (e: Exception) {
            e.printStackTrace()
            showError("打印失败")
        }
    }

}
