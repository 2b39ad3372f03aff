/*
 * Lets the user walk down a department tree one level at a time and pick a department. setData
 * stores the levels, build returns to the top and draws, and refresh lists either the first level
 * or the children of the last department on path. Tapping a row stores a copy of that department,
 * with its children from BranchHelper.findChildren, in value. When the department has
 * sub-departments, it is also pushed onto path so the list moves one level down; the back button
 * pops path. The sure button passes value to the callback, and that value may be null.
 */
package com.brarato.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setVisible
import com.brarato.filter.models.Convert
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.widget.filterBranch.BranchHelper
import com.brarato.ui.widget.filterBranch.DepartmentBean

/**
 * Picks a department from the company tree one level at a time: tapping a department picks it
 * (with its children) and, when it has departments below it, opens that level; "上一级" goes back.
 * "确定" hands the pick to the OnSureCallBack.
 */
class BranchFilterView(context: Context) : LinearLayout(context) {

    /**
     * Receives the picked department, or null when nothing was picked or set.
     */
    interface OnSureCallBack {
        fun onSure(bean: DepartmentBean?)
    }

    /**
     * The levels of the tree, top level first. It is empty until setData runs, and then the list
     * shows no rows.
     */
    private var tree: List<List<DepartmentBean>> = emptyList()
    /**
     * Turns the pick into the path text; by default it uses reserve2.
     */
    private var display = Convert<DepartmentBean, String> { it.reserve2 }
    /**
     * The current pick: either the copy made in pick or what setValue was given. The row with the
     * same id is coloured as picked.
     */
    private var value: DepartmentBean? = null
    /**
     * The departments opened so far, from the top down. Its last entry decides which level is
     * listed, and an empty path lists the first level.
     */
    private val path = mutableListOf<DepartmentBean>()
    private var sureCallBack: OnSureCallBack? = null

    private val pathTxt: TextView
    private val backBtn: TextView
    private val adapter = object : BaseQuickAdapter<DepartmentBean, BaseViewHolder>(R.layout.item_branch, null) {
        override fun convert(helper: BaseViewHolder, item: DepartmentBean) {
            // The match is by id, so the copy held in value still marks its row. name falls back
            // to reserve2 when it is null, and the arrow shows only on rows that open a deeper
            // level.
            val picked = item.id == value?.id
            helper.setText(R.id.textView, item.name ?: item.reserve2)
                .setTextColor(R.id.textView,
                    if (picked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
                .setGone(R.id.arrowImg, hasDepartments(item))
        }
    }

    init {
        orientation = VERTICAL
        setBackgroundResource(R.color.white)
        LayoutInflater.from(context).inflate(R.layout.view_branch_filter, this, true)
        pathTxt = findViewById(R.id.pathTxt)
        backBtn = findViewById(R.id.backBtn)
        backBtn.setOnClickListener {
            if (path.isNotEmpty()) path.removeAt(path.size - 1)
            refresh()
        }
        findViewById<TextView>(R.id.sureBtn).apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener { sureCallBack?.onSure(value) }
        }
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(CustomDividerDecoration(16f))
            adapter.bindToRecyclerView(it)
        }
        // The row is read from adapter.data, which refresh has replaced with the level now shown.
        adapter.setOnItemClickListener { _, _, position -> pick(adapter.data[position]) }
    }

    /**
     * Only stores the tree; nothing is listed until build or refresh runs.
     */
    fun setData(tree: List<List<DepartmentBean>>): BranchFilterView {
        this.tree = tree
        return this
    }

    fun setDisplayValue(display: Convert<DepartmentBean, String>): BranchFilterView {
        this.display = display
        return this
    }

    /** Starts again from the top level. */
    fun build(): BranchFilterView {
        // Clearing path goes back to the top level. value is kept, so an earlier pick still shows
        // in the path text.
        path.clear()
        refresh()
        return this
    }

    /**
     * Does not redraw; the new pick shows at the next refresh or build.
     */
    fun setValue(value: DepartmentBean?) {
        this.value = value
    }

    fun setSureCallBack(sureCallBack: OnSureCallBack) {
        this.sureCallBack = sureCallBack
    }

    /** Shows the current level and the pick. */
    fun refresh() {
        // With path [A], the rows are the entries on the levels below A's level whose parentId is
        // A's id.
        val rows = if (path.isEmpty()) tree.firstOrNull().orEmpty()
        else BranchHelper.findChildren(path.last().id, tree)
        adapter.setNewData(rows.toMutableList())
        // The text shows the pick rather than the opened path, and "请选择部门" when nothing is picked.
        pathTxt.text = value?.let { display.apply(it) } ?: "请选择部门"
        backBtn.setVisible(path.isNotEmpty())
    }

    /** A level's "不限" (its parent's id) heads nothing: its level is the one shown. */
    private fun hasDepartments(item: DepartmentBean) = item.id != item.parentId &&
        BranchHelper.findChildren(item.id, tree).any { it.id != item.id && !it.id.startsWith("U") }

    private fun pick(item: DepartmentBean) {
        value = DepartmentBean(item.id, item.originId, item.parentId, item.name, item.leafFlag,
            item.reserve1, item.reserve2, BranchHelper.findChildren(item.id, tree)).apply { selected = true }
        // A department without sub-departments only replaces the pick, and the list stays on the
        // same level.
        if (hasDepartments(item)) path.add(item)
        refresh()
    }
}
