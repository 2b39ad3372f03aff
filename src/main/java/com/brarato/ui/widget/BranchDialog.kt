/*
 * Wraps a BranchFilterView in a dialog where the user picks a department entry, then passes the
 * choice to the caller's callback. The view is created lazily and filled in onCreate from
 * UserManager's department levels, with reserve2 as the displayed text, and is then given the
 * current value. setValue can update that value at any time.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle

import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.common.UserManager
import com.brarato.filter.models.Convert
import com.brarato.ui.widget.filterBranch.DepartmentBean

class BranchDialog(context: Context, private val sureCallback: BranchFilterView.OnSureCallBack) : BaseDialog(context) {

    private var value: DepartmentBean? = null

    private val branchView: BranchFilterView by lazy {
        BranchFilterView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(branchView)

        branchView.setSureCallBack(object : BranchFilterView.OnSureCallBack {
            override fun onSure(bean: DepartmentBean?) {

                // When the chosen bean has children, the id of its second child must start with
                // "U". Otherwise a toast is shown and the dialog stays open. A null bean, or one
                // without children, passes straight through.
                if (bean != null && bean.childs != null && bean.childs.isNotEmpty()) {
                    val id = bean.childs[1].id
                    if (id.startsWith("U").not()){
                        toast("请选择最后一级部门或个人")
                        return
                    }
                }
                // The dialog closes before the outer callback runs, and the bean handed over may
                // be null.
                dismiss()
                sureCallback.onSure(bean)
            }
        })
        branchView.setData(UserManager.getInstance().departLevelWithNoLimit)
            ?.setDisplayValue(Convert<DepartmentBean, String> { it.reserve2 })
            ?.build()
        branchView.setValue(value)
        branchView.refresh()
    }

    fun setValue(value: DepartmentBean?) {
        // Stored so that onCreate can apply it again after setData. Calling this before the dialog
        // is shown already creates the lazy view.
        this.value = value
        branchView.setValue(value)
        branchView.refresh()
    }
}
