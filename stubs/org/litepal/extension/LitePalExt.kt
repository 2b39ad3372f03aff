/*
 * Stand-in for LitePal's Kotlin extensions (org.litepal.extension): reified forms of findAll and
 * findFirst.
 */
package org.litepal.extension

import org.litepal.FluentQuery
import org.litepal.LitePal

inline fun <reified T> LitePal.findAll(vararg id: Long): MutableList<T> = findAll(T::class.java, *id)

inline fun <reified T> LitePal.findFirst(): T? = findFirst(T::class.java)

inline fun <reified T> FluentQuery.find(): List<T> = find(T::class.java)

inline fun <reified T> FluentQuery.findFirst(): T? = findFirst(T::class.java)
