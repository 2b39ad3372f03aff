/*
 * Predicate that is true only for models whose description equals "其他" exactly.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.IdentifiableModel

internal object OtherFeeFilter : (IdentifiableModel) -> Boolean{
    override fun invoke(model: IdentifiableModel): Boolean {
        return model.description == "其他"
    }
}
