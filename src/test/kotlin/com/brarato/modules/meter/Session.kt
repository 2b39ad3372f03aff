package com.brarato.modules.meter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** What the device, meter-reading and estate tests need beyond [com.brarato.tools.Person]. */
object Session {

    /** The shown text view whose text starts with [prefix]. */
    fun View.startingWith(prefix: String): View? {
        if (this is TextView && this.text.toString().startsWith(prefix) && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).startingWith(prefix)?.let { return it }
        return null
    }
}
