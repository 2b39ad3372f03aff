package com.brarato.modules.usercenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The steps a person takes to reach this part's screens: log in as 张伟, then the quick-entry menu. */
object Journey {

    fun until(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    /** Logs in as 张伟 and waits for the main screen with the company's settings. */
    fun login(): MainActivity {
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        until("main screen and settings") {
            Host.topActivity() is MainActivity && UserManager.getInstance().preference != null &&
                LitePal.findAll(HouseModelData::class.java).isNotEmpty()
        }
        return Host.topActivity() as MainActivity
    }

    /** Logs in and opens the quick-entry menu's entry [title]; the screen it opens. */
    inline fun <reified A : Activity> open(title: String): A {
        val main = login()
        main.findViewById<View>(R.id.tabMenu).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click(title)
        return next()
    }

    /** Waits until an [A] is on top. */
    inline fun <reified A : Activity> next(): A {
        until(A::class.java.simpleName) { Host.topActivity() is A }
        return Host.topActivity() as A
    }

    /** The shown view whose text is [text]; a click on it goes to the nearest clickable one holding it. */
    fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    fun View.click(text: String) {
        val view = withText(text)
        assertNotNull(text, view)
        var target: View? = view
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        assertTrue(text, (target ?: view)!!.performClick())
    }

    fun Activity.click(text: String) = window.decorView.click(text)

    /** Lays [list] out whole, so that every row has its view. */
    fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return this
    }

    /** The texts of the rows' [id] views in [list]. */
    fun RecyclerView.texts(id: Int): List<String> = laidOut().let { (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() } }
}
