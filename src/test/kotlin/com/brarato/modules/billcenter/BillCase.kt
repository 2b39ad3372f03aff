package com.brarato.modules.billcenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ff.FaradayPlatform
import com.brarato.server.StubServer
import com.brarato.tools.Backend
import com.brarato.tools.Host
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.activity.login.LoginPsdActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Logged in as 张伟 (all permissions) against the backend on this machine. */
abstract class BillCase {
    protected lateinit var server: StubServer

    @Before
    fun start() {
        Host.start()
        server = Backend.start()
        val login = Robolectric.buildActivity(LoginPsdActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEdit).setText("13800000001")
        login.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        until("main screen") { Host.topActivity() is MainActivity && UserManager.getInstance().preference != null }
    }

    @After
    fun stop() = Backend.stop()

    protected fun until(what: String, done: () -> Boolean) = assertTrue(what, Host.settleUntil(done = done))

    /** Opens a native page as the Flutter pages do, through the bridge's router. */
    protected inline fun <reified T : Activity> openNative(vararg params: Pair<String, Any?>): T {
        val app = RuntimeEnvironment.getApplication()
        val intent = FaradayPlatform.intentFor(app, "native://" + T::class.java.name, mapOf(*params))!!
        Host.topActivity()!!.startActivity(intent)
        until(T::class.java.simpleName) { Host.topActivity() is T }
        Host.settle(300)
        return Host.topActivity() as T
    }

    protected inline fun <reified T : Activity> top(): T {
        until(T::class.java.simpleName) { Host.topActivity() is T }
        Host.settle(300)
        return Host.topActivity() as T
    }

    protected fun bill(id: Int): JsonObject = server.data.getAsJsonArray("bills").map { it.asJsonObject }.first { it["id"].asInt == id }

    /** The shown view whose text is [text]. */
    protected fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    protected fun Activity.click(text: String) = assertTrue(text, window.decorView.withText(text)!!.performClick())

    /** The texts of the shown TextViews under this view. */
    protected fun View.texts(): List<String> = when {
        this is TextView && isShown -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The list laid out whole, so each of its rows is bound. */
    protected fun Activity.list(): RecyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
    }
}
