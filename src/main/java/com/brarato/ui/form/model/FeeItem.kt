package com.brarato.ui.form.model

import com.brarato.service.entity.litepal.IdentifiableModel

/**
 * One fee or deposit of a contract or bill: its type and the amount entered for it, null while
 * none is. index numbers the rows of the same kind.
 */
data class FeeItem(val index: Int, val type: IdentifiableModel, val price: Float?) {

    /** What the server stores for this item (the list it sends back is read into the same shape). */
    fun server(): Server = Server(index, type.ID, price)

    class Server(val index: Int, val type: Int?, val price: Float?)
}
