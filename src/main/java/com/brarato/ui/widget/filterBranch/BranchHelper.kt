package com.brarato.ui.widget.filterBranch

/**
 * Reads the company tree, given level by level (each level a list whose entries name their parent).
 */
object BranchHelper {

    /**
     * The entries of the levels below the one holding [id] whose parent is [id] (employees of the
     * last level may belong to a department higher up), each with its own children; empty when
     * [id] is on the last level or unknown. An entry with its parent's id
     * (a level's "不限") gets no children of its own.
     */
    fun findChildren(id: String, tree: List<List<DepartmentBean>>): List<DepartmentBean> {
        val level = tree.indexOfFirst { list -> list.any { it.id == id } }
        if (level < 0 || level + 1 >= tree.size) return emptyList()
        return tree.drop(level + 1).flatten().filter { it.parentId == id }.map {
            DepartmentBean(it.id, it.originId, it.parentId, it.name, it.leafFlag, it.reserve1, it.reserve2,
                if (it.id == id) null else findChildren(it.id, tree))
        }
    }
}
