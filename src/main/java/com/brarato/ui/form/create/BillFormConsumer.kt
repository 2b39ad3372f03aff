package com.brarato.ui.form.create

import android.widget.Toast
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import io.reactivex.functions.Consumer

/**
 * Runs when a fee row is added to a new bill: the first time ever, it tells that a row can be
 * deleted (the flag is kept with the other form tips, under shareFirstAddKEY).
 */
internal class BillFormConsumer(private val form: Form) : Consumer<Element<Any>> {

    private var shareFirstAddKEY by PrefDelegate(false)

    override fun accept(element: Element<Any>) {
        if (shareFirstAddKEY != true) {
            shareFirstAddKEY = true
            Toast.makeText(form.context, "左滑可删除", Toast.LENGTH_SHORT).show()
        }
    }
}
