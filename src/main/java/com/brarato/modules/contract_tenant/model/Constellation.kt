/*
 * Maps a Date to a zodiac sign name from its month and day, and then to that name's key in the
 * constellations table.
 */
package com.brarato.modules.contract_tenant.model

import java.util.Calendar
import java.util.Date

/**
 * constellation() never returns the name stored at key 0, so constellationKey yields only 1..12.
 */
private val constellations = mapOf(
    0 to "保密",
    1 to "白羊座",
    2 to "金牛座",
    3 to "双子座",
    4 to "巨蟹座",
    5 to "狮子座",
    6 to "处女座",
    7 to "天秤座",
    8 to "天蝎座",
    9 to "射手座",
    10 to "摩羯座",
    11 to "水瓶座",
    12 to "双鱼座"
)

fun Date.constellation(): String {

    val cal = Calendar.getInstance()
    cal.time = this
    // The month and day are packed as month*100+day, so March 21 becomes 321 and falls in the
    // 321..419 range.
    val value = (cal.get(Calendar.MONTH) + 1) * 100 + cal
        .get(Calendar.DAY_OF_MONTH)

    // Days from 1222 to 1231 and from 101 to 119 match no range and land in the else branch.
    return when (value) {
        in 120..218 -> "水瓶座"
        in 219..320 -> "双鱼座"
        in 321..419 -> "白羊座"
        in 420..520 -> "金牛座"
        in 521..621 -> "双子座"
        in 622..722 -> "巨蟹座"
        in 723..822 -> "狮子座"
        in 823..922 -> "处女座"
        in 923..1023 -> "天秤座"
        in 1024..1122 -> "天蝎座"
        in 1123..1221 -> "射手座"
        else -> "摩羯座"
    }
}

fun Date.constellationKey(): Int {
    val result = constellation()
    val maps = constellations.entries
    // first throws if the name has no table entry, so the names here must match the table's
    // values.
    val newKeys = maps.first { result == it.value }
    return newKeys.key
}
