/*
 * Renewal variant of the re-contract screen: it titles the bar, hides the left button and enables
 * the paper and online contract options according to user permissions.
 */
package com.brarato.modules.contract.ui.fragment.reset

import android.os.Bundle
import android.view.View

import com.brarato.base.widget.TitleBar
import com.brarato.common.UserManager

/**
 * @des 续约合同
 */
class RenewalContractFragment : BaseReContractFragment() {
    companion object {
        fun newInstance(bundle: Bundle?): RenewalContractFragment =
                RenewalContractFragment().apply { arguments = bundle }
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.setLeftVisible(false)
        titleBar.title = "续租"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both flags are set before super.onViewCreated so the parent setup sees them.
        setPaperContract(UserManager.getInstance().hasPermission("FMCONINFO_N"))
        setOnlineContract(UserManager.getInstance().hasPermission("FMCONINFO_NO"))
        super.onViewCreated(view, savedInstanceState)
    }
}
