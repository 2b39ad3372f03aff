/*
 * Loads the number typeface from font resources on API 26 and later, and from a bundled asset file
 * on older versions.
 */
package com.brarato.ext

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import com.brarato.R

fun Context.getNumTypeface(): Typeface {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        resources.getFont(R.font.din_pro_medium)
    } else {
        Typeface.createFromAsset(assets, "fonts/din_pro_medium.ttf")
    }
}
