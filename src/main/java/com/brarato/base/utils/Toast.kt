package com.brarato.base.utils

import com.brarato.base.utils.ext.showMsg

/**
 * A short message with no Context to hand.
 */
fun toast(msg: String) = showMsg(msg)

/** The same, called on the message: "保存成功".toast(). */
@JvmName("toastText")
fun String.toast() = showMsg(this)
