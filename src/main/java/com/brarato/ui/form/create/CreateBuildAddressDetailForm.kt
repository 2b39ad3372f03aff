/*
 * Builds the address section of a listing-creation form and installs the whole element list on the
 * given Form in one call. The elements are, in order: a header, a city picker, a two-level area
 * and road picker tagged "ELEMENT_BUSINESS", two required text fields, and the elements from
 * DepartElements.create(). The city picker and the area picker are linked only through the form.
 * When the city changes, its listener finds the area picker by tag and refills both of its
 * columns, so that tag string must match in both places. Initial options come from LitePal tables
 * and the user's default city.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import io.reactivex.functions.Consumer
import org.litepal.LitePal

class CreateBuildAddressDetailForm {
    companion object {
        fun create(form: Form) {
            val list = ArrayList<Element<*>>()
            val context = form.context

            list.add(
                Header.createInstance(
                    "createPrice header",
                    923872986,
                    R.layout.create_form_header
                )
                    .setConfig(CreateBuildAddressHeaderConfig(context))
            )

            // Every stored city becomes an option. defaultCity may be null, and then the picker
            // starts without a value.
            val allCity = LitePal.findAll(CityData::class.java)
            val defaultCity = UserManager.getDefaultCity()
            list.add(
                PickerElement.createInstance<CityData>("cityId")
                    .setOptions(allCity)
                    .setOptionToString {
                        it.chName
                    }
                    .setDisplayValue(Convert { "" })
                    .setValueToServer(Convert {
                        // Sends only the city id under the element's tag, for example {"cityId":
                        // 3}. A null selection sends a null id.
                        hashMapOf(it.tag to it.value?.cityId)
                    })
                    .setValue(defaultCity)
                    .valueChange(Consumer {
                        // The local name hides the lambda's own parameter, so later uses of it
                        // refer to the selected city and not to the element.
                        val it = it.value
                        if (it != null) {
                            val cityAreaDataList = it.cityAreaDataList
                            // reset the business area picker to the first area and road of the chosen city
                            (form.getElementByTag("ELEMENT_BUSINESS") as? DoublePickerElement<CityAreaData, CityAreaRoadData>)
                                ?.run {
                                    setLeftData(cityAreaDataList)
                                    // When the chosen city has no areas, or its first area has no
                                    // roads, the right side is emptied and the value cleared.
                                    val firstArea = cityAreaDataList.firstOrNull()
                                    val firstRoad = firstArea?.cityAreaRoadDataList?.firstOrNull()
                                    // Falling back to an empty list keeps the previous city's
                                    // roads from staying in the right column.
                                    setRightData(firstArea?.cityAreaRoadDataList ?: ArrayList<CityAreaRoadData>())
                                    setValue(
                                        if (firstArea != null && firstRoad != null) DoubleValue.fromLR(
                                            firstArea,
                                            firstRoad
                                        ) else null
                                    )
                                }
                        }
                    })
                    .addRule(Rule.required("请选择城市"))
                    .setTitle("城市")
            )


            // Pre-fills both columns from the default city, so the first area's roads are listed
            // before any choice is made. With no default city, or a city without areas, both lists
            // stay empty.
            val cityAreaDataList = ArrayList<CityAreaData>()
            val list1 = ArrayList<CityAreaRoadData>()
            if (defaultCity != null) {
                cityAreaDataList.addAll(defaultCity.cityAreaDataList)
                if (cityAreaDataList.isNotEmpty()) {
                    list1.addAll(cityAreaDataList.first().cityAreaRoadDataList)
                }
            }

            list.add(
                DoublePickerElement.createInstance<CityAreaData, CityAreaRoadData>(
                    "ELEMENT_BUSINESS",
                    cityAreaDataList
                )
                    .setLeftOptionToString { it.name }
                    .onLeftSelected { l ->
                        val it = l.leftValue
                        // Choosing an area swaps in that area's roads. A null left value leaves
                        // the right column as it was.
                        if (it != null) {
                            l.setRightData(it.cityAreaRoadDataList)
                        }
                    }
                    .setRightData(list1)
                    .setRightOptionToString { it.name }
                    .setDisplayValue(Convert { data ->
                        "${data.l.name} ${data.r.name}"
                    })
                    .setValueToServer(object : Convert<Element<DoubleValue<CityAreaData, CityAreaRoadData>>, HashMap<String, Any>> {
                        override fun apply(element: Element<DoubleValue<CityAreaData, CityAreaRoadData>>): HashMap<String, Any> {
                            // Uses an anonymous HashMap filled in its init block. With no
                            // selection the map is empty. Otherwise the area id is sent as
                            // "townId" and the road id as "districtId".
                            return object : HashMap<String, Any>() {
                                init {
                                    val value = element.value
                                    if (value != null) {
                                        put("townId", value.l.areaId)
                                        put("districtId", value.r.roadId)
                                    }
                                }
                            }
                        }
                    })
                    .setTitle("商圈")
                    .setValue(null as DoubleValue<CityAreaData, CityAreaRoadData>?)
                    .addRule(Rule.required("请选择房源所在商圈"))
            )

            list.add(
                EditElement.eText("flatname")
                    .setHint("必填")
                    .setTitle("公寓名")
                    .addRule(Rule.required("请填写公寓名"))
            )


            list.add(
                EditElement.eText("address")
                    .setHint("必填")
                    .setTitle("地址")
                    .addRule(Rule.required("请填写地址"))
            )


            // These elements are added last, so they come after the address fields in the list
            // passed to the form.
            list.addAll(DepartElements.create())

            // The list is handed over only after every element is built. Both the tagged area
            // picker and the city picker are then in the form before any later city change looks
            // the area picker up.
            form.replaceElements(list)
        }
    }
}
