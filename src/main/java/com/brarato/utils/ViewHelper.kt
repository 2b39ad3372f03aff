package com.brarato.utils

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The view holder of the app's adapters; containerView is its item view.
 */
open class ViewHelper(itemView: View) : BaseViewHolder(itemView) {
    val containerView: View
        get() = itemView
}
