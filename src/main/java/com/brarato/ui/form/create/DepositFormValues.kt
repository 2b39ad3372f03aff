/*
 * Flattens a deposit picker element into request parameters: the left item's ID goes under the
 * element's tag and the right number under "depositType".
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.service.entity.litepal.IdentifiableModel

internal object DepositFormValues :
    Convert<Element<DoubleValue<IdentifiableModel, Int>>, HashMap<String, Any?>> {
    override fun apply(element: Element<DoubleValue<IdentifiableModel, Int>>) =
        object : HashMap<String, Any?>() {
            init {
                // A null value leaves the map empty.
                element.value?.let {
                    put(element.tag, it.l.ID)
                    put("depositType", it.r)
                }
            }
        }
}
