package com.brarato.ff

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getBoolean
import com.brarato.ext.getString
import com.brarato.ext.toJsonString
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.ff.utils.setResult
import com.brarato.tools.Host
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A native page as Flutter opens it (like EmployeesActivity): its title and mode come from the
 * Flutter arguments; a pick goes back to Flutter unless it was opened natively.
 */
class PickerActivity : BaseActivity() {
    override fun buildView() = R.layout.dialog_alert

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleTxt).text = intent.getString("name")
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            if (intent.getBoolean("isNative")) {
                setResult(Activity.RESULT_OK, Intent().putExtra("id", 7))
            } else {
                setResult(this, "json" to mapOf("id" to 7, "name" to "张三").toJsonString())
            }
            finish()
        }
    }
}

class HostActivity : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class FlutterBridgeTest {

    @Before
    fun start() {
        Host.start()
        FaradayPlatform.init(RuntimeEnvironment.getApplication())
    }

    private fun flutterPage(intent: Intent) =
        Robolectric.buildActivity(BoostFlutterActivity::class.java, intent).setup().get()

    @Test
    fun aNativePageAskedForByFlutterGetsItsArgumentsAndHandsItsResultBack() {
        val app = RuntimeEnvironment.getApplication()
        val page = flutterPage(FaradayPlatform.intentFor(app, Page.ContractDetail.url, mapOf("id" to 5))!!)

        page.openNative("native://" + PickerActivity::class.java.name, mapOf("name" to "选择员工", "isNative" to false))
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(PickerActivity::class.java.name, started.intent.component!!.className)

        val native = Robolectric.buildActivity(PickerActivity::class.java, started.intent).setup().get()
        assertEquals("选择员工", native.findViewById<TextView>(R.id.titleTxt).text.toString())
        native.findViewById<TextView>(R.id.positiveBtn).performClick()
        assertTrue(native.isFinishing)

        shadowOf(page).receiveResult(started.intent, shadowOf(native).resultCode, shadowOf(native).resultIntent)
        assertEquals(mapOf("json" to "{\"id\":7,\"name\":\"张三\"}"), page.nativeResult)
        assertTrue(page.pageText.toString().contains("原生页面返回: OK"))
    }

    @Test
    fun flutterAsksForAPageThatIsNoActivityOfTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val page = flutterPage(FaradayPlatform.intentFor(app, Page.Wallet.url, emptyMap())!!)
        page.openNative("native://java.lang.String", emptyMap())
        page.openNative("native://com.brarato.NoSuchActivity", emptyMap())
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun startFlutterOpensThePageWithItsArgumentsAndGetsItsResult() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var result: Map<String, Any?>? = null
        host.startFlutter(Page.EmployeePicker, "id" to "3") { result = it }

        val started = shadowOf(host).nextStartedActivityForResult
        val page = flutterPage(started.intent)
        assertEquals("employee_picker", page.url)
        assertEquals(mapOf("id" to "3"), page.pageParams)
        assertTrue(page.pageText.toString().contains("Flutter 页面: employee_picker\n参数: {id=3}"))

        page.finishWithResult(mapOf("id" to "8"))
        shadowOf(host).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("8", result?.get("id"))
    }

    @Test
    fun openFlutterPagesHearNativeNotifications() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        startFlutter(host, Page.ContractDetail, "id" to 12)
        val page = flutterPage(shadowOf(host).nextStartedActivity)

        notifyFlutter(NotificationKey.Upgrade, "hasNewVersion" to true, "version" to "7.2.1", "note" to null)
        NotificationKey.CloseContractDetail.notifyFlutter()

        val text = page.pageText.toString()
        assertTrue(text, text.contains("事件: Upgrade {hasNewVersion=true, version=7.2.1}"))
        assertTrue(text, text.contains("事件: CloseContractDetail {}"))
    }
}
