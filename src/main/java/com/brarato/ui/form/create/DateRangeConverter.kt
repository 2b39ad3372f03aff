/*
 * Convert implementation that wraps a date-range element in a DateRangeMap, narrowing the declared
 * HashMap return type.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleDate

object DateRangeConverter : Convert<Element<DoubleDate>, HashMap<String, Any?>> {
    override fun apply(v: Element<DoubleDate>): DateRangeMap {
        return DateRangeMap(v)
    }
}
