package com.brarato.ext

import androidx.annotation.StringRes
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager

/**
 * Whether the user's role grants the permission code (e.g. "FMCON_R"), from the permission list
 * cached at login.
 */
fun hasPermission(code: String): Boolean = UserManager.getInstance().hasPermission(code)

/** The same, for callers that name the place asking (a presenter, a permission table). */
fun hasPermission(owner: Any, code: String): Boolean = hasPermission(code)

/** Runs block when granted; otherwise shows the denied message. */
fun hasPermission(granted: Boolean, @StringRes denied: Int, block: () -> Unit) {
    if (granted) block() else showError(AppProvider.context.getString(denied))
}

fun hasPermission(code: String, @StringRes denied: Int, block: () -> Unit) =
    hasPermission(hasPermission(code), denied, block)

fun hasPermission(owner: Any, code: String, @StringRes denied: Int, block: () -> Unit) =
    hasPermission(hasPermission(code), denied, block)

fun hasPermission(owner: Any, granted: Boolean, @StringRes denied: Int, block: () -> Unit) =
    hasPermission(granted, denied, block)
