/*
 * Middle step of the creation flow: it merges its rent range form with the map from the address
 * step, collects ticked floors and building figures, and forwards everything to the building
 * detail step.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.ui.form.create.CreateRentRangeForm

class RentRangeFragment : BaseCreateHouseFragment() {

    /**
     * Null when the argument is missing or is not a map; onNext then uses the form values alone.
     */
    private val value: Map<String, Any>? by lazy {
        arguments?.getSerializable("value").let {
            if (it != null && it is Map<*, *>) {
                try {
                    // null keys or values make the whole argument map unusable
                    it.map { (key, value) -> key as String to value as Any }.toMap()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("出租范围")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateRentRangeForm.create(form)
    }

    override fun onNext() {
        if (form.extIsNotValid()) return
        val map = form.getValues(false)
            .let {
                val map = HashMap<String, Any>()
                map.putAll(it)
                // Values from the previous step are put last, so on a duplicate key they overwrite
                // the form's value.
                value?.let { base -> map.putAll(base) }
                return@let map
            }
        val floors = mutableListOf<Int>()
        map.filter { it.key.startsWith("floor_") }.forEach {
            // Only floor_ entries whose value is exactly true count; for example, floor_3 set to
            // true adds 3.
            if (it.value == true) {
                // the floor number is taken from the last character of the key
                floors += it.key.substring(it.key.lastIndex).toInt()
            }
        }
        val building = HashMap<String, Any>()
        map["totalFloor"]?.let { building["totalFloor"] = it }
        map["houseNum"]?.let { building["houseNum"] = it }
        // The forwarded map keeps every merged key, including the floor_ flags, and gains floors
        // as an Int array plus a new building map that replaces any earlier building entry.
        val estate = map.toMutableMap()
        val tempArray = floors.toTypedArray()
        estate.put("floors", tempArray)
        map["flatname"]?.let { building["flatname"] = it }
        estate["building"] = building
        start(BuildingDetailFragment.newInstance(estate))
    }

    companion object {
        fun newInstance(map: Map<String, Any>) = RentRangeFragment().apply {
            arguments = bundleOf("value" to map)
        }
    }

}
