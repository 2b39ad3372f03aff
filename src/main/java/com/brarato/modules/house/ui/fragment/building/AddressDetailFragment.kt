/*
 * First step of the house creation flow: it builds the address detail form and, once the form
 * validates, passes its values to the rent range step. The address fields are copied into a nested
 * estate map and also stay at the top level of the map that is passed on.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.ui.form.create.CreateBuildAddressDetailForm

class AddressDetailFragment : BaseCreateHouseFragment() {

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.setTitle("地址详情").setLeftVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateBuildAddressDetailForm.create(form)
    }

    override fun onNext() {
        if (form.extIsNotValid()) return
        val map = form.getValues(false)
        val estate = HashMap<String, Any>()
        map["townId"]?.let { estate["townId"] = it }
        map["districtId"]?.let { estate["districtId"] = it }
        map["address"]?.let { estate["address"] = it }
        map["cityId"]?.let { estate["cityId"] = it }
        // flatname is stored in the nested map under the key name; absent keys are left out, so
        // estate may be empty.
        map["flatname"]?.let { estate["name"] = it }
        map["estate"] = estate
        start(RentRangeFragment.newInstance(map))
    }

    companion object {
        fun newInstance() = AddressDetailFragment()
    }

}
