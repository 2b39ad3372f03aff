// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.MultiItemEntity).
package com.chad.library.adapter.base.entity

/**
 * An item of a BaseMultiItemQuickAdapter; itemType picks its layout.
 */
interface MultiItemEntity {
    val itemType: Int
}
