/*
 * Shows the "更多信息" form built by CreateMoreInfoForm, filled from the MoreInfoValue of the
 * PushElement in the arguments. On completion it writes a new MoreInfoValue back onto that element
 * and pops. The argument must be present: onViewCreated dereferences it with !! and throws
 * otherwise.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.PushElement
import com.brarato.modules.contract.ui.fragment.model.MoreInfoValue
import com.brarato.ui.form.create.CreateMoreInfoForm

class MoreInfoFragment : BaseContractFragment() {

    private var pushElement: PushElement<MoreInfoValue>? = null

    companion object {
        fun newInstance(bundle: Bundle?) = MoreInfoFragment().apply { arguments = bundle }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnPreviewBill.visibility = View.GONE
        arguments?.let {
            pushElement = it.getParcelable("pushElement")
        }
        nextButton.text = "完成"
        CreateMoreInfoForm.create(form, pushElement!!.value)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("更多信息")
    }

    override fun clickNext() {
        if (form.extIsNotValid()) return
        // Unlike the credentials screen, an empty form is still saved here, as a MoreInfoValue
        // built from whatever values the form returns.
        pushElement?.value = MoreInfoValue(form.getValues(false))
        pop()
    }
}
