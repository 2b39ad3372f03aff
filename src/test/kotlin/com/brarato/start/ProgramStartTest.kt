/*
 * Walks the app's start-up as a user would, building real activities with Robolectric against the
 * test backend and letting Host.settle run queued work for set times. open builds an activity
 * through setup and settles. login fills the password page, presses login, settles and returns
 * whichever activity is then on top. toastText reads the latest toast through its first child
 * view. Tests check UserCache's token alongside the screen reached, since a saved, refreshed or
 * cleared token decides where the splash screen leads.
 */
package com.brarato.start

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.modules.splash.SplashActivity
import com.brarato.tools.AppCase
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The program's start, as a person goes through it, against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest : AppCase() {

    /**
     * setup takes the activity through create, start and resume; the 300 ms settle lets the loads
     * it started run.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get().also { Host.settle(300) }

    private fun login(phone: String, password: String): Activity {
        val page = open(LoginPsdActivity::class.java)
        page.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        page.findViewById<EditText>(R.id.pwdEdit).setText(password)
        page.findViewById<View>(R.id.loginBtn).performClick()
        Host.settle(1500)
        // If no activity is tracked as top, the login page itself is returned.
        return Host.topActivity() ?: page
    }

    /**
     * The toast's view is expected to be a ViewGroup whose first child is a TextView; the casts
     * fail otherwise.
     */
    private fun toastText() = (ShadowToast.getLatestToast().view as android.view.ViewGroup).getChildAt(0).let { (it as TextView).text.toString() }

    @Test
    fun aRightPasswordReachesTheMainScreenAndAWrongOneShowsTheServersMessage() {
        val wrong = login("13800000001", "000000")
        assertTrue(wrong is LoginPsdActivity)
        assertEquals("手机号或密码错误", toastText())
        // A refused login saves no token, and UserCache reports an empty string.
        assertEquals("", UserCache.getToken())

        assertTrue(login("13800000001", "123456") is MainActivity)
        assertNotEquals("", UserCache.getToken())
        // an account still waiting for approval gets the waiting page instead
        UserCache.clear()
        assertTrue(login("13800000002", "123456") is RegisterWaitingActivity)
    }

    @Test
    fun aSavedTokenIsRefreshedAtTheStartAndARefusedOneSendsTheUserToLogIn() {
        login("13800000001", "123456")
        val old = UserCache.getToken()
        // With a saved token, the splash screen refreshes it and opens the main screen.
        open(SplashActivity::class.java)
        Host.settle(2000)
        assertTrue(Host.topActivity() is MainActivity)
        assertNotEquals(old, UserCache.getToken())

        // the old token was dropped by the refresh: the server refuses it
        UserCache.saveToken(old)
        // The old token, dropped by the refresh, is now refused with 401.
        open(SplashActivity::class.java)
        // the 401 also restarts the app from its launcher, which finds no token
        Host.settle(3500)
        assertTrue(Host.topActivity() is PrimaryLoginActivity)
        assertEquals("", UserCache.getToken())
    }

    @Test
    fun logoutOfTheDemoAccountClearsTheToken() {
        // 13800000003 is the demo account, the only one here expected to show the demo logout
        // text.
        val main = login("13800000003", "123456")
        val logout = main.findViewById<View>(R.id.mDemoLogoutTv)
        assertEquals(View.VISIBLE, logout.visibility)
        val token = UserCache.getToken()
        logout.performClick()
        Host.settle(1000)
        assertEquals("", UserCache.getToken())
        assertTrue(Host.topActivity() is RegisterWaitingActivity)
        // the server no longer takes the token either
        UserCache.saveToken(token)
        open(SplashActivity::class.java)
        Host.settle(3500)
        assertTrue(Host.topActivity() is PrimaryLoginActivity)
    }

    @Test
    fun theHouseTabListsTheServersHousesOfItsType() {
        val main = login("13800000001", "123456")
        main.findViewById<View>(R.id.tabHouse).performClick()
        Host.settle(1500)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val count = main.findViewById<TextView>(R.id.tvCount).text.toString()
        // The count reads like 共11套; its digits must equal the list's item count, which must also
        // be above zero.
        assertTrue(count, Regex("共(\\d+)套").matches(count))
        assertEquals(count.filter { it.isDigit() }.toInt(), list.adapter!!.itemCount)
        assertTrue(list.adapter!!.itemCount > 0)
    }

    @Test
    fun theNoticeTabMarksMessagesReadAndTheUnreadCountFalls() {
        // This fourth account starts with two unread notices, so the dot is visible.
        val main = login("13800000004", "654321")
        main.findViewById<View>(R.id.tabNotice).performClick()
        Host.settle(1500)
        val dot = main.findViewById<View>(R.id.mMessageNotice)
        assertEquals(View.VISIBLE, dot.visibility)
        val list = main.findViewById<RecyclerView>(R.id.msgRecycler)
        assertEquals(2, list.adapter!!.itemCount)
        for (i in 0 until 2) {
            // Opening each message's card marks it read; each open gets its own settle.
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.cardView).performClick()
            Host.settle(500)
        }
        // back to the tab: the count is fetched again
        main.findViewById<View>(R.id.tabHome).performClick()
        // Leaving the tab and coming back makes the count load again, and with nothing unread the
        // dot is hidden.
        main.findViewById<View>(R.id.tabNotice).performClick()
        Host.settle(1000)
        assertEquals(View.GONE, dot.visibility)
    }
}
