package com.brarato.modules.usercenter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.tools.Person.laidOut

/** What the user-center, customer and wallet tests need beyond [com.brarato.tools.Person]. */
object Journey {

    /** The texts of the rows' [id] views in the list. */
    fun RecyclerView.texts(id: Int): List<String> = laidOut().let { (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() } }
}
