/*
 * Sends activity results and permission requests through one headless fragment, which is attached
 * to the host activity under a fixed tag and reused on later calls. Fragment callers go through
 * their activity, so a fragment without one does nothing. The fragment is added and its
 * transaction executed at once, so it is attached before startForResult or getPermissions is
 * called on it.
 */
package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.intentFor

private const val TAG = "ResultHelper"

fun FragmentActivity.startForResult(intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) {
    getFragment().startForResult(intent, listener)
}

fun Fragment.startForResult(intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) {
    activity?.getFragment()?.startForResult(intent, listener)
}

fun FragmentActivity.requestPermission(permissions: Array<String>, listener: (granted: Boolean) -> Unit) {
    getFragment().getPermissions(*permissions) { listener(it) }
}

fun Fragment.requestPermission(permissions: Array<String>, listener: (granted: Boolean) -> Unit) {
    activity?.getFragment()?.getPermissions(*permissions) { listener(it) }
}

private fun FragmentActivity.getFragment(): ForResultFragment {
    var fragment = supportFragmentManager.findFragmentByTag(TAG)
    if (fragment == null) {
        fragment = ForResultFragment()
        supportFragmentManager.beginTransaction().add(fragment, TAG)
            .commitAllowingStateLoss()
        // Running the commit now lets the next lookup find this fragment by tag, so a second one
        // is not added.
        supportFragmentManager.executePendingTransactions()
    }
    return fragment as ForResultFragment
}

/** Starts [intent] from the activity that [context] is; a context that is no activity starts nothing. */
fun startForResult(context: Context, intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) {
    (context as? FragmentActivity)?.startForResult(intent, listener)
}

/** Starts activity [T] with the extras [params]. */
inline fun <reified T : Activity> FragmentActivity.startForResult(vararg params: Pair<String, Any?>, noinline listener: (resultCode: Int, data: Intent?) -> Unit) {
    startForResult(intentFor<T>(*params), listener)
}
