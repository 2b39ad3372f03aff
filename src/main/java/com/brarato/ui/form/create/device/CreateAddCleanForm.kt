/*
 * Builds the field list for a cleaning request and installs it into the given Form with a single
 * replaceElements call at the end. As the user types, a house search field queries HouseService.
 * The chosen result then fills the applicant fields by tag, so those tags must match the edit
 * elements created after the search field. Each element's setValueToServer lambda turns its value
 * into the map keys sent to the server. The cleaning-type picker takes its options from the
 * mapping list passed in, and the visit-time picker pairs thirty upcoming dates with three fixed
 * time slots.
 */
package com.brarato.ui.form.create.device

import com.brarato.base.net.Net
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.device.service.entity.CleanMappingResponse
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.SearchElement
import java.util.Calendar
import java.util.Date

object CreateAddCleanForm {

    private const val ELEMENT_APPLY_NAME = "applyName"
    private const val ELEMENT_APPLY_PHONE = "applyPhone"
    private const val ELEMENT_APPLY_FLATMATE = "flatmateId"
    private const val ELEMENT_TYPE = "cleanType"
    private const val ELEMENT_APPLY_DATE = "applyDate"
    private const val ELEMENT_APPLY_TIME = "applyTime"
    private const val ELEMENT_BUILDING = "buildingId"
    private const val ELEMENT_ROOM = "roomId"
    private const val ELEMENT_HOUSE = "houseId"
    private const val ELEMENT_CONTRACT = "contractId"
    private const val ELEMENT_REMARK = "remark"
    private const val ELEMENT_APPLY = "apply"

    /**
     * An empty mappingList leaves the type picker with nothing to choose, while its required rule
     * still applies.
     */
    fun create(form: Form, mappingList: List<CleanMappingResponse>) {

        val elementUsers = arrayListOf<Element<*>>()

        elementUsers.add(DividerElement.gap())

        elementUsers.add(SearchElement.newInstance<SearchHouseResponse>("search")
                .setResponseItemToString { it.addressFull }
                .setFlatMapSearchKey { keyword ->
                    val service = Net.rxRetrofit.create(HouseService::class.java)
                    // The service is created inside the lambda, so a new proxy is built for each
                    // keyword passed in.
                    service.search(15, keyword)
                }.valueChange {
                    // A null value leaves the applicant fields untouched. Each non-null field of
                    // the chosen result is written into the element with the matching tag, and the
                    // safe casts skip the write if no EditElement is found under that tag.
                    val responseValue = it.value
                    if (responseValue != null) {
                        responseValue.applyName?.let {
                            (form.getElementByTag(ELEMENT_APPLY_NAME) as? EditElement<Any?>)?.setValue(it)
                        }
                        responseValue.applyPhone?.let {
                            (form.getElementByTag(ELEMENT_APPLY_PHONE) as? EditElement<Any?>)?.setValue(it)
                        }
                        responseValue.flatmateId?.let {
                            (form.getElementByTag(ELEMENT_APPLY_FLATMATE) as? EditElement<Any?>)?.setValue(it)
                        }
                    }
                }.setValueToServer {
                    // Zero ids are treated as absent and left out of the map. For example,
                    // buildingId 5, roomId 0 and houseId 9 give {buildingId=5, houseId=9}. The
                    // result's id is sent as contractId only when it is neither 0 nor null.
                    val map = hashMapOf<String, Any?>()
                    it.value?.apply {
                        if (buildingId != 0) {
                            map[ELEMENT_BUILDING] = buildingId
                        }

                        if (roomId != 0) {
                            map[ELEMENT_ROOM] = roomId
                        }

                        if (houseId != 0) {
                            map[ELEMENT_HOUSE] = houseId
                        }

                        if (id != 0L) {
                            id?.let {
                                map[ELEMENT_CONTRACT] = it
                            }
                        }
                    }
                    map
                }.setDisplayValue { it.addressFull }
                .setTitle("保洁房源")
                .setNoValueDisplayText("请选择")
                .addRule(Rule.required("请选择保洁房源")) as Element<*>)
        elementUsers.add(EditElement.eText(ELEMENT_APPLY_NAME)
                .setHint("请填写保洁人")
                .setTitle("保洁人")
                .setRequiredTitle(true)
                .addRule(Rule.required("请填写保洁人")) as Element<*>)

        elementUsers.add(EditElement.eText(ELEMENT_APPLY_PHONE)
                .setHint("请填写保洁人手机号")
                .setTitle("手机号").setRequiredTitle(true)
                .addRule(Rule.required("请填写保洁人手机号")) as Element<*>)

        // Holds the flatmateId copied from the chosen search result without showing it to the
        // user.
        elementUsers.add(EditElement.eText(ELEMENT_APPLY_FLATMATE)
                .setTitle("faltmate")
                .hidden(true) as Element<*>)

        elementUsers.add(DividerElement.gap())


        elementUsers.add(PickerElement.createInstance<CleanMappingResponse>(ELEMENT_TYPE)
                .setOptionToString { it.typeName }
                .setOptions(mappingList)
                .setValueToServer {
                    // Sends only the chosen mapping's type under the cleanType tag, or null when
                    // nothing is picked.
                    hashMapOf<String, Any?>(it.tag to it.value?.type)
                }
                .setTitle("保洁详情")
                .addRule(Rule.required("请选择保洁详情")) as Element<*>)

        elementUsers.add(TextAreaElement.createInstance(ELEMENT_REMARK)
                .setHint("必填")
                .setTitle("详情描述")
                .addRule(Rule.required("请填写详情描述")) as Element<*>)

        elementUsers.add(DividerElement.gap())
        // Dates start at tomorrow and run 30 days ahead, since index 1 adds one day to now. Each
        // date keeps the current time of day.
        val date = mutableListOf<Date>()
        for (index in 1..30) {
            date.add(addDays(index))
        }

        val time = listOf("09:00-13:00",
                "13:00-18:00",
                "18:00-22:00")

        elementUsers.add(DoublePickerElement.createInstance<Date, String>(ELEMENT_APPLY, date)
                .setLeftOptionToString {
                    // indexOf depends on Date equality, so only the first entry, one day ahead,
                    // gets the tomorrow label and the rest are formatted.
                    if (date.indexOf(it) == 0) {
                        "明天"
                    } else {
                        it.format()
                    }
                }
                .setRightOptionToString {
                    it
                }
                .setRightData(time)
                .setValueToServer {
                    // The left date is formatted into applyDate and the right slot string goes
                    // into applyTime. With no value, an empty map is sent.
                    val map = hashMapOf<String, Any?>()
                    it.value?.apply {
                        map[ELEMENT_APPLY_DATE] = l.format()
                        map[ELEMENT_APPLY_TIME] = r
                    }
                    map
                }
                .setDisplayValue {
                    // Uses the same tomorrow rule as the left option and joins it to the slot with
                    // " , ", so the first date with the first slot reads "明天 , 09:00-13:00".
                    if (date.indexOf(it.l) == 0) {
                        "明天" + " , " + it.r
                    } else {
                        (it.l.format()) + " , " + it.r
                    }
                }
                .setNoValueDisplayText("请选择")
                .addRule(Rule.required("请选择上门时间"))
                .setTitle("期望上门时间") as Element<*>)

        form.replaceElements(elementUsers)
    }

    /**
     * Calendar.DATE rolls the month and year as needed, so adding 1 on the last day of a month
     * gives the first day of the next month.
     */
    private fun addDays(days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, days)
        return calendar.time
    }
}
