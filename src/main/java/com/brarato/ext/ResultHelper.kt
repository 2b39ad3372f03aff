package com.brarato.ext

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.internals.AnkoInternals

private const val TAG = "ResultHelper"

fun FragmentActivity.startForResult(intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) {
    getFragment().startForResult(intent, listener)
}

/**
 * With no attached activity the call is dropped and the listener never runs.
 */
fun Fragment.startForResult(intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) {
    activity?.getFragment()?.startForResult(intent, listener)
}

fun FragmentActivity.requestPermission(permissions: Array<String>, listener: (granted: Boolean) -> Unit) {
    getFragment().getPermissions(*permissions) { listener(it) }
}

fun Fragment.requestPermission(permissions: Array<String>, listener: (granted: Boolean) -> Unit) {
    activity?.getFragment()?.getPermissions(*permissions) { listener(it) }
}

/**
 * One headless fragment per activity, found by TAG, so repeated calls reuse it.
 */
private fun FragmentActivity.getFragment(): ForResultFragment {
    var fragment = supportFragmentManager.findFragmentByTag(TAG)
    if (fragment == null) {
        fragment = ForResultFragment()
        supportFragmentManager.beginTransaction().add(fragment, TAG)
            .commitAllowingStateLoss()
        // Attaches the fragment now, so it can start requests at once and the next lookup finds
        // it.
        supportFragmentManager.executePendingTransactions()
    }
    return fragment as ForResultFragment
}

/**
 * Called as a plain function with its activity first.
 */
@JvmName("startForResultOf")
fun startForResult(activity: FragmentActivity, intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) =
    activity.startForResult(intent, listener)

/**
 * Starts [T] with the given extras (as Anko's startActivity does) for its result.
 */
inline fun <reified T : Activity> FragmentActivity.startForResult(vararg params: Pair<String, Any?>, noinline listener: (resultCode: Int, data: Intent?) -> Unit) =
    startForResult(AnkoInternals.createIntent(this, T::class.java, params), listener)
