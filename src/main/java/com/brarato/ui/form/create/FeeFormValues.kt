/*
 * Packs a fee amount into request parameters. It pairs the amount with the deposit entry described
 * as "常规押金" and stores that FeeItem's server() result under the element's tag.
 */
package com.brarato.ui.form.create

import com.brarato.common.UserManager
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.ui.form.model.FeeItem

internal object FeeFormValues : Convert<Element<Float>, HashMap<String, Any?>> {
    override fun apply(element: Element<Float>) = object : HashMap<String, Any?>() {
        init {
            UserManager.depositList(false).asSequence()
                .filter { it.description == "常规押金" }
                .elementAtOrNull(0)?.let {
                    put(element.tag, FeeItem(0, it, element.value).server())
                }
        }
    }
}
