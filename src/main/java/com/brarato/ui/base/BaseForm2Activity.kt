package com.brarato.ui.base

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form

/**
 * Screen of one form: a toolbar, the form's list and a BottomButton (R.id.bottomBtn) whose main
 * button reads "保存". Subclasses fill the form after super.onCreate.
 */
abstract class BaseForm2Activity : BaseActivity() {

    lateinit var form: Form
        private set

    override fun buildView(): Int = R.layout.activity_base_form2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::form.isInitialized) form.onDestroy()
    }
}
