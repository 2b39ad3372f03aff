/*
 * Each call returns the `SharedPreferences` file named "yxr_prefs" from `prefFile`.
 */
package com.brarato.ui.form.create

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile

internal object PrefFileProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return prefFile("yxr_prefs")
    }
}
