/*
 * Builds filters shared by several lists. Here that is a department filter that wraps a
 * BranchFilterView inside a FilterView. The built view shows the chosen DepartmentBean by name,
 * falling back to reserve2, and turns it into request parameters. BranchView hands its value to
 * the tree each time it opens and takes the result back through the confirm callback.
 */
package com.brarato.modules.filtermenu.ui.view

import android.content.Context
import android.widget.FrameLayout
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.Convert
import com.brarato.ui.widget.BranchFilterView
import com.brarato.ui.widget.filterBranch.DepartmentBean

/**
 * Filters shared by the lists of several modules.
 */
object FilterViews {

    /**
     * 部门：a department (or a person) from the company's department tree; "确定" applies it and the
     * list is asked for that department's rows (departmentId), or a person's (userId, ids with "U").
     */
    fun createFilterViewBranch(context: Context, titleName: String = "部门"): FilterView<DepartmentBean> =
        BranchView(context)
            .setTitle(titleName)
            .setDisplayValue { it.name ?: it.reserve2 }
            .setValueToServer {
                // Ids that start with U are people. For example, "U42" sends userId "42" with
                // departmentId null, and "7" sends departmentId "7" with userId null. Both keys
                // are always present, and one of them is null.
                if (it.id.startsWith("U")) hashMapOf("userId" to it.id.removePrefix("U"), "departmentId" to null)
                else hashMapOf("departmentId" to it.id, "userId" to null)
            }
            .build()

    private class BranchView(context: Context) : FilterView<DepartmentBean>(context, R.layout.view_filter_container, 0) {

        private val branchView = BranchFilterView(context)

        override fun build(): FilterView<DepartmentBean> = apply {
            findViewById<FrameLayout>(R.id.container).let {
                // build can run more than once. The child count check keeps branchView from being
                // added twice, while the data and callback are set again on each run.
                if (it.childCount == 0) it.addView(branchView)
            }
            // Items in the tree are shown by their reserve2 text.
            branchView.setData(UserManager.getInstance().departLevelWithNoLimit)
                .setDisplayValue(Convert { it.reserve2 })
                .build()
            branchView.setSureCallBack(object : BranchFilterView.OnSureCallBack {
                override fun onSure(bean: DepartmentBean?) {
                    // Only a change, as isValueChange judges it, updates the value and notifies
                    // valueChangeSubject. Confirming the same bean does neither.
                    if (isValueChange(value, bean)) {
                        value = bean
                        valueChangeSubject.onNext(this@BranchView)
                    }
                    // hide is called on every confirm, with true only when no bean was chosen.
                    helper?.hide(bean == null)
                }
            })
        }

        // Each opening hands the applied value back to the tree and refreshes it.
        override fun onOpen(): FilterView<DepartmentBean> = apply {
            branchView.setValue(value)
            branchView.refresh()
        }
    }
}
