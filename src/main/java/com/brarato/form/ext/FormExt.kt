/*
 * Returns true when isValidForm() reports messages and shows only the first one, via showError for
 * an Activity context and a short Toast otherwise; an empty list returns false.
 */
package com.brarato.form.ext

import android.app.Activity
import android.widget.Toast
import com.brarato.base.utils.ext.showError
import com.brarato.form.helper.Form

fun Form.extIsNotValid(): Boolean {
    val validForm = isValidForm()
    return if (validForm.isNotEmpty()) {
        when (context) {
            is Activity -> {
                showError(validForm[0])
            }
            else -> {
                Toast.makeText(context, validForm[0], Toast.LENGTH_SHORT).show()
            }
        }
        true
    } else {
        false
    }
}
