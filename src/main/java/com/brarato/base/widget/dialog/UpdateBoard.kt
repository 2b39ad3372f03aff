/*
 * Shows a message dialog that the user cannot close with back or an outside tap, using the context
 * from LifeCycle.stackTop(). The constructor is private, so the companion show() is the entry
 * point. It creates and shows the dialog in a coroutine on the main dispatcher, so it can be
 * called from any thread.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import com.brarato.base.R
import com.brarato.base.context.LifeCycle
import kotlinx.android.synthetic.main.layout_update_board.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UpdateBoard private constructor(private val msg: String) : BaseDialog(LifeCycle.stackTop() as Context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_update_board)

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        titleTxt.paint.isFakeBoldText = true

        infoTxt.text = msg
    }

    companion object {
        fun show(msg: String) {
            MainScope().launch(Dispatchers.Main) { UpdateBoard(msg).show() }
        }
    }

}
