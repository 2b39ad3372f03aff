/*
 * Base fragment for screens that share one layout holding a title bar, a form list, a tip line and
 * a next button. Once the view exists it builds the Form over the recycler view, hands the title
 * bar to the subclass and routes next-button taps to clickNext. After that, subclasses can fill
 * values, relabel the button or toggle the tip, and the form is torn down in onDestroy.
 */
package com.brarato.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.form.helper.Form
import com.brarato.ui.base.BaseMyFragment

abstract class BaseFormWithTitleFragment<V, P : BasePresenter<V>> : BaseMyFragment<V, P>() {
    /**
     * Assigned only in onViewCreated, so reading it or calling setValue before then throws an
     * uninitialized-property exception.
     */
    public lateinit var form: Form
        private set

    override fun buildView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    abstract fun setTitleBar(titleBar: TitleBar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        form = Form(requireContext(), requireView().findViewById(R.id.recyclerView))

        setTitleBar(requireView().findViewById(R.id.titleBar))
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            clickNext()
        }

    }

    /**
     * Does nothing by default, so the button has no effect unless a subclass overrides this.
     */
    open fun clickNext(){}

    protected fun setNextButton(nextStr: String) {
        requireView().findViewById<Button>(R.id.btn_next).text = nextStr
    }

    protected fun isShowTip(isShow: Boolean) {
        requireView().findViewById<TextView>(R.id.txt_tip).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    fun setValue(value:Map<String,Any>){
        form.setValue(value)
    }

    override fun onDestroy() {
        super.onDestroy()
        form.onDestroy()
    }
}
