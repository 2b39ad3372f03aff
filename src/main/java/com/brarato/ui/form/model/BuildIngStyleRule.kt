package com.brarato.ui.form.model

import com.brarato.form.rule.Rule

/**
 * The rule of a house style (房源类型) of a building: it needs a name and an area above 0.
 */
object BuildIngStyleRule {

    @JvmStatic
    fun rule(): Rule<BuildingStyle> = object : Rule<BuildingStyle>() {
        override fun isValid(value: BuildingStyle?): String? = when {
            value?.name.isNullOrBlank() -> "请填写房源类型名称"
            value?.space == null -> "请填写房源类型面积"
            value.space!! <= 0f -> "房源类型面积要大于0"
            else -> null
        }
    }
}
