package com.brarato.service.entity.bean

/**
 * A plain option: an id and the name shown for it.
 */
data class BaseBean(val id: Int, val name: String) {
    override fun toString(): String = name
}
