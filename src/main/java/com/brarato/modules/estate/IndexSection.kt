/*
 * Wraps an Estate, or a header title, as a section entry for the list adapter.
 */
package com.brarato.modules.estate

import com.chad.library.adapter.base.entity.SectionEntity

class IndexSection : SectionEntity<Estate> {

    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(estate: Estate) : super(estate)
}
