/*
 * Reset variant of the re-contract screen: it enables paper and online contracts according to user
 * permissions and keeps the parent's title bar.
 */
package com.brarato.modules.contract.ui.fragment.reset

import android.os.Bundle
import android.view.View

import com.brarato.common.UserManager

class ResetContractFragment : BaseReContractFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so the parent reads them.
        setPaperContract(UserManager.getInstance().hasPermission("FMCONINFO_N"))
        setOnlineContract(UserManager.getInstance().hasPermission("FMCONINFO_NO"))
        super.onViewCreated(view, savedInstanceState)
    }


    companion object {
        fun newInstance(bundle: Bundle?): ResetContractFragment =
                ResetContractFragment().apply { arguments = bundle }
    }
}
