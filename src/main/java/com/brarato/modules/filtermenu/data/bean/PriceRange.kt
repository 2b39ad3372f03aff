package com.brarato.modules.filtermenu.data.bean

/**
 * A price range picked in the filter, in yuan; priceEnd 9999999 means no upper limit. min and max
 * are the two ends as the more-filter sends them: an open upper end reads "0+".
 */
data class PriceRange(val priceStart: Int, val priceEnd: Int) {

    class End(val value: Int?, val text: String)

    val isNoLimit: Boolean
        get() = priceStart == 0 && priceEnd == 9999999

    val min: End
        get() = End(priceStart, "$priceStart")

    val max: End
        get() = if (priceEnd == 9999999) End(null, "0+") else End(priceEnd, "$priceEnd")
}
