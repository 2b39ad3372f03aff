/*
 * Drives the lease history and booking detail screens against the test server's data. Each test
 * logs in, opens HistoryContractActivity through Person.openNative, then taps rows or buttons.
 * Booking rows are found by the start of their name text. A dialog is confirmed through the latest
 * ShadowDialog's positive button, and Host.settle gives the request time to finish. Outcomes are
 * checked in the server's bookings array with until, not only on screen.
 */
package com.brarato.modules.contract

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.contract.ui.activity.HistoryContractActivity
import com.brarato.modules.reserve.activity.ReserveCancelActivity
import com.brarato.modules.reserve.activity.ReserveDetailActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.tools.Person
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Lease history and bookings, as the house pages (Flutter) open them through the native-page path. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class BookingTest : AppCase() {

    /**
     * Reads the server's live data on each call, so it sees changes the app has made since the
     * last call; first throws if no booking has that id.
     */
    private fun booking(id: Int) = server.data.getAsJsonArray("bookings").map { it.asJsonObject }.first { it["id"].asInt == id }

    /** Logs in as 张伟 and opens the lease history of [houseId] as a Flutter page would. */
    private fun history(houseId: Int): HistoryContractActivity {
        Person.login()
        val history = Person.openNative<HistoryContractActivity>("houseId" to houseId, "roomId" to 0, "bizType" to 2)
        // Rows arrive after a load, so the test waits for them; returning earlier would leave open
        // and the history test reading an empty list.
        until("history") { history.rows().isNotEmpty() }
        return history
    }

    /**
     * Replaces Person.rows for any Activity by reading the rows of its recyclerView.
     */
    private fun Activity.rows(): List<View> = findViewById<RecyclerView>(R.id.recyclerView).rows()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the booking row of [name] from the lease history. */
    private fun open(houseId: Int, name: String): ReserveDetailActivity {
        val history = history(houseId)
        // Matches on a prefix because the name text also carries the phone number, as the history
        // test's rows show.
        history.rows().first { it.text(R.id.nameTxt).startsWith(name) }.performClick()
        val detail = Person.top<ReserveDetailActivity>()
        // The detail is ready once its empty view is gone, which happens after the booking has
        // loaded.
        until("booking detail") { detail.findViewById<View>(R.id.empty_view).visibility == View.GONE }
        return detail
    }

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        // Gives the request that the confirm starts time to reach the server before the test waits
        // on its data.
        Host.settle(300)
    }

    @Test
    fun theLeaseHistoryListsContractsAndBookingsOfTheHouse() {
        val history = history(3)
        assertEquals("历史租约", history.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        val rows = history.rows().map { it.text(R.id.nameTxt) to it.text(R.id.statusTxt) }
        assertEquals(listOf("王强 13900000012" to "执行中", "孙悦 13900000021" to "已确认"), rows)
    }

    @Test
    fun anUnconfirmedInvitationIsSentAgainThenCancelled() {
        val detail = open(4, "周航")
        val sign = detail.findViewById<TextView>(R.id.btn_sign)
        val revoke = detail.findViewById<TextView>(R.id.btn_revoke)
        assertEquals("再次发送" to "取消邀请", sign.text.toString() to revoke.text.toString())

        sign.performClick()
        confirm()
        // Sending again shows only in the data, as the booking's sendCount becoming 1.
        until("sent again") { booking(8002)["sendCount"].asInt == 1 }

        revoke.performClick()
        confirm()
        until("invitation cancelled") { booking(8002)["status"].asInt == 2 }
        until("detail closed") { detail.isFinishing }
    }

    @Test
    fun aConfirmedBookingWithADepositIsRevokedWithItsRefund() {
        val detail = open(3, "孙悦")
        assertEquals("撤销", detail.findViewById<TextView>(R.id.btn_revoke).text.toString())
        detail.findViewById<View>(R.id.btn_revoke).performClick()
        // 500 paid: the cancel screen shows the refund before the booking is revoked
        val cancel = Person.top<ReserveCancelActivity>()
        Host.settle(500)
        // The cancel screen's bottom bar is a BottomButton, and its mainButton confirms the
        // revoke.
        cancel.findViewById<View>(R.id.bottomBtn).let { bottom ->
            (bottom as com.brarato.ui.widget.BottomButton).mainButton!!.performClick()
        }
        until("booking revoked") { booking(8001)["status"].asInt == 3 }
        assertEquals(500.0, booking(8001).getAsJsonObject("bolt").getAsJsonArray("prList")[0].asJsonObject["amount"].asDouble, 0.0)
    }
}
