package com.brarato.enumpackage

/**
 * Work order lists: not finished or finished.
 */
enum class ManagerStatusEnum {
    UNTFINISH,
    FINISH
}
