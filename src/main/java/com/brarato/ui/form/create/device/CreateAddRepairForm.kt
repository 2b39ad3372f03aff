/*
 * Builds the repair-request form by collecting elements into a list and installing them on a Form
 * with one replaceElements call. A house search fills in the applicant name, phone and hidden
 * flatmate id when a result is chosen. Three pickers form a cascade: area options come from
 * listRepair, and each choice resets the next picker to the children of the chosen entry and
 * selects its first one. A double picker offers visit dates for the next 30 days, each paired with
 * a fixed time slot. Each element's setValueToServer turns its value into request keys.
 */
package com.brarato.ui.form.create.device

import com.brarato.base.net.Net
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.helper.getElementByTag
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule.required
import com.brarato.modules.device.service.entity.ChildBean
import com.brarato.modules.device.service.entity.ChildBeanX
import com.brarato.modules.device.service.entity.RepairMappingResponse
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.SearchElement
import java.util.Calendar
import java.util.Date

/**
 * Holds no state of its own, so each create call starts from fresh elements and closures over the
 * given form and listRepair.
 */
object CreateAddRepairForm {

    /**
     * These tags also serve as request keys, because the pickers send hashMapOf(it.tag to id) and
     * the search and date elements write these names into their maps.
     */
    private const val ELEMENT_HOUSE = "houseId"
    private const val ELEMENT_ROOM = "roomId"
    private const val ELEMENT_BUILDING = "buildingId"
    private const val ELEMENT_CONTRACT = "contractId"
    private const val ELEMENT_APPLY_NAME = "applyName"
    private const val ELEMENT_APPLY_FLATMATE = "flatmateId"
    private const val ELEMENT_APPLY_PHONE = "applyPhone"
    private const val ELEMENT_TYPE = "repairTypeId"
    private const val ELEMENT_TYPE_AREA = "repairAreaId"
    private const val ELEMENT_TYPE_ITEM = "repairItemId"
    private const val ELEMENT_REMARK = "remark"
    private const val ELEMENT_APPLY_DATE = "orderDate"
    private const val ELEMENT_APPLY_TIME = "orderTime"
    private const val ELEMENT_APPLY = "order"

    /**
     * This is the only tag here that code outside the object can read.
     */
    const val ELEMENT_PHOTO = "photoUrls"


