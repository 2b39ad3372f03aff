/*
 * Builds three form elements, a title, a department picker and a two-column employee picker, and
 * pre-fills the pickers from the current employee's id. The department is found by matching that
 * id in the deepest level of the department tree, then taking that entry's parent. In the employee
 * picker, right-column entries point to left-column entries through parentId. Choosing a left
 * entry refilters the right column, and the submitted value is the chosen right entry's originId.
 */
package com.brarato.ui.form.create

import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.ui.form.BranchPickerElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.filterBranch.BranchHelper
import com.brarato.ui.widget.filterBranch.DepartmentBean

class DepartElements {
    companion object {
        fun create(): ArrayList<Element<*>> {
            val leaseManagerTitleElement = TxtElement.lightTitle("房源归属")

            // 所属部门
            val employeeId = UserCache.getEmployeeId()
            // Each inner list is one tree level, so last() is the deepest level. last() throws if
            // the tree has no levels.
            val primaryTreeData = UserManager.getInstance().departLevelWithNoLimit
            //主要部门相关--------start-----------------------------------------//
            // 最后一级部门
            val lastLevelDepartment = primaryTreeData.last()
                    .filter { it.originId == employeeId.toString() }
                    .getOrNull(0)
            // The matched leaf is copied without children. It serves only to supply parentId for
            // the lookup below.
            val subDepartment = lastLevelDepartment?.run {
                DepartmentBean(
                        id,
                        originId,
                        parentId,
                        name,
                        leafFlag,
                        reserve1,
                        reserve2,
                        null
                )
            }
            // Searches every level for the node whose id equals the leaf's parentId. If several
            // nodes match, the last one found wins. The result is null when the employee has no
            // leaf entry.
            val primaryDepartment = subDepartment?.run {
                var primaryDepartment: DepartmentBean? = null
                primaryTreeData.forEach {
                    it.forEach {
                        if (it.id == subDepartment.parentId) {
                            primaryDepartment = DepartmentBean(
                                    it.id,
                                    it.originId,
                                    it.parentId,
                                    it.name,
                                    it.leafFlag,
                                    it.reserve1,
                                    it.reserve2,
                                    children = BranchHelper.findChildren(it.id, primaryTreeData)
                            ).apply {
                                this.selected = true
                            }
                        }
                    }
                }
                // Null when no node matched the parentId.
                primaryDepartment
            }


            val department = BranchPickerElement.createInstance("department")
                    .setValue(primaryDepartment)
                    .setTitle("所属部门")

            //主要部门相关--------end-------------------------------------------//

            // 出房管家
            val postEmployees = UserManager.getInstance().postEmployees
            // Requires at least two employee levels and a non-empty first level. The initial right
            // column holds the children of the first left entry, even when the preselected
            // employee belongs to another parent.
            val secondData = postEmployees[1].filter { it.parentId == postEmployees[0][0].id }.toList()
            val selectedLifeEmployee = postEmployees[1]
                    .filter { it.originId == employeeId.toString() }
                    .getOrNull(0)
            // The left value is the parent of the employee's own entry, so both columns start on
            // the current employee.
            val leftLifeEmployee = selectedLifeEmployee?.run { postEmployees[0].firstOrNull { it.id == parentId } }

            val lendLifeHouseKeeper = DoublePickerElement.createInstance<PostEmployeeResponse, PostEmployeeResponse>("lendHouseUserId", postEmployees[0])
                    .setLeftOptionToString { it.name }
                    .setRightOptionToString { it.name }
                    .setRightData(secondData as List<PostEmployeeResponse>)
                    .onLeftSelected { e -> e.setRightData(postEmployees[1].filter { it.parentId == e.leftValue?.id }.toList()) }
                    .setValueToServer {
                        // With no selection the map stays empty. Otherwise it maps the element's
                        // tag, "lendHouseUserId", to the right entry's originId.
                        object : HashMap<String, Any?>() {
                            init {
                                it.value?.apply { put(it.tag, r.originId) }
                            }
                        }
                    }
                    .setValue(DoubleValue.fromLR(leftLifeEmployee, selectedLifeEmployee))
                    .setDisplayValue { it.r.name }
                    .setNoValueDisplayText("请选择")
                    .setTitle("出房管家")

            // The list order sets the order of the rows.
            return arrayListOf(
                    leaseManagerTitleElement,
                    department,
                    lendLifeHouseKeeper
            )
        }
    }
}
