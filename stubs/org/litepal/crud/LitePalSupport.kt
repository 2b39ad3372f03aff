/*
 * Stand-in for LitePal's LitePalSupport (org.litepal), which no registry serves: the base of the
 * app's table classes. A row's id is kept in baseObjId; a model field named "id" (int or long)
 * mirrors it, as LitePal maps such a field to the id column.
 */
package org.litepal.crud

import org.litepal.Store

abstract class LitePalSupport {

    @Transient
    internal var baseObjId: Long = 0

    fun getBaseObjId(): Long = baseObjId

    fun isSaved(): Boolean = baseObjId > 0

    /** Inserts the row, or updates it when it was saved before. */
    open fun save(): Boolean = Store.save(this)

    /** Deletes the row; returns the number of rows removed. */
    open fun delete(): Int = Store.delete(this)
}
