/*
 * Flattens an advance picker element into request parameters: the left item's ID goes under the
 * element's tag and the right number under "advance".
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.service.entity.litepal.IdentifiableModel

internal object AdvanceFormValues :
    Convert<Element<DoubleValue<IdentifiableModel, Int>>, HashMap<String, Any?>> {
    override fun apply(element: Element<DoubleValue<IdentifiableModel, Int>>) =
        object : HashMap<String, Any?>() {
            init {
                // With no value set, the map stays empty, so neither key is sent.
                element.value?.let {
                    put(element.tag, it.l.ID)
                    put("advance", it.r)
                }
            }
        }
}
