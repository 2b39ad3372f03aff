// Stand-in for Anko commons (org.jetbrains.anko): the dip conversions the app calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View

/** dp to whole pixels at the screen's density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun View.dip(value: Float): Int = context.dip(value)
