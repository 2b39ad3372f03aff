/*
 * Each helper passes a dp value through getDp and replaces one side of the view's padding, keeping
 * the other three sides unchanged.
 */
package com.brarato.ext

import android.view.View
import com.brarato.base.utils.ext.getDp

fun View.setPaddingLeft(dp: Int) {
    setPadding(dp.getDp(), paddingTop, paddingRight, paddingBottom)
}

fun View.setPaddingRight(dp: Int) {
    setPadding(paddingLeft, paddingTop, dp.getDp(), paddingBottom)
}

fun View.setPaddingTop(dp: Int) {
    setPadding(paddingLeft, dp.getDp(), paddingRight, paddingBottom)
}

fun View.setPaddingBottom(dp: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, dp.getDp())
}
