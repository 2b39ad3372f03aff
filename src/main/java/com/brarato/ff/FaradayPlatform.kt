package com.brarato.ff

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.brarato.base.utils.ext.showError
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.idlefish.flutterboost.interfaces.INativeRouter

/**
 * Our side of the Flutter module: FlutterBoost is told at the app's start how to open the pages
 * Flutter asks for. A Flutter route (Page) opens another Flutter container; any other url names a
 * native activity by its class ("native://com.brarato.….XxxActivity" or the bare class name),
 * which is started with Flutter's arguments as its "params" extra (see Intent.params). The
 * activity hands its result back with ff.utils.setResult, which reaches the asking page through
 * its onActivityResult.
 */
object FaradayPlatform {

    private const val NATIVE_SCHEME = "native://"

    fun init(app: Application) {
        FlutterBoost.instance().init(FlutterBoost.ConfigBuilder(app, router).build())
    }

    private val router = INativeRouter { context, url, urlParams, requestCode, _ ->
        val intent = intentFor(context, url, urlParams ?: emptyMap())
        if (intent == null) {
            showError("页面不存在: $url")
            return@INativeRouter
        }
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * The Intent for a url asked for by Flutter; null when no page has that url.
     */
    fun intentFor(context: Context, url: String, params: Map<String, Any?>): Intent? {
        Page.of(url)?.let { return flutterIntent(context, it, params) }
        val cls = nativeClass(url.removePrefix(NATIVE_SCHEME)) ?: return null
        @Suppress("UNCHECKED_CAST")
        return Intent(context, cls)
            .putExtra("params", BoostFlutterActivity.SerializableMap(HashMap(params) as HashMap<String, Any>))
    }

    internal fun flutterIntent(context: Context, page: Page, params: Map<String, Any?>,
                               mode: BoostFlutterActivity.BackgroundMode = BoostFlutterActivity.BackgroundMode.opaque): Intent =
        BoostFlutterActivity.withNewEngine()
            .url(page.url)
            .params(params)
            .backgroundMode(mode)
            .build(context)

    /** Only activities of this app can be opened. */
    private fun nativeClass(name: String): Class<out Activity>? = try {
        val cls = Class.forName(name)
        if (Activity::class.java.isAssignableFrom(cls) && name.startsWith("com.brarato.")) {
            @Suppress("UNCHECKED_CAST")
            cls as Class<out Activity>
        } else null
    } catch (e: ClassNotFoundException) {
        null
    }
}
