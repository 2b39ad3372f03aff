/*
 * Converts dp and sp to pixels with the system display metrics; the JVM names keep the Int and
 * Float versions from clashing for Java callers.
 */
@file:JvmName("DimensionExtKt")

package com.brarato.base.utils.ext

import android.content.res.Resources
import android.util.TypedValue
import android.view.ViewGroup

private val metrics get() = Resources.getSystem().displayMetrics

/**
 * dp to px, rounded to whole pixels.
 */
val Int.dp: Int @JvmName("intDp") get() = getDp(this)

/**
 * Unlike Int.dp this truncates: 1.7f at density 2.75 gives 4.675, so 4.
 */
val Float.dp: Int @JvmName("floatDp") get() = getDp(this).toInt()

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)

@JvmName("floatGetDp")
fun Float.getDp(): Float = getDp(this)

/**
 * Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5, so 14.
 */
fun getDp(dp: Int): Int = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics) + 0.5f).toInt()

fun getDp(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)

fun getSp(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)

fun matchParent(): Int = ViewGroup.LayoutParams.MATCH_PARENT

fun wrapContent(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun screenWidth(): Int = metrics.widthPixels

fun screenHeight(): Int = metrics.heightPixels
