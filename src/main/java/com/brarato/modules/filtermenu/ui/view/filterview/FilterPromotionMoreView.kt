/*
 * Builds a filter panel whose form elements depend on the promotion type, and turns the chosen
 * values into a server query. The element list built at construction is put into the form by
 * build(), which also wires the reset button to clear each element and the confirm button to
 * publish the form values, hide the panel and snapshot each element's selection. onOpen writes
 * those snapshots back, so edits the user made without confirming are replaced when the panel
 * reopens. The lazy lookups and the setValueToServer lambda use the same keys: uncompletedType,
 * vara, departure, bedRooms, range and cityList.
 */
package com.brarato.modules.filtermenu.ui.view.filterview

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.context.LifeCycle
import com.brarato.filter.elements.FilterView
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.data.bean.CityResponse
import com.brarato.modules.filtermenu.data.bean.PriceRange
import com.brarato.modules.filtermenu.ui.form.element.FilterMultiElements
import com.brarato.modules.filtermenu.ui.form.element.FilterPickerElements
import com.brarato.modules.filtermenu.ui.form.element.FilterSingleElements
import com.brarato.modules.filtermenu.ui.form.element.base.FilterMultiElement
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSingleElement
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSinglePickerElement
import com.brarato.modules.filtermenu.ui.form.element.other.Departure
import com.brarato.modules.filtermenu.ui.form.element.other.FilterDepartureElement
import com.brarato.modules.filtermenu.ui.form.element.other.FilterMoneyRangeElement
import com.brarato.ui.widget.BottomButton

