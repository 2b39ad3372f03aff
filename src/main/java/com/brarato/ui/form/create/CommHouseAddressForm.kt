/*
 * Builds the address section of a property-creation form and installs it on the given Form. The
 * elements are linked by tag. Changing the city clears the estate, and the estate search sends the
 * selected city's cityId. The estate stays hidden until a city is chosen. Picking an estate fills
 * the read-only business-area and address fields, which stay hidden until an estate exists. The
 * floor picker, building, cell and room entries follow, and the elements from DepartElements come
 * after them.
 */
package com.brarato.ui.form.create

import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.brarato.base.net.Net
import com.brarato.service.api.CompoundService
import com.brarato.service.entity.litepal.CityData
import com.brarato.ui.form.SearchElement
import com.brarato.ui.form.model.Compound
import io.reactivex.functions.Consumer
import org.litepal.LitePal

/**
 * 地址 form
 */
class CommHouseAddressForm {
    companion object {
        /**
         * Collects every element in display order, then hands the whole list to the form at once.
         * The tag lookups inside the lambdas run later, during searches or value changes, against
         * that installed list.
         */
        fun create(form: Form) {

            // The context is used only to configure the header.
            val context = form.context
            val elements = ArrayList<Element<*>>()

            //Header
            elements.add(
                Header.createInstance("createPrice header", 923872986 , R.layout.create_form_header )
                    .setConfig(createHeaderConfig(context))
            )

            //城市
            elements.add(
                PickerElement.createInstance<CityData>("cityId")
                    .setOptions(LitePal.findAll(CityData::class.java))
                    .setOptionToString { it.chName }
                    .setDisplayValue(Convert<CityData, String> { it.chName })
                    .setValue(UserManager.getDefaultCity())
                    .setValueToServer(Convert {
                        // Only the numeric cityId is sent, keyed by this element's tag, for
                        // example {"cityId": id}, or a null value when no city is set.
                        hashMapOf<String, Any?>(it.tag to it.value?.cityId)
                    })
                    .valueChange(Consumer {
                        (it.form?.getElementByTag("estate") as? Element<Compound>)?.setValue(null)
                    })
                    .addRule(Rule.required("请选择城市"))
                    .setTitle("城市")
            )

            //小区
            elements.add(
                SearchElement.newInstance<Compound>("estate")
                    .setResponseItemToString(Convert {
                        it.name
                    })
                    .setFlatMapSearchKey(Convert {
                        (form.getElementByTag("cityId") as? PickerElement<CityData>)
                            ?.value
                            ?.let { cityData ->
                                Net.rxRetrofit.create(CompoundService::class.java).search(cityData.cityId, it)
                            }
                    })
                    .hidden(Condition { f -> (f.getElementByTag("cityId") as? Element<*>)?.value == null }, "cityId")
                    .valueChange(Consumer { e ->
                        e.value?.let { compound ->
                            (form.getElementByTag("ELEMENT_BUSINESS") as? TextElement)?.let {
                                // Business text is town and district joined by a space. The
                                // address field is updated only when the business element is
                                // found, because its lookup is nested inside this block. A cleared
                                // estate, such as after a city change, leaves both texts
                                // untouched, but hideBA hides them while the estate is empty.
                                it.value = compound.townName + " " + compound.districtName
                                (form.getElementByTag("ELEMENT_ADDRESS") as? TextElement)?.let { address ->
                                    address.value = compound.address
                                }
                            }
                        }
                    })
                    .setDisplayValue(Convert {
                        it.name
                    })
                    .setTitle("小区")
                    .setNoValueDisplayText("请选择")
                    .addRule(Rule.required("请选择小区"))
            )

            //所属商圈
            elements.add(
                hideBA(
                    TextElement.createInstance("ELEMENT_BUSINESS")
                        .setTitle("商圈")
                        .disable(true)
                )
            )

            //地址
            elements.add(
                hideBA(
                    TextElement.createInstance("ELEMENT_ADDRESS")
                        .setTitle("地址")
                ).disable(true)
            )

            //楼层
            elements.add(
                DoublePickerElement.createInstance<Int, Int>("ELEMENT_FLOOR", (1..99).toList())
                    .setLeftOptionToString { "${it}层" }
                    .setRightOptionToString { "共${it}层" }
                    .setRightData((1..99).toList())
                    .setValueToServer(Convert {
                        // Unlike the other elements, the floor element sends two separate keys
                        // instead of one under its own tag.
                        val doubleValue = it.value
                        object : HashMap<String, Any?>() {
                            init {
                                // With no value the map stays empty. Choosing 3 and 18 yields
                                // {"floor": 3, "totalFloor": 18}.
                                doubleValue?.let {
                                    put("floor", it.l)
                                    put("totalFloor", it.r)
                                }
                            }
                        }
                    })
                    .setDisplayValue(Convert {
                        // The same pair of 3 and 18 displays as "3层/共18层".
                        it.l.toString() + "层/共" + it.r.toString() + "层"
                    })
                    .setNoValueDisplayText("请选择")
                    .addRule(Rule.required("请选择楼层"))
                    .setTitle("楼层")
            )

            //号/座/栋
            elements.add(
                EditElement.eText("building")
                    .setHint("选填")
                    .setTitle("号/座/栋")
            )

            //单元号
            elements.add(
                EditElement.eText("cell")
                    .setHint("选填")
                    .setTitle("单元号")
            )

            //房间号
            elements.add(
                EditElement.eText("room")
                    .setHint("必填")
                    .addRule(Rule.required("请填写房间号"))
                    .setTitle("房间号")
            )

            // The department elements are appended after the room entry, so they appear last.
            elements.addAll(DepartElements.create())

            // Replaces the form's current elements rather than adding to them.
            form.replaceElements(elements)
        }

        // Hides the element while no estate is selected
        private fun hideBA(element: Element<*>): Element<*> {
            // The condition is true, and the element hidden, while the estate has no value.
            // "estate" is passed as the tag this condition depends on.
            element.hidden(Condition { f -> (f.getElementByTag("estate") as? Element<*>)?.value == null }, "estate")
            // Returns the same instance so callers can keep chaining, as the address element does
            // with disable.
            return element
        }

    }
}
