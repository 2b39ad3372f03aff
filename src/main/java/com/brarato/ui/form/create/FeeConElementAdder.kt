/*
 * Adder that builds one fee-condition element per index, tagged "feeCon_<index>", with fee models
 * as left options, pay types as right options and FeeConRule attached.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.CycleModel
import com.brarato.ui.form.FeeOnElement
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.rule.FeeConRule

internal class FeeConElementAdder(private val addFeeList:List<IdentifiableModel>,private val payTypes:List<IdentifiableModel>):AddElement.Adder{
    override fun make(index: Int): Element<*> {
        return FeeOnElement.createElement("feeCon_$index",true)
                .setLeftOption(addFeeList)
                .setRightOption(payTypes)
                .setHint("必填")
                .setValue(if (addFeeList.isNotEmpty()) FeeCon(addFeeList[0], CycleModel(13,"随租金付"), null) else null)
                .addRule(FeeConRule())
    }
}
