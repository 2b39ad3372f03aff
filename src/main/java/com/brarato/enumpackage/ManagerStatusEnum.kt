package com.brarato.enumpackage

/**
 * Work order lists: not finished or finished.
 */
enum class ManagerStatusEnum(val id: Int) {
    UNTFINISH(1),
    FINISH(2)
}
