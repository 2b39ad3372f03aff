package com.brarato.ext

import android.content.Intent

/**
 * The Flutter arguments of an Intent, as Intent.params (null for a native Intent); a function
 * for callers that hold a nullable Intent.
 */
fun Intent?.getParams(): Map<String, Any>? = this?.params
