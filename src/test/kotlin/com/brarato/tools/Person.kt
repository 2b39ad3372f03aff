package com.brarato.tools

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ff.FaradayPlatform
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import org.junit.Assert.assertTrue
import org.litepal.LitePal
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a person does in the tests: logs in through the login screen, opens the quick-entry menu's
 * entries or a native page as the Flutter pages do, and waits for what the screens show.
 */
object Person {

    fun until(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    /**
     * Logs in as [phone] (张伟, all rights, unless told) and waits for the main screen with what it
     * fetches after the login: the settings, the company's banks, house models, departments and
     * employees.
     */
    fun login(phone: String = "13800000001", password: String = "123456"): MainActivity {
        val login = Host.launch(LoginPsdActivity::class.java)
        login.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        login.findViewById<EditText>(R.id.pwdEdit).setText(password)
        login.findViewById<View>(R.id.loginBtn).performClick()
        val user = UserManager.getInstance()
        until("main screen and company data") {
            Host.topActivity() is MainActivity && user.preference != null && user.employees.isNotEmpty() &&
                user.departLevelWithNoLimit.isNotEmpty() && LitePal.findAll(BankData::class.java).isNotEmpty() &&
                LitePal.findAll(HouseModelData::class.java).isNotEmpty()
        }
        return Host.topActivity() as MainActivity
    }

    /** Logs in and opens the quick-entry menu's entry [title]; the screen it opens. */
    inline fun <reified A : Activity> openMenu(title: String): A {
        login().findViewById<View>(R.id.tabMenu).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertTrue(title, Host.click(menu.withText(title)!!))
        return top()
    }

    /** Opens a native page from the top screen as the Flutter pages do, through the bridge's router. */
    inline fun <reified A : Activity> openNative(vararg params: Pair<String, Any?>): A {
        Host.settle(300) // what the last step opened is on screen first
        val intent = FaradayPlatform.intentFor(RuntimeEnvironment.getApplication(), "native://" + A::class.java.name, mapOf(*params))!!
        Host.topActivity()!!.startActivity(intent)
        return top()
    }

    /** The top screen, once it is an [A] and has had a moment to fetch its data. */
    inline fun <reified A : Activity> top(): A {
        until(A::class.java.simpleName) { Host.topActivity() is A }
        Host.settle(300)
        return Host.topActivity() as A
    }

    /** The shown view whose text is [text]. */
    fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    /** Taps the shown view whose text is [text], as [Host.click] does. */
    fun View.click(text: String) = assertTrue(text, withText(text)?.let { Host.click(it) } == true)

    fun Activity.click(text: String) = window.decorView.click(text)

    /** The texts shown under this view, in order. */
    fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The list laid out whole, so that each of its rows is bound. */
    fun RecyclerView.laidOut(width: Int = 1080, height: Int = 6000): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
        return this
    }

    /** The rows of the list, laid out whole. */
    fun RecyclerView.rows(): List<View> = laidOut().let { (0 until childCount).map { getChildAt(it) } }
}
