package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.SwitchElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement

/**
 * The rental range of a new building (出租范围): its floors, the houses on each floor, and which
 * floors are let, one switch per floor ("floor_n" is true when floor n is let). The building
 * page reads the floor from the tag's last digit, so a building has at most 9 floors here.
 */
object CreateRentRangeForm {

    private const val MAX_FLOOR = 9

    fun create(form: Form) {
        val elements = ArrayList<Element<*>>()
        elements.add(DividerElement.gap())
        elements.add(
            PickerElement.createInstance<Int>("totalFloor")
                .setOptions((1..MAX_FLOOR).toList())
                .setOptionToString { "${it}层" }
                .addRule(Rule.required("请选择总楼层"))
                .setTitle("总楼层")
        )
        elements.add(
            EditElement.eInteger("houseNum")
                .setHint("必填")
                .addRule(Rule.minFloat(1f, "每层房间数至少为1", "请填写每层房间数"))
                .setTitle("每层房间数")
        )
        elements.add(TxtElement.lightTitle("出租楼层"))
        for (floor in 1..MAX_FLOOR) {
            elements.add(
                SwitchElement.newInstance("floor_$floor")
                    .setValue(true)
                    .hidden(Condition { f ->
                        (f.getValue<Int>("totalFloor") ?: 0) < floor
                    }, "totalFloor")
                    .setTitle("${floor}层")
            )
        }
        form.replaceElements(elements)
    }
}
