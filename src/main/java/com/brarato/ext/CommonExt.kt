/*
 * Small helpers for nullable strings, colour resources, text views and the app label, resolving
 * resources through the shared application context.
 */
package com.brarato.ext

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.github.promeg.pinyinhelper.Pinyin
import com.brarato.base.context.AppProvider

//字符转数字
fun String?.toFloat(): Float? {
    // Null or unparsable text gives null instead of throwing, e.g. "1.5" gives 1.5f and "abc"
    // gives null.
    return this?.toFloatOrNull()
}

fun findColor(@ColorRes color: Int): Int {
    val context = AppProvider.context
    return ContextCompat.getColor(context, color)
}

/** The colour of this colour resource id. */
@JvmName("findColorOf")
fun @receiver:ColorRes Int.findColor(): Int = findColor(this)

fun String?.nullOrEmpty(): Boolean {
    if (this == null || this.isEmpty()) {
        return true
    }
    return false
}

fun TextView.isNotEmpty(): Boolean {
    return !TextUtils.isEmpty(this.text)
}

fun Context.getFlavorName(): CharSequence {
    val array = packageManager.getApplicationInfo(packageName, 0)
    return array.loadLabel(packageManager)
}

/**
 * Null or empty input, and any first pinyin letter outside A–Z after upper-casing (a digit, say),
 * fall back to '#'.
 */
fun String?.firstLetter(): Char {
    if (this == null || this.isEmpty()) {
        return '#'
    }
    // Only the first character is converted; a Latin 'b' comes back as "b" and becomes 'B'.
    val letter = Pinyin.toPinyin(this[0])
    val ch = Character.toUpperCase(letter[0])
    return if (ch in 'A'..'Z') ch else '#'
}
