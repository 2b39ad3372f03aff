/*
 * Hooks after-text-change handlers onto an EditText. These handlers enlarge the text and change
 * its font once input begins, and go back to a smaller default when the field is emptied.
 * watchEditText also puts spaces into the text as it grows.
 */
package com.brarato.utils

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.EditText
import com.brarato.ext.afterTextChanged

class EditHelper {
    fun watchEditText(editText: EditText) {
        val context = editText.context
        editText.afterTextChanged {
            if (it.isNullOrEmpty()) {
                editText.typeface = Typeface.DEFAULT
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            // The first character switches the text to 26sp and the bundled asset font.
            if (it?.length == 1) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                editText.typeface = Typeface.createFromAsset(context.assets, "fonts/din_pro_medium.ttf")
            }
            // At four characters a space goes in at index 3, so "1234" becomes "123 4".
            if (it?.length == 4) {
                if (it[3] != ' ') {
                    it.insert(3, " ")
                }
            }
            // At nine characters a space goes in at index 8, so "123 45678" becomes "123 4567 8".
            if (it?.length == 9) {
                if (it[8] != ' ') {
                    it.insert(8, " ")
                }
            }
        }
    }

    /**
     * Does the same size switching as watchEditText, with no font change and no spacing.
     */
    fun editOnSizeChange(editText: EditText) {
        editText.afterTextChanged {
            if (it.isNullOrEmpty()) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            if (it?.length == 1) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            }
        }
    }
}
