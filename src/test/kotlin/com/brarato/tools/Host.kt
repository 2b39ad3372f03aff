package com.brarato.tools

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What Android does and Robolectric leaves out, for tests and the start command: the manifest's
 * content providers are created at the start (AppProvider among them, which the app's caches
 * read), started activities are really created, and the main looper runs while background work
 * (OkHttp, Rx io) takes real time.
 */
object Host {
    private val started = mutableListOf<Activity>()

    fun start() {
        val app: Application = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { it: ProviderInfo ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        started.clear()
    }

    /** The launcher activity's class name, from the manifest. */
    fun launcher(): String {
        val app: Application = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        return app.packageManager.queryIntentActivities(intent, 0).first().activityInfo.name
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

    /** Activities started since the last call are created, as Android would. */
    private fun startPending() {
        val app: Application = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<out Activity>
            started += Robolectric.buildActivity(cls, intent).setup().get()
        }
    }

    fun topActivity(): Activity? = started.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /**
     * The view that [key] names: "text:<words>" a shown view with that text (or hint), else an id
     * name; looked for in every window on screen, topmost first (popups and dialogs, then
     * [activity]'s own).
     */
    fun find(activity: Activity, key: String): View? = Screen.windows(activity).asReversed().firstNotNullOfOrNull { root ->
        if (key.startsWith("text:")) {
            val text = key.removePrefix("text:")
            root.shown { it is TextView && (it.text.toString() == text || it.text.isEmpty() && it.hint?.toString() == text) }
        } else {
            val id = activity.resources.getIdentifier(key, "id", activity.packageName)
            if (id == 0) null else root.shown { it.id == id }
        }
    }

    /** The first shown view under this one (itself included) that [matches]. */
    private fun View.shown(matches: (View) -> Boolean): View? {
        if (!isShown) return null
        if (matches(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).shown(matches)?.let { return it }
        return null
    }

    /**
     * Taps [view] as a finger would: the view or the nearest of its parents that takes a click,
     * or the row of a list that holds it. Tells whether something took the click.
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
        return view.performClick()
    }
}
