package com.brarato.tools

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Rect
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.cache.UserTempCache
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowInstrumentation
import java.io.ByteArrayOutputStream
import java.io.PipedOutputStream
import java.nio.charset.Charset
import java.time.Duration
import java.util.UUID

/**
 * What Android does and Robolectric leaves out, for tests and the start command: the manifest's
 * content providers are created at the start (AppProvider among them, which the app's caches
 * read), started activities are really created, paused and stopped under the next, and on
 * finishing hand their result back and resume the one under them; the main looper runs while
 * background work (OkHttp, Rx io) takes real time. The phone has a stand-in WeChat (its package
 * entry only) and one paired Bluetooth receipt printer, whose socket keeps what it receives;
 * what the app hands to other apps' screens is kept in [handedOut] instead of started.
 */
object Host {
    private enum class State { RESUMED, STOPPED, DESTROYED }

    /** An activity started on this host: its controller, the intent, and who was on top then. */
    private class Started(val controller: ActivityController<out Activity>, val intent: Intent?, val from: Activity?) {
        val activity: Activity get() = controller.get()
        var state = State.RESUMED
    }

    private val started = mutableListOf<Started>()

    /** What the app handed to other apps' screens (a share, the dialer, an SMS), oldest first. */
    val handedOut = mutableListOf<Intent>()

    /** The paired printer's end of the socket: the bytes it received. */
    private object Printer : PipedOutputStream() {
        val received = ByteArrayOutputStream()
        override fun write(b: Int) = synchronized(received) { received.write(b) }
        override fun write(b: ByteArray, off: Int, len: Int) = synchronized(received) { received.write(b, off, len) }
        override fun flush() {}
        override fun close() {}
    }

    fun start() {
        val app: Application = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { it: ProviderInfo ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        started.clear()
        handedOut.clear()
        // a fresh phone: no waiting account's token kept from an earlier test
        UserTempCache.clear()
        // WeChat is on the phone (a package entry, no code), so the app offers its shares
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // one paired receipt printer; the serial-port socket the app opens to it keeps the bytes
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        synchronized(Printer.received) { Printer.received.reset() }
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).setOutputStream(Printer)
    }

    /**
     * The lines the printer received, as it prints them: the bytes in its charset (GBK), less the
     * ESC/POS commands (ESC and GS with their two bytes).
     */
    fun printedLines(): List<String> {
        val bytes = synchronized(Printer.received) { Printer.received.toByteArray() }
        val text = ByteArrayOutputStream()
        var i = 0
        while (i < bytes.size) {
            if (bytes[i] == 0x1B.toByte() || bytes[i] == 0x1D.toByte()) i += 3 else text.write(bytes[i++].toInt())
        }
        return String(text.toByteArray(), Charset.forName("GBK")).split('\n').dropLast(1)
    }

    /** The launcher activity's class name, from the manifest. */
    fun launcher(): String {
        val app: Application = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return app.packageManager.queryIntentActivities(intent, 0).first().activityInfo.name
    }

    /** Starts [cls] as the first screen of the stack, created, started and resumed. */
    fun <A : Activity> launch(cls: Class<A>): A {
        val controller = Robolectric.buildActivity(cls).setup()
        started += Started(controller, null, null)
        return controller.get()
    }

