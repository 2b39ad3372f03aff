/*
 * Maps a bank element to a one-entry map from its tag to the bank id, or to null when no bank is
 * set.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.litepal.BankData

object BankIdMap : Convert<Element<BankData>, HashMap<String, Any?>> {
    override fun apply(element: Element<BankData>): HashMap<String, Any?> {
        return hashMapOf(element.tag to element.value?.bankId)
    }
}
