/*
 * First step of the flow. It fills the shared form with address fields. On next, it opens the
 * detail step with the validated values and the entire-rent flag.
 */
package com.brarato.modules.house.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.ui.form.create.CommHouseAddressForm

class CommonHouseAddressFragment : BaseCreateHouseFragment() {

    /**
     * False when there are no arguments or the key is absent.
     */
    private val isEntireRent: Boolean by lazy { arguments?.getBoolean("isEntireRent", false) ?: false }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommHouseAddressForm.create(form)
    }

    companion object {
        fun newInstance(isEntireRent: Boolean): CommonHouseAddressFragment {
            return CommonHouseAddressFragment().apply {
                arguments = bundleOf("isEntireRent" to isEntireRent)
            }
        }
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // The back arrow is hidden here, so the close action with its confirmation is the only way
        // out.
        titleBar.setLeftVisible(false)
                .setTitle("地址详情")
    }

    override fun onNext() {
        // An invalid form stays on this step.
        if (form.extIsNotValid()) {
            return
        }
        start(CommonHouseDetailFragment.newInstance(isEntireRent, form.getValues(false)))
    }
}
