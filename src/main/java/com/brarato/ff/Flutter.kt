package com.brarato.ff

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.brarato.ext.startForResult
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/**
 * Opens a Flutter page with the given arguments. With onResult the page is started for a result
 * (the context must be a FragmentActivity), and onResult gets the map the page closed with, or
 * null when it closed without one.
 */
fun Context.startFlutter(page: Page, vararg params: Pair<String, Any?>,
                         onResult: ((Map<String, Any?>?) -> Unit)? = null) {
    val intent = FaradayPlatform.flutterIntent(this, page, params.toMap())
    val activity = this as? FragmentActivity
    when {
        onResult != null && activity != null ->
            activity.startForResult(intent) { _, data -> onResult(data.flutterResult()) }
        this is Activity -> startActivity(intent)
        else -> startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

fun Context.startFlutter(pageName: Page, args: Array<out Pair<String, Any?>>) =
    startFlutter(pageName, *args)

fun startFlutter(activity: Activity, page: Page, vararg params: Pair<String, Any?>) =
    activity.startFlutter(page, *params)

/**
 * Shows a Flutter page as a dialog over the current screen; onClose runs when it is closed.
 */
fun Context.showFlutterDialog(page: Page, onClose: () -> Unit) {
    val activity = this as? FragmentActivity ?: return
    val intent = FaradayPlatform.flutterIntent(this, page, emptyMap(), BoostFlutterActivity.BackgroundMode.transparent)
    activity.startForResult(intent) { _, _ -> onClose() }
}

@Suppress("UNCHECKED_CAST")
internal fun Intent?.flutterResult(): Map<String, Any?>? =
    this?.getSerializableExtra(FlutterBoost.RESULT_KEY) as? Map<String, Any?>