    /**
     * listRepair must be non-empty, and its first entry's first child must have at least one
     * child, because create reads index 0 at each level to seed the pickers.
     */
    fun create(form: Form, listRepair: List<RepairMappingResponse>) {
        val elements = mutableListOf<Element<*>>()

        /*
        报修房间
         */
        elements.add(DividerElement.gap())
        // Each typed key is turned into a HouseService search through the shared Rx Retrofit
        // client, and results are listed by addressFull.
        elements.add(SearchElement.newInstance<SearchHouseResponse>("search")
            .setResponseItemToString { it.addressFull }
            .setFlatMapSearchKey { key ->
                Net.rxRetrofit.create(HouseService::class.java).search(15, key)
            }.valueChange { element ->
                element.value?.let {
                    // Only non-null name and phone from the search result overwrite what the user
                    // typed. The hidden flatmate id always follows the chosen house.
                    it.applyName?.let { name ->
                        form.getElementByTag<EditElement<Any?>>(ELEMENT_APPLY_NAME)?.value = name
                    }
                    it.applyPhone?.let { phone ->
                        form.getElementByTag<EditElement<Any?>>(ELEMENT_APPLY_PHONE)?.value = phone
                    }
                    form.getElementByTag<EditElement<Any?>>(ELEMENT_APPLY_FLATMATE)?.value = it.flatmateId
                }
            }.setValueToServer { element ->
                val map = hashMapOf<String, Any>()
                element.value?.let {
                    // A zero id is treated as absent. A result with buildingId 0, roomId 12 and
                    // houseId 5 sends only roomId and houseId, plus contractId when id is non-null
                    // and non-zero.
                    if (it.buildingId != 0) map[ELEMENT_BUILDING] = it.buildingId
                    if (it.roomId != 0) map[ELEMENT_ROOM] = it.roomId
                    if (it.houseId != 0) map[ELEMENT_HOUSE] = it.houseId
                    if (it.id != null && it.id != 0L) map[ELEMENT_CONTRACT] = it.id!!
                }
                map
            }.setDisplayValue { it.addressFull }
            .setTitle("报修房间")
            .setNoValueDisplayText("请选择")
            .addRule(required("请选择报修房间"))
        )
        /*
        报修人
         */
        elements.add(EditElement.eText(ELEMENT_APPLY_NAME).setHint("请填写报修人")
            .setTitle("报修人").setRequiredTitle(true)
            .addRule(required("请填写报修人"))
        )

        /*
        手机号
         */
        elements.add(EditElement.eText(ELEMENT_APPLY_PHONE).setHint("请填写报修人手机号")
            .setTitle("手机号").setRequiredTitle(true)
            .addRule(required("请填写报修人手机号"))
        )
        // This field is hidden and is filled only by the search callback above.
        elements.add(EditElement.eText(ELEMENT_APPLY_FLATMATE).setTitle("faltmate").hidden(true))

            /*
            报修类型
             */
        elements.add(DividerElement.gap())
        // Top of the cascade: choosing an area finds its position in listRepair, then loads its
        // children into the category picker and selects the first one.
        elements.add(PickerElement.createInstance<RepairMappingResponse>(ELEMENT_TYPE_AREA)
            .setOptionToString { it.name }
            .setOptions(listRepair)
            .valueChange { element ->
                val rightPicker = form.getElementByTag<PickerElement<ChildBeanX>>(ELEMENT_TYPE)
                rightPicker?.let {
                    val indexOf = listRepair.indexOf(element.value)
                    val list = listRepair[indexOf].child
                    it.setOptions(list)
                    it.setValue(list[0])
                }
            }.setValueToServer { hashMapOf(it.tag to it.value?.id) }
            .setValue(listRepair[0])
            .addRule(required("请选择报修区域"))
            .setTitle("报修区域")
        )
        // Seeds the category picker with the first area's children so it matches the area
        // preselected above.
        val list1 = listRepair[0].child
        elements.add(PickerElement.createInstance<ChildBeanX>(ELEMENT_TYPE)
            .setOptions(list1)
            .setOptionToString { it.name }
            .valueChange { element ->
                val rightPick =
                    form.getElementByTag<PickerElement<ChildBean>>(ELEMENT_TYPE_ITEM)
                rightPick?.let {
                    // A null category leaves the item picker's options and value unchanged.
                    element.value?.let { value ->
                        val options = value.child
                        it.setOptions(options)
                        it.setValue(options[0])
                    }

                }
            }.setValueToServer { hashMapOf(it.tag to it.value?.id) }
            .addRule(required("请填写报修类别"))
            .setValue(list1[0])
            .setTitle("报修类别")
        )

        // The item picker starts on the first category's children, so all three pickers open on
        // one consistent path.
        val list2 = (listRepair[0].child[0] as ChildBeanX).child
        elements.add(PickerElement.createInstance<ChildBean>(ELEMENT_TYPE_ITEM)
            .setOptions(list2)
            .setOptionToString { it.name }
            .addRule(required("请填写报修条目"))
            .setValueToServer {
                hashMapOf(it.tag to it.value?.id)
            }
            .setValue(list2[0])
            .setTitle("报修条目")
        )
        /*
        详情描述
         */
        elements.add(TextAreaElement.createInstance(ELEMENT_REMARK).setHint("必填")
            .setTitle("详情描述")
            .addRule(required("请填写详情描述"))
        )

        /*
        期望上门时间
         */
        elements.add(DividerElement.gap())
        val dates = mutableListOf<Date>()
        // Day offsets start at 1, so the first option is tomorrow and the last is 30 days ahead.
        for (i in 1..30) {
            dates.add(addDays(i))
        }
        // The right column has these three fixed slots, whatever date is chosen on the left.
        val times = listOf("09:00-13:00", "13:00-18:00", "18:00-22:00")
        elements.add(DoublePickerElement.createInstance<Date, String>(ELEMENT_APPLY, dates)
            .setLeftOptionToString { if (dates.indexOf(it) == 0) "明天" else it.format() }
            .setRightOptionToString { it }
            .setRightData(times)
            .setValueToServer {
                val map = hashMapOf<String, Any>()
                it.value?.let {
                    // The date is sent as text through the format extension, and the slot string
                    // is sent unchanged.
                    map[ELEMENT_APPLY_DATE] = it.l.format()
                    map[ELEMENT_APPLY_TIME] = it.r
                }
                map
            }
            .setDisplayValue {
                // Index 0 is tomorrow, so it shows as "明天 , 09:00-13:00" rather than a formatted
                // date.
                if (dates.indexOf(it.l) == 0) "明天" + " , " + it.r
                else it.l.format() + " , " + it.r
            }
            .setNoValueDisplayText("请选择")
            .addRule(required("请选择上门时间"))
            .setTitle("期望上门时间")
        )

        /*
        上传图片
         */
        elements.add(ImageSelectorElement(ELEMENT_PHOTO).setTitle("上传图片"))
        // The valueChange callbacks look up their target elements on this form by tag when they
        // run, so they rely on this list being the one installed here.
        form.replaceElements(elements)

    }

    /**
     * Calendar.add carries across month and year ends, so adding 1 day to 31 January gives 1
     * February. The time of day stays as it was when this is called.
     */
    private fun addDays(days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, days)
        return calendar.time
    }
}
