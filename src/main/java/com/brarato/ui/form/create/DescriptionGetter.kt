/*
 * Function object that returns an IdentifiableModel's description field as is.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.IdentifiableModel

internal object DescriptionGetter : (IdentifiableModel) -> String{
    override fun invoke(model: IdentifiableModel): String {
        return model.description
    }
}
