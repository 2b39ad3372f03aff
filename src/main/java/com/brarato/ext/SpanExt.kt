/*
 * Builds styled CharSequence pieces: each helper wraps its text in a SpannableString with one span
 * over the whole length, and RichText joins such pieces while keeping their spans. Colours come
 * from resources or, for primary, from ThemeCache at the moment it is read, so a piece made before
 * a theme change keeps the old colour. The JvmName functions give Java callers plain static names.
 */
package com.brarato.ext

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.ColorInt
import com.brarato.R
import com.brarato.base.cache.ThemeCache

/**
 * Text made of parts that keep their own spans, e.g. RichText("剩余", "3".alert, "份").
 */
class RichText(vararg parts: CharSequence) : SpannableStringBuilder() {
    init {
        parts.forEach { append(it) }
    }
}

fun String.colour(@ColorInt color: Int): CharSequence =
    SpannableString(this).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

/** In the alert colour (red). */
val String.alert: CharSequence
    get() = colour(findColor(R.color.alert))

@JvmName("alertOf")
fun String.getAlert(): CharSequence = alert

@JvmName("alertText")
fun getAlert(text: String): CharSequence = text.alert

/** In the theme's primary colour, as it is now. */
val String.primary: CharSequence
    get() = colour(ThemeCache.primary)

val String.dark: CharSequence
    get() = colour(findColor(R.color.fontDark))

val String.light: CharSequence
    get() = colour(findColor(R.color.fontLight))

/**
 * Unlike the colour spans, INCLUSIVE_EXCLUSIVE makes text that is later inserted at the span's
 * start, once the piece is copied into an editable builder, bold as well.
 */
fun CharSequence.getBold(): CharSequence =
    SpannableString(this).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }

/**
 * A clickable part; the TextView showing it needs a LinkMovementMethod.
 */
fun String.click(@ColorInt color: Int, underline: Boolean, onClick: () -> Unit): CharSequence =
    SpannableString(this).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            // Drawing uses the colour and underline fixed when the span was made, not the
            // TextView's link colour, so each clickable part keeps its own look.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = underline
            }
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

@JvmName("clickText")
fun click(text: String, @ColorInt color: Int, underline: Boolean, onClick: () -> Unit): CharSequence =
    text.click(color, underline, onClick)
