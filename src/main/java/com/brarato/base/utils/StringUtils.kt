package com.brarato.base.utils

object StringUtils {

    /**
     * Birthday ("yyyy-MM-dd"), age and sex ("sexCode": "M" or "F") read from an 18-digit id
     * number; an id of another length gives an empty map.
     */
    @JvmStatic
    fun getBirAgeSex(idNum: String): Map<String, String> {
        val id = idNum.trim()
        if (id.length != 18) return emptyMap()
        val year = id.substring(6, 10)
        val month = id.substring(10, 12)
        val day = id.substring(12, 14)
        val now = java.util.Calendar.getInstance()
        var age = now.get(java.util.Calendar.YEAR) - year.toInt()
        if (now.get(java.util.Calendar.MONTH) + 1 < month.toInt() ||
            (now.get(java.util.Calendar.MONTH) + 1 == month.toInt() && now.get(java.util.Calendar.DAY_OF_MONTH) < day.toInt())) {
            age--
        }
        return mapOf(
            "birthday" to "$year-$month-$day",
            "age" to age.toString(),
            "sexCode" to if (id[16].digitToInt() % 2 == 0) "F" else "M"
        )
    }
}
