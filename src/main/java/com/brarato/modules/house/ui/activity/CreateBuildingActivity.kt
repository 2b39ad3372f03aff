/*
 * Hosts the building creation flow, starting it at AddressDetailFragment.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.modules.house.ui.fragment.building.AddressDetailFragment
import com.brarato.ui.base.BaseFragmentActivity

class CreateBuildingActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableSlideBack(false)
        super.onCreate(savedInstanceState)
        // On recreation the restored fragment is found again, so the root fragment is loaded only
        // once.
        if (findFragment(AddressDetailFragment::class.java) == null) {
            loadRootFragment(R.id.frameLayout, AddressDetailFragment.newInstance())
        }
    }
}
