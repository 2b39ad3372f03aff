/*
 * Stand-in for LitePal's FluentQuery (org.litepal): select / where / order, then find.
 */
package org.litepal

class FluentQuery internal constructor() {

    private var columns: Array<out String>? = null
    private var conditions: Array<out String>? = null
    private var orderBy: String? = null
    private var limit: String? = null

    /** Only these columns are read; other fields keep their defaults. */
    fun select(vararg columns: String): FluentQuery = apply { this.columns = columns }

    fun where(vararg conditions: String): FluentQuery = apply { this.conditions = conditions }

    fun order(column: String): FluentQuery = apply { orderBy = column }

    fun limit(value: Int): FluentQuery = apply { limit = value.toString() }

    fun <T> find(modelClass: Class<T>): List<T> = Store.find(modelClass, columns, conditions, orderBy, limit)

    fun <T> findFirst(modelClass: Class<T>): T? = Store.find(modelClass, columns, conditions, orderBy ?: "id asc", "1").firstOrNull()
}
