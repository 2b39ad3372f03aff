/*
 * Maps a payment-type item to its description for display.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.IdentifiableModel

internal object PaymentTypeDescription : (IdentifiableModel) -> String {
    override fun invoke(item: IdentifiableModel) = item.description
}
