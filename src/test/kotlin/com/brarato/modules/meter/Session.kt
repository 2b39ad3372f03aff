package com.brarato.modules.meter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the device, meter-reading, estate and work-order tests do as a person would. */
object Session {

    fun until(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    /** Logs in as 张伟 (all rights) and opens [entry] of the main screen's quick-entry menu. */
    inline fun <reified A : Activity> openFromMenu(entry: String): A {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        until("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
        (Host.topActivity() as MainActivity).findViewById<View>(R.id.tabMenu).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click(entry)
        until(entry) { Host.topActivity() is A }
        return Host.topActivity() as A
    }

    /** The shown view whose text is [text]. */
    fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    /** The shown text view whose text starts with [prefix]. */
    fun View.startingWith(prefix: String): View? {
        if (this is TextView && this.text.toString().startsWith(prefix) && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).startingWith(prefix)?.let { return it }
        return null
    }

    fun View.click(text: String) = assertTrue(text, withText(text)?.performClick() == true)

    /** The texts shown under this view, in order. */
    fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The rows of a list, laid out whole. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /** The top activity, once it is an [A]. */
    inline fun <reified A : Activity> top(): A {
        until(A::class.java.simpleName) { Host.topActivity() is A }
        return Host.topActivity() as A
    }
}
