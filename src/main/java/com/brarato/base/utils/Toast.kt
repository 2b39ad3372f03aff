package com.brarato.base.utils

import com.brarato.base.utils.ext.showMsg

/**
 * A short message with no Context to hand.
 */
fun toast(msg: String) = showMsg(msg)

/** Shows this text as a short message. */
@JvmName("toastText")
fun String.toast() = showMsg(this)
