/*
 * Runs the wallet and direct-connect reconciliation screens against seeded backend data and checks
 * both what they show and what they write back. openWallet opens the wallet shell and waits for
 * its tab and balance, and trades reads the address texts of the shell's list through
 * Journey.texts. The tall screen qualifier on the class lets every seeded row be laid out, which
 * the row-count checks rely on. Each test follows one flow: the chart, the department filter with
 * details, setting a pay password then withdrawing, a refused amount, and confirming a direct
 * trade.
 */
package com.brarato.modules.wallet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.MD5
import com.brarato.tools.AppCase
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.modules.usercenter.Journey.texts
import com.brarato.tools.Person.until
import com.brarato.tools.Person.withText
import com.brarato.modules.wallet.ui.activity.DirectTradeActivity
import com.brarato.modules.wallet.ui.activity.DirectTradeDetailActivity
import com.brarato.modules.wallet.ui.activity.ModifyPayPwdActivity
import com.brarato.modules.wallet.ui.activity.OldWalletActivity
import com.brarato.modules.wallet.ui.activity.TradeRecorderActivity
import com.brarato.modules.wallet.ui.activity.WalletActivity
import com.brarato.modules.wallet.ui.activity.WalletInformationActivity
import com.brarato.modules.wallet.ui.activity.WalletWithDrawNoticeActivity
import com.brarato.modules.wallet.ui.activity.WithdrawCashActivity
import com.brarato.modules.wallet.ui.fragment.DirectTradesFragment
import com.brarato.ui.form.lastToast
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The wallet (钱包) and the direct-connect reconciliation (直连对账), from the quick-entry menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class WalletTest : AppCase() {

    /**
     * This is a getter, not a stored value, so each read returns the wallet object as server.data
     * holds it at that moment; a test can also write to it before opening a screen, as the
     * lone-dot test does with payCode.
     */
    private val wallet get() = server.data.getAsJsonObject("wallet")

    /** 钱包, switched to its 我的钱包 tab, with the balance loaded. */
    private fun openWallet(): OldWalletActivity {
        val shell = Person.openMenu<OldWalletActivity>("钱包")
        // The tab may not exist right after the screen opens; a throwing click counts as not yet,
        // so the loop waits until the tab can be clicked.
        until("tabs") { runCatching { shell.click("我的钱包") }.isSuccess }
        // 12800.5 is the seeded balance that later checks build on; for example, withdrawing 1000
        // leaves 11800.5.
        until("balance") { shell.findViewById<TextView>(R.id.mAmountTv)?.text?.toString() == "12800.5" }
        return shell
    }

    /**
     * The list is looked up from the window's decor view, so a list inside a fragment is found
     * too; only rows currently laid out are read.
     */
    private fun trades(shell: android.app.Activity) =
        shell.window.decorView.let { it.findViewById<RecyclerView>(R.id.recyclerView) }.texts(R.id.tx_address)

    @Test
    fun theWalletShowsTheBalanceTradesAndTheIncomeChart() {
        val shell = openWallet()
        until("trades") { trades(shell).size == 3 }
        // The available amount, 9000, is lower than the 12800.5 balance, and it is the limit the
        // withdrawal test hits.
        assertEquals("9000", shell.findViewById<TextView>(R.id.mAvailableTv).text.toString())

        shell.findViewById<View>(com.brarato.jinxiu.R.id.mTotalIncome).performClick()
        val chart = Person.top<WalletActivity>()
        until("chart") { chart.findViewById<LineChart>(R.id.mLineChart).data != null }
        val points = chart.findViewById<LineChart>(R.id.mLineChart).data!!.dataSets[0].entries
        assertEquals(6, points.size)
        // The six monthly points add up to the 12800.5 balance within 0.01, and the last point is
        // 4500.
        assertEquals(12800.5f, points.sumOf { it.y.toDouble() }.toFloat(), 0.01f)
        assertEquals(4500f, points.last().y)
    }

    @Test
    fun allTradeRecordsAreFilteredByDepartment() {
        val shell = openWallet()
        until("trades") { trades(shell).size == 3 }
        shell.findViewById<View>(R.id.bill_list_title).performClick()
        val all = Person.top<TradeRecorderActivity>()
        until("all trades") { trades(all).size == 3 }
        shadowOf(all).clickMenuItem(R.id.itemSingle)
        // The department popup can appear later, so this waits until its entry is present before
        // clicking it.
        until("departments") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.withText("总部/租赁一部") != null }
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click("总部/租赁一部")
        // The department filter keeps two of the three trades, in this order.
        until("filtered") { trades(all) == listOf("西溪花园3幢1单元302", "滨江区江南大道300号") }
        all.findViewById<RecyclerView>(R.id.recyclerView).laidOut().getChildAt(1).performClick()
        val info = Person.top<WalletInformationActivity>()
        info.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        // The detail screen for the second filtered row shows the text T20260003 once its list is
        // laid out.
        assertNotNull(info.window.decorView.withText("T20260003"))
    }

    @Test
    fun aPayPasswordIsSetWithTheTextedCodeAndAWithdrawalLowersTheBalance() {
        val shell = openWallet()
        // 提现 becomes clickable only after the wallet has loaded; until then the click throws and
        // the loop keeps polling.
        until("withdraw bar") { shell.window.decorView.let { v -> runCatching { v.click("提现") }.isSuccess } }
        // With no payCode in the seed, 提现 first asks to set a pay password; the lone-dot test
        // seeds payCode so it skips this dialog and screen.
        ShadowDialog.getLatestDialog().window!!.decorView.click("确定")
        val set = Person.top<ModifyPayPwdActivity>()
        set.findViewById<View>(R.id.btn_verification_code).performClick()
        // Requesting the code stores userCode on the wallet, which shows the code request reached
        // the backend.
        until("code sent") { wallet["userCode"] != null }
        fun type(id: Int, text: String) = set.findViewById<EditText>(id).setText(text)
        type(R.id.edit_input_psw, "135790")
        type(R.id.edit_input_psw_again, "135791")
        type(R.id.edit_input_verification_code, "864213") // the seed's code, which the server printed as the SMS
        set.findViewById<View>(R.id.tx_sure).performClick()
        // The two passwords differ (135790 vs 135791), and the toast is asserted at once without
        // polling.
        assertEquals("再次输入密码错误", lastToast())

        type(R.id.edit_input_psw_again, "135790")
        set.findViewById<View>(R.id.tx_sure).performClick()
        until("pay password held") { wallet["payCode"]?.isJsonNull == false }
        // The pay password is held as its MD5, computed with the same helper the app uses.
        assertEquals(MD5.getMD5("135790"), wallet["payCode"].asString)

        val cash = Person.top<WithdrawCashActivity>()
        // Waits for both the bank name and the amount field's hint to be filled before any amount
        // is typed.
        until("bank and amount") { cash.findViewById<TextView>(R.id.tx_bank_name).text.toString() == "中国工商银行" &&
            cash.findViewById<EditText>(R.id.edit_money).hint != null }
        cash.findViewById<EditText>(R.id.edit_money).setText("9500")
        cash.findViewById<View>(R.id.btn_withdraw).performClick()
        // 9500 exceeds the 9000 available, so it is refused with the limit shown as 9000.0.
        assertEquals("可提现金额最高为9000.0", lastToast())

        cash.findViewById<EditText>(R.id.edit_money).setText("1000")
        cash.findViewById<View>(R.id.btn_withdraw).performClick()
        // The pay-password keypad dialog has one key view per digit, so each character is clicked
        // by its text.
        val keys = ShadowDialog.getLatestDialog().window!!.decorView
        "135790".forEach { keys.click("$it") }
        val notice = Person.top<WalletWithDrawNoticeActivity>()
        assertEquals("提现1000.0元已提交至中国工商银行，预计1-2个交易日到账", notice.findViewById<TextView>(R.id.tx_notice).text.toString())
        // Available drops 9000 − 1000 = 8000 and balance 12800.5 − 1000 = 11800.5; the trade list
        // grows from three to four.
        assertEquals(listOf(8000f, 11800.5f), listOf(wallet["available"].asFloat, wallet["balance"].asFloat))
        assertEquals(4, server.data.getAsJsonArray("walletTrades").size())
    }

    /** An amount that is no number (a lone ".") is refused as no amount, the withdrawal screen kept. */
    @Test
    fun aWithdrawalOfALoneDotIsRefusedAsNoAmount() {
        // Seeding the pay password directly makes 提现 open the cash screen without the set-up
        // dialog.
        wallet.addProperty("payCode", MD5.getMD5("135790"))
        val shell = openWallet()
        until("withdraw bar") { shell.window.decorView.let { v -> runCatching { v.click("提现") }.isSuccess } }
        val cash = Person.top<WithdrawCashActivity>()
        until("amount") { cash.findViewById<EditText>(R.id.edit_money).hint != null }
        cash.findViewById<EditText>(R.id.edit_money).setText(".")
        cash.findViewById<View>(R.id.btn_withdraw).performClick()
        assertEquals("请输入提现金额", lastToast())
        // The refused amount leaves the available 9000 untouched.
        assertEquals(9000f, wallet["available"].asFloat)
    }

    @Test
    fun aDirectTradeIsConfirmedAsReceived() {
        val direct = Person.openMenu<DirectTradeActivity>("直连对账")
        // The overview first shows the month, with the stroke count text starting 本月收入 and a total
        // of 4700.
        until("overview") { direct.findViewById<TextView>(R.id.tx_stroke_count)?.text?.toString()?.startsWith("本月收入") == true }
        assertEquals("4700", direct.findViewById<TextView>(R.id.tx_bill_amount).text.toString())
        // The day button switches to today: two trades and a service charge of -28.2.
        direct.findViewById<View>(R.id.btn_day).performClick()
        until("today") { direct.findViewById<TextView>(R.id.tx_stroke_count).text.toString() == "今日收入：2笔" }
        assertEquals("-28.2", direct.findViewById<TextView>(R.id.tx_service_charge).text.toString())

        direct.click("账单")
        // single() fails the test unless exactly one DirectTradesFragment is attached after
        // switching to 账单.
        val bills = direct.supportFragmentManager.fragments.filterIsInstance<DirectTradesFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        // Payers are listed in the seeded order; the first row is the trade confirmed below.
        until("bills") { bills.texts(R.id.tx_tradeItemType) == listOf("孙丽", "周强", "吴敏") }
        bills.laidOut().getChildAt(0).performClick()
        val detail = Person.top<DirectTradeDetailActivity>()
        detail.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        detail.click("待核销")
        ShadowDialog.getLatestDialog().window!!.decorView.click("确定")
        // Confirming 待核销 sets confirmState to 2 on the first directTrades entry, and the detail
        // screen then closes itself.
        until("confirmed") { server.data.getAsJsonArray("directTrades")[0].asJsonObject["confirmState"].asInt == 2 }
        until("detail closed") { detail.isFinishing }
    }
}
