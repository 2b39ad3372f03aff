/*
 * Maps an element holding an IdentifiableModel to a one-entry map from its tag to the model's ID,
 * or to null when unset.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.litepal.IdentifiableModel

object IdentifiableIdMap : Convert<Element<IdentifiableModel>,HashMap<String,Any?>> {
    override fun apply(element: Element<IdentifiableModel>): HashMap<String, Any?> {
        return hashMapOf(element.tag to element.value?.ID)
    }
}
