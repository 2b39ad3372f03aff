/*
 * Builds preset filter-menu form elements, each with a setValueToServer lambda that turns its
 * current value into a map of request parameters. Callers choose a factory and may override the
 * tag. The area picker is the only factory here that starts a network request, and it fills its
 * option list after the element is returned.
 */
package com.brarato.modules.filtermenu.ui.form.element

import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.filtermenu.data.api.FilterApi
import com.brarato.modules.filtermenu.data.bean.CityResponse
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSinglePickerElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterAreaDoublePickerElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterContractTimeRangeElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterMoneyRangeElement

object FilterPickerElements {

    fun createContractTimeRangeElement(tag: String = "contractsource"): Element<*> {
        return FilterContractTimeRangeElement.createInstance(tag).apply {
            // The three keys are fixed, so the tag names the element but not the request keys. A
            // null value sends all three keys as null.
            setValueToServer { e ->
                hashMapOf(
                    "dateType" to e.value?.dateType,
                    "startDate" to e.value?.startDate,
                    "endDate" to e.value?.endDate
                )
            }
        }
    }

    fun createSignPickerElement(
        tag: String = "signUserId",
    ): Element<*> {
        // The request key is the element's tag, so passing a different tag also renames the
        // parameter.
        return EmployeeElement(tag)
            .setNoValueDisplayText("请选择")
            .setValueToServer { e ->
                hashMapOf(
                    e.tag to e.value?.employeeId
                )
            }
            .setTitle("签约人")
    }


    fun createAreaPickerElement(tag: String = "cityList"): Element<*> {
        // filled asynchronously once the city list request returns
        val cityList = lazy {
            // cityList.value is read right away, so the list is passed to setOptions while still
            // empty. The enqueue callback later adds cities into this same instance, so they
            // appear only if the picker keeps this list.
            mutableListOf<CityResponse>().apply {
                Net.rxRetrofit
                    .create(FilterApi::class.java)
                    .cityList
                    .enqueue(null, false) {
                        addAll(it)
                    }
            }
        }
        return FilterSinglePickerElement.createInstance(tag)
            .setTitleName("房源城市")
            .setOptions(cityList.value)
            .setOptionToString { it.name }
            .setValueToServer { e ->
                hashMapOf(
                    e.tag to e.value?.id
                )
            }
    }


    fun createAreaDoublePickerElement(
        tag: String = "doubleCity",
        bizType: HouseBizTypeEnum,
    ): Element<*> {
        // buildingId is always sent as null; cityId and areaId come from the two picker levels.
        return FilterAreaDoublePickerElement.createInstance(tag, bizType)
            .setTitleName("房源城市")
            .setValueToServer { e ->
                hashMapOf(
                    "cityId" to e?.value?.cityArea?.id,
                    "areaId" to e?.value?.roadArea?.id,
                    "buildingId" to null
                )
            }
    }

    fun createMoneyRangeElement(
        tag: String = "range",
        keyStart: String = "priceStart",
        keyEnd: String = "priceEnd",
    ): Element<*> {
        return FilterMoneyRangeElement.createInstance(tag).apply {
            // Only the exact pair 0 and 9999999 clears both keys. For example, 0–5000 sends
            // priceStart=0 and priceEnd=5000, while 0–9999999 sends null for both.
            setValueToServer { e ->
                hashMapOf(
                    keyStart to if (e.value?.priceStart == 0 && e.value?.priceEnd == 9999999) null else e.value?.priceStart,
                    keyEnd to if (e.value?.priceStart == 0 && e.value?.priceEnd == 9999999) null else e.value?.priceEnd
                )
            }
        }
    }

}
