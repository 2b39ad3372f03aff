/*
 * HashMap filled at construction with the element's formatted start and end dates under
 * "rentStart" and "rentEnd".
 */
package com.brarato.ui.form.create

import com.brarato.ext.format
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleDate

class DateRangeMap(private val v: Element<DoubleDate>) :HashMap<String,Any?>(){
            init {
                // A null range or a null date leaves its key out, so the map may stay empty.
                v.value?.let {
                    it.startDate?.let { date ->
                        put("rentStart",date.format())
                    }
                    it.endDate?.let { date ->
                        put("rentEnd",date.format())
                    }
                }
            }
        }
