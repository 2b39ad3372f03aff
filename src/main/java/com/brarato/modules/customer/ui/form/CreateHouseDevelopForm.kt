/*
 * Builds the add and edit form for a house lead and hands the whole element list to the given Form
 * in one call. Options are read from the local tables each time create runs, so a table with no
 * rows yields an empty picker. Pickers that hold table objects or a pair turn their value into the
 * plain integer fields the server expects through setValueToServer. An unset picker sends null.
 */
package com.brarato.modules.customer.ui.form

import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.ChannelData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import org.litepal.LitePal

/**
 * 录入 / 编辑房源开发的表单。户型、房屋状态、渠道取自本地设置表；渠道与跟进状态同在一个双列选择里，
 * 分别以 channel、status 上传。
 */
class CreateHouseDevelopForm {

    companion object {

        /**
         * 跟进状态（1：跟进中，2：已放弃，3：已成交）
         */
        private val statusNames = linkedMapOf(1 to "跟进中", 2 to "已放弃", 3 to "已成交")

        fun create(form: Form) {
            // Read once, then used both for the option ids and for looking up their names.
            val channels = LitePal.findAll(ChannelData::class.java)
            // List order is display order. sourceType starts at 1, the private lead. Priority
            // shows option n as entry n - 1 of high, medium and low, so 2 shows as medium. Channel
            // rows whose id is missing or not an integer are left out, and a name is found by
            // comparing the option back to the stored id as text. House models are sorted by
            // ascending id.
            val items = arrayListOf<Element<*>>(
                DividerElement.gap().setDecoration(false),
                EditElement.eText("name").setHint("必填").setTitle("房东姓名")
                    .addRule(Rule.required("请填写房东姓名")),
                EditElement.ePhone("phone").setHint("必填").setTitle("联系电话")
                    .addRule(Rule.phone("请填写正确的联系电话", true)),
                PickerElement.createInstance<Int>("sourceType")
                    .setOptions(listOf(1, 2))
                    .setOptionToString { if (it == 1) "私盘" else "公盘" }
                    .setValue(1)
                    .setTitle("房源类型"),
                PickerElement.createInstance<Int>("priority")
                    .setOptions(listOf(1, 2, 3))
                    .setOptionToString { listOf("高", "中", "低")[it - 1] }
                    .setTitle("优先级"),
                DoublePickerElement.createInstance<Int, Int>("channel", channels.mapNotNull { it.channelId?.toIntOrNull() })
                    .setLeftOptionToString { id -> channels.firstOrNull { it.channelId == "$id" }?.name.orEmpty() }
                    .setRightData(statusNames.keys.toList())
                    .setRightOptionToString { statusNames[it].orEmpty() }
                    .setValueToServer { hashMapOf("channel" to it.value?.l, "status" to it.value?.r) }
                    .setTitle("渠道 / 状态"),
                DividerElement.gap().setDecoration(false),
                PickerElement.createInstance<HouseModelData>("houseModel")
                    .setOptions(LitePal.order("houseModelId asc").find(HouseModelData::class.java))
                    .setOptionToString { it.name }
                    .setValueToServer { hashMapOf("houseModel" to it.value?.houseModelId?.toInt()) }
                    .setTitle("户型"),
                PickerElement.createInstance<HouseStateData>("houseState")
                    .setOptions(LitePal.findAll(HouseStateData::class.java))
                    .setOptionToString { it.name }
                    .setValueToServer { hashMapOf("houseState" to it.value?.houseStateId?.toInt()) }
                    .setTitle("房屋状态"),
                EditElement.eFloat("area").setHint("选填").setTitle("面积(㎡)"),
                EditElement.eInteger("years").setHint("选填").setTitle("房龄(年)"),
                EditElement.eText("address").setHint("选填").setTitle("地址"),
                DividerElement.gap().setDecoration(false),
                ImageSelectorElement("images").setTitle("图片").setDecoration(false)
            )
            form.replaceElements(items)
        }
    }
}
