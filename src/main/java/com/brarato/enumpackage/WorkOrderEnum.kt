package com.brarato.enumpackage

/**
 * Work order kinds; passed as a Serializable extra.
 */
enum class WorkOrderEnum {
    REPAIR,     //报修
    CLEAN,      //保洁
    VIEWORDER   //带看
}
