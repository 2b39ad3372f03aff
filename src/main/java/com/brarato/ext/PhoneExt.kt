package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Opens the dialer with the number filled in; the user still has to press call, so no permission
 * is needed.
 */
fun Context.makeCallByDial(phone: String?) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone.orEmpty()}"))
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun Fragment.makeCallByDial(phone: String?) {
    context?.makeCallByDial(phone)
}

/** For callers that hold a Context or a Fragment; anything else is ignored. */
fun makeCallByDial(host: Any?, phone: String?) {
    when (host) {
        is Context -> host.makeCallByDial(phone)
        is Fragment -> host.makeCallByDial(phone)
    }
}
