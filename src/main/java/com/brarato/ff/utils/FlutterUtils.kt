package com.brarato.ff.utils

import android.app.Activity
import android.content.Intent
import com.idlefish.flutterboost.FlutterBoost

/**
 * Tells the open Flutter pages about a change on the native side.
 */
fun notifyFlutter(key: NotificationKey, vararg args: Pair<String, Any?>) {
    FlutterBoost.instance().channel().sendEvent(key.name, hashMapOf<String, Any>().apply {
        args.forEach { (k, v) -> if (v != null) put(k, v) }
    })
}

@JvmName("notifyFlutterOf")
fun NotificationKey.notifyFlutter(vararg args: Pair<String, Any?>) = notifyFlutter(this, *args)

/**
 * Hands a result back to the Flutter page that opened this activity; the activity still has to
 * finish itself.
 */
fun setResult(activity: Activity, result: Pair<String, Any?>) {
    val data = Intent().putExtra(FlutterBoost.RESULT_KEY, hashMapOf(result))
    activity.setResult(Activity.RESULT_OK, data)
}
