/*
 * Puts a string element's value under the fixed key "mobilePhone" and ignores the element's tag.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert

object MobilePhoneMap : Convert<Element<String>,HashMap<String,Any?>>{
    override fun apply(element: Element<String>): HashMap<String, Any?> {
        return hashMapOf("mobilePhone" to element.value)
    }
}
