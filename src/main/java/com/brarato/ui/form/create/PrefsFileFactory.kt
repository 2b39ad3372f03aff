/*
 * Supplies the SharedPreferences from prefFile("yxr_prefs") and serves as PrefDelegate's lazy
 * initializer.
 */
package com.brarato.ui.form.create

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile

internal object PrefsFileFactory : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return prefFile("yxr_prefs")
    }
}
