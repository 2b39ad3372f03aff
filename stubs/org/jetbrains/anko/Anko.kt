/*
 * Stand-in for the parts of Anko (org.jetbrains.anko, anko-commons 0.10) the app calls, which no
 * registry serves: Intents from pairs, toast, backgroundColor and clearTop (dip: Dimensions.kt).
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Only set: the colour of a background that is not a plain colour can't be read back. */
var View.backgroundColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("backgroundColor has no getter")
    set(value) = setBackgroundColor(value)

fun Intent.clearTop(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
