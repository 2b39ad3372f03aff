/*
 * Refreshes a double picker's right column: it keeps a leading 0 option only while the left ID is
 * 1, pushes the list into the element and resets the label suffix. The caller's rightData is
 * changed in place, so later calls see earlier edits.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.DoublePickerElement
import com.brarato.service.entity.litepal.IdentifiableModel

internal class RightOptionUpdater(private val rightData: MutableList<Int>) :
    (DoublePickerElement<IdentifiableModel, Int>) -> Unit {
    override fun invoke(e: DoublePickerElement<IdentifiableModel, Int>) {
        if (e.leftValue?.ID == 1) {
            // The guard keeps repeated calls with ID 1 from inserting 0 more than once at index 0.
            if (!rightData.contains(0)) rightData.add(0, 0)
        } else {
            // Removes index 0, relying on the 0 having been put there by the branch above.
            if (rightData.contains(0)) rightData.removeAt(0)
        }
        e.setRightData(rightData)
        // The lambda reads leftValue when each label is formatted, so it follows later left
        // changes; IDs 1 and 5 give 天收租.
        e.setRightOptionToString {
            "${it}" + when {
                e.leftValue?.ID == 1 -> "天收租"
                e.leftValue?.ID == 5 -> "天收租"
                else -> "号收租"
            }
        }
    }
}
