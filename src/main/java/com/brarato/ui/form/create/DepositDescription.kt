/*
 * Maps a deposit item to its description for display.
 */
package com.brarato.ui.form.create

import com.brarato.service.entity.litepal.IdentifiableModel

internal object DepositDescription : (IdentifiableModel) -> String {
    override fun invoke(deposit: IdentifiableModel) = deposit.description
}