class FilterPromotionMoreView(val type: MoreViewPromotionType) :
    FilterView<HashMap<String, Any>>(
        LifeCycle.stackTop() as Context,
        R.layout.view_filter_more,
        0
    ) {

    companion object {
        /**
         * @param type The view type
         * @param titleName  自定义Title的名称
         */
        fun createInstance(
            type: MoreViewPromotionType,
            titleName: String = "筛选"
        ): FilterView<HashMap<String, Any>> =
            FilterPromotionMoreView(type)
                .setDisplayValue {
                    // Shows the default label only while every value is an empty string or null.
                    // For example, {range="", bedRooms=null} gives the default, and any non-empty
                    // pick gives the other label.
                    if (it.values.all { it == "" || it == null }) "筛选" else "已筛选"
                }
                .setTitle(titleName)
                .setValueToServer {
                    val bedRoom = it["bedRooms"]
                    val moneyRange = it["range"]
                    val uncompletedType = it["uncompletedType"]
                    val vara = it["vara"]
                    val departure = it["departure"]
                    val cityList = it["cityList"]

                    val bedValue =if(bedRoom is List<*>){
                        // Sends only the first component of each chosen pair, so [(1,"A"),(3,"B")]
                        // becomes "1,3".
                        bedRoom.joinToString(",") { (it as Pair<*, *>).first.toString() }
                    }else{""}

                    val moneyValue =if(moneyRange is PriceRange) {
                        when {
                            // A no-limit range sends an empty string. A max label of exactly "0+"
                            // sends only a lower bound, so min 5000 gives ">=5000". Otherwise both
                            // bounds are sent with a missing value as 0, so min null and max 8000
                            // give "0~8000".
                            moneyRange.isNoLimit -> ""
                            moneyRange.max.text == "0+" -> ">=${moneyRange.min.value?.toString() ?: 0}"
                            else -> "${moneyRange.min.value?.toString() ?: 0}~${moneyRange.max.value?.toString() ?: 0}"
                        }
                    }else{""}

                    val uncompleteString = if(uncompletedType is Pair<*,*>){
                        uncompletedType.first.toString()
                    }else{""}

                    // Yields the first component as text, or an empty string when nothing is
                    // chosen or the value is not a Pair.
                    val abovePlusString =(vara as? Pair<*, *>)?.first?.toString().orEmpty()
                    val departureString =if(departure is Departure) departure.code else ""
                    val cityListString = if(cityList is CityResponse) cityList.name else ""

                    val params = HashMap<String, Any>()
                    // uncompletedType is added only when chosen. A first component of "0" maps to
                    // 0 and any other maps to 1, so "2" gives 1.
                    if (uncompleteString.isNotEmpty()) {
                        params["uncompletedType"] = if (uncompleteString == "0") 0 else 1
                    }
                    if (abovePlusString.isNotEmpty()) params["vara"] = abovePlusString
                    // These four keys are always sent, even as empty strings, unlike
                    // uncompletedType and vara, which are left out when empty.
                    params["bedRooms"] = bedValue
                    params["range"] = moneyValue
                    params["cityList"] = cityListString
                    params["departure"] = departureString

                    toQueryString(params)
                }
                .build()
    }

    private val recyclerView: RecyclerView = findViewById(com.brarato.jinxiu.R.id.recyclerView)
    private val bottomButton: BottomButton = findViewById(R.id.bottom_button)
    private val form: Form = Form(context, recyclerView)

    /**
     * These lookups are lazy, so they run on first use, in the click handlers or onOpen, after
     * build() has put the elements into the form. An element not added for the current type
     * resolves to null, and the ?. calls then skip it.
     */
    private val uncompletedSingleElement: FilterSingleElement<*>? by lazy {
        form.getElementByTag("uncompletedType") as? FilterSingleElement<*>
    }
    private val varaDateSingleElement: FilterSingleElement<*>? by lazy {
        form.getElementByTag("vara") as? FilterSingleElement<*>
    }
    private val departureSingleElement: FilterDepartureElement? by lazy {
        form.getElementByTag("departure") as? FilterDepartureElement
    }
    private val bedRoomMultiElement: FilterMultiElement<*>? by lazy {
        form.getElementByTag("bedRooms") as? FilterMultiElement<*>
    }
    private val moneyRangElement: FilterMoneyRangeElement? by lazy {
        form.getElementByTag("range") as? FilterMoneyRangeElement
    }
    private val cityElement: FilterSinglePickerElement<*>? by lazy {
        form.getElementByTag("cityList") as? FilterSinglePickerElement<*>
    }

    /**
     * Holds the last confirmed choices. They stay null until the confirm button is first pressed
     * and are what onOpen restores.
     */
    private var uncompletedValue: Pair<Int, CharSequence>? = null
    private var varaDateValue: Pair<Int, CharSequence>? = null
    private var departureValue: Departure? = null
    private var bedRoomsValue: List<Pair<Int, CharSequence>>? = null
    private var moneyRangValue: PriceRange? = null
    private var cityValue: CityResponse? = null

    val elements = ArrayList<Element<*>>().apply {
        // 加入未完成
        if (type == MoreViewPromotionType.PROMOTION_ONLINE_OFFLINE) {
            add(FilterSingleElements.createUnFinishedSingleElement())
        }
        add(FilterSingleElements.createVaraDateSingleElement())
        // 增加出发房源
        if (type != MoreViewPromotionType.VACANT_ROOM) {
            add(FilterSingleElements.createDepartureElement())
        }
        // 房厅室阳台
        add(FilterMultiElements.createBedRoomMultiElement())
        // 预算范围
        add(FilterPickerElements.createMoneyRangeElement())
        // 城市
        add(FilterPickerElements.createAreaPickerElement())
    }

    override fun build(): FilterView<HashMap<String, Any>> {
        form.replaceElements(elements)
        // Reset only clears the elements on screen. The published value and the saved snapshots
        // stay as they were until confirm is pressed.
        bottomButton.lessButton?.setOnClickListener {
            uncompletedSingleElement?.resetChoice()
            varaDateSingleElement?.resetChoice()
            departureSingleElement?.resetChoice()
            bedRoomMultiElement?.resetChoice()
            moneyRangElement?.resetChoice()
            cityElement?.resetChoice()
        }
        bottomButton.mainButton?.setOnClickListener {
            // The value is assigned before subscribers are notified, so they read the new
            // selection.
            value = form.getValuesWithNull(false)
            valueChangeSubject.onNext(this)
            helper?.hide(false)

            // 保存状态
            uncompletedValue = uncompletedSingleElement?.value as? Pair<Int, CharSequence>
            varaDateValue = varaDateSingleElement?.value as? Pair<Int, CharSequence>
            departureValue = departureSingleElement?.value
            bedRoomsValue = bedRoomMultiElement?.value as List<Pair<Int, CharSequence>>?
            moneyRangValue = moneyRangElement?.value
            cityValue = cityElement?.value as? CityResponse
        }
        return this
    }

    override fun onOpen(): FilterView<HashMap<String, Any>> {
        // 恢复保存的状态
        uncompletedSingleElement?.setChoice(uncompletedValue)
        varaDateSingleElement?.setChoice(varaDateValue)
        departureSingleElement?.setChoice(departureValue)
        bedRoomMultiElement?.setChoice(bedRoomsValue)
        moneyRangElement?.setChoice(moneyRangValue)
        cityElement?.setChoice(cityValue)
        return this
    }

}