    /**
     * Runs the main looper for [millis] of real time, its clock moving with it (delays fire), so
     * work on other threads can come back.
     */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            startPending()
            finishDone()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settles until [done] holds or [millis] of real time have passed; tells whether it holds. */
    fun settleUntil(millis: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) settle(50)
        return done()
    }

    /**
     * Activities started since the last call are created over the top one, which pauses and
     * stops, as Android would; an intent for another app's screen goes to [handedOut].
     */
    private fun startPending() {
        val app: Application = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val target = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            if (target == null || target.packageName != app.packageName) {
                handedOut += intent
                continue
            }
            val from = started.lastOrNull { it.state == State.RESUMED }
            from?.controller?.pause()
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(target.className) as Class<out Activity>
            started += Started(Robolectric.buildActivity(cls, intent).setup(), intent, from?.activity)
            if (from != null) {
                from.controller.stop()
                from.state = State.STOPPED
            }
        }
    }

    /**
     * A finished top activity pauses; the one under it restarts, gets the result if it asked for
     * one, and resumes; then the finished one stops and is destroyed.
     */
    private fun finishDone() {
        started.filter { it.state != State.DESTROYED && it.activity.isFinishing }.asReversed().forEach { done ->
            if (done.state == State.RESUMED) {
                done.controller.pause()
                val back = started.lastOrNull { it !== done && it.state == State.STOPPED && !it.activity.isFinishing }
                back?.controller?.restart()
                val from = done.from
                val code = done.intent?.let { requestCode(it) } ?: -1
                if (from != null && code >= 0 && !from.isDestroyed) {
                    val result = shadowOf(done.activity)
                    shadowOf(from).receiveResult(done.intent, result.resultCode, result.resultIntent)
                }
                if (back != null) {
                    back.controller.resume()
                    back.state = State.RESUMED
                }
                done.controller.stop()
            }
            done.controller.destroy()
            done.state = State.DESTROYED
        }
    }

    /** The request code [intent] was started with (-1: not for a result). */
    private fun requestCode(intent: Intent): Int = runCatching {
        val instrumentation = Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation())
        val target = ShadowInstrumentation::class.java.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(instrumentation, intent)
        target.javaClass.getDeclaredField("requestCode").apply { isAccessible = true }.getInt(target)
    }.getOrDefault(-1)

    fun topActivity(): Activity? = started.lastOrNull { !it.activity.isFinishing && !it.activity.isDestroyed }?.activity

    /**
     * The view that [key] names: "text:<words>" a shown view with that text (a required field's
     * "*" aside; or hint, or content description; of several, one that takes clicks),
     * "icon:<drawable name>" an image showing that drawable, else an id name; "<key>@<words>"
     * that in the list row showing the words; looked for in every window on screen, topmost first
     * (popups and dialogs, then [activity]'s own).
     */
    fun find(activity: Activity, key: String): View? = Screen.windows(activity).asReversed().firstNotNullOfOrNull { within(activity, it, key) }

    /**
     * [key] under [root]; "<key>@<words>" looks for it in the list row that shows those words (a
     * row's own 更多, say).
     */
    private fun within(activity: Activity, root: View, key: String): View? {
        if ('@' in key) {
            var row = within(activity, root, "text:" + key.substringAfterLast('@'))
            while (row != null && row.parent !is RecyclerView && row.parent !is AbsListView) row = row.parent as? View
            return row?.let { within(activity, it, key.substringBeforeLast('@')) }
        }
        val res = activity.resources
        return when {
            key.startsWith("text:") -> {
                val text = key.removePrefix("text:")
                val all = root.allShown {
                    it is TextView && (it.text.toString().removePrefix("*") == text || it.text.isEmpty() && it.hint?.toString() == text) ||
                        it.contentDescription?.toString() == text
                }
                all.firstOrNull { it.isClickable } ?: all.firstOrNull()
            }
            key.startsWith("icon:") -> {
                val id = res.getIdentifier(key.removePrefix("icon:"), "drawable", activity.packageName)
                val state = if (id == 0) null else res.getDrawable(id, activity.theme).constantState
                if (id == 0) null else root.allShown {
                    val d = (it as? ImageView)?.drawable
                    d != null && (shadowOf(d).createdFromResId == id || d.constantState === state)
                }.firstOrNull()
            }
            else -> {
                val id = res.getIdentifier(key, "id", activity.packageName)
                if (id == 0) null else root.allShown { it.id == id }.firstOrNull()
            }
        }
    }

    /** The shown views under this one (itself included) that [matches], in order. */
    private fun View.allShown(out: MutableList<View> = mutableListOf(), matches: (View) -> Boolean): List<View> {
        if (!isShown) return out
        if (matches(this)) out += this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).allShown(out, matches)
        return out
    }

    /**
     * The view [key] names, brought on screen as a finger scrolls: when no window shows it, the
     * lists and scroll views of the windows, topmost first, scroll down and then up, half a screen
     * at a time ([step] runs after each), until it shows.
     */
    fun reveal(activity: Activity, key: String, step: () -> Unit = {}): View? {
        val view = find(activity, key) ?: Screen.windows(activity).asReversed().firstNotNullOfOrNull { root ->
            root.allShown { it.canScrollVertically(1) || it.canScrollVertically(-1) }.firstNotNullOfOrNull { list ->
                listOf(1, -1).firstNotNullOfOrNull { dir ->
                    var found: View? = null
                    while (found == null && list.canScrollVertically(dir)) {
                        if (list is AbsListView) list.scrollListBy(dir * list.height / 2) else list.scrollBy(0, dir * list.height / 2)
                        settle(50)
                        step()
                        found = find(activity, key)
                    }
                    found
                }
            }
        }
        view?.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        return view
    }

    /**
     * Turns a shown wheel (NumberPicker, and the WheelPicker stand-in) to the value that shows
     * [text], as a finger does, so that its listener hears of it, or sets a shown calendar
     * (DatePicker) to the date [text] (yyyy-MM-dd); tells whether a wheel or calendar took it.
     */
    fun turnWheel(activity: Activity, text: String): Boolean {
        val date = Regex("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matchEntire(text)?.groupValues?.drop(1)?.map { it.toInt() }
        val calendar = Screen.windows(activity).asReversed().flatMap { root -> root.allShown { it is DatePicker } }.firstOrNull() as? DatePicker
        if (date != null && calendar != null) return true.also { calendar.updateDate(date[0], date[1] - 1, date[2]) }
        val format = NumberPicker::class.java.getDeclaredMethod("formatNumber", Int::class.java).apply { isAccessible = true }
        val wheel = Screen.windows(activity).asReversed().flatMap { root -> root.allShown { it is NumberPicker } }.map { it as NumberPicker }
            .firstNotNullOfOrNull { picker ->
                (picker.minValue..picker.maxValue).firstOrNull { v ->
                    (picker.displayedValues?.getOrNull(v - picker.minValue) ?: format.invoke(picker, v)) == text
                }?.let { picker to it }
            } ?: return false
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(wheel.first, wheel.second, true)
        return true
    }

    /**
     * Taps the menu item titled [title] of a shown tool bar (the action bar's among them), shown as
     * an icon or in the overflow; tells whether there was one.
     */
    fun tapMenuItem(activity: Activity, title: String): Boolean {
        fun Menu.titled() = (0 until size()).map { getItem(it) }.firstOrNull { it.isVisible && it.title?.toString() == title }
        return Screen.windows(activity).asReversed().any { root ->
            root.allShown { it is androidx.appcompat.widget.Toolbar || it is android.widget.Toolbar }.any { bar ->
                val menu = (bar as? androidx.appcompat.widget.Toolbar)?.menu ?: (bar as android.widget.Toolbar).menu
                menu.titled()?.let { menu.performIdentifierAction(it.itemId, 0) } == true
            }
        } || shadowOf(activity).optionsMenu?.titled()?.let { activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, it) } == true
    }

    /** Presses the system Back key on the topmost window: a dialog, a popup, else [activity]. */
    fun back(activity: Activity) {
        val root = Screen.windows(activity).last()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The field [view] is, or the first field of its row when [view] is the field's label. */
    fun field(view: View?): EditText? {
        var row: View? = view
        repeat(3) {
            (row?.allShown { it is EditText }?.firstOrNull() as? EditText)?.let { return it }
            row = row?.parent as? View
        }
        return null
    }

    /**
     * Presses the keyboard's action key (Done, Search, Send: the field's IME action) for the
     * focused field of the windows, else for [field]; the field it went to.
     */
    fun imeAction(activity: Activity, field: EditText?): EditText? {
        val focused = Screen.windows(activity).asReversed().firstNotNullOfOrNull { it.findFocus() as? EditText } ?: field ?: return null
        val action = focused.imeOptions and EditorInfo.IME_MASK_ACTION
        focused.onEditorAction(if (action == EditorInfo.IME_ACTION_UNSPECIFIED) EditorInfo.IME_ACTION_DONE else action)
        return focused
    }

    /**
     * Taps [view] as a finger would: the view or the nearest of its parents that takes a click,
     * the row of a list that holds it, or the part of its row that takes a click. Tells whether
     * something took the click.
     */
    fun click(view: View): Boolean {
        var v: View? = view
        while (v != null) {
            val parent = v.parent
            if (parent is AdapterView<*>) return parent.performItemClick(v, parent.getPositionForView(v), parent.getItemIdAtPosition(parent.getPositionForView(v)))
            if (v.isClickable) {
                v.performClick()
                return true
            }
            v = parent as? View
        }
        // a label that takes no click: the row's part that does, as a finger taps the row
        (view.parent as? ViewGroup)?.allShown { it.isClickable }?.firstOrNull()?.let { return it.performClick() }
        return view.performClick()
    }
}
