/*
 * Picker element whose value is an Apartment. Tapping it opens a three-column TreblePicker with
 * 1–9 rooms, 0–9 living rooms and 0–9 bathrooms, preselected from the current value. Confirming
 * stores the picked triple, and a rule makes the field required.
 */
package com.brarato.ui.form

import com.brarato.base.widget.dialog.TreblePicker
import com.brarato.form.model.BasePickerElement
import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.Apartment
import io.reactivex.functions.Consumer

/**
 * The layout of a flat (户型): rooms, living rooms and bathrooms, picked in three columns and
 * shown as "2室1厅1卫". It sends bedRooms, livingRooms and bathRooms.
 */
class ApartmentElement private constructor() : BasePickerElement<Apartment>("apartment", -885736713) {

    /**
     * Room counts start at 1 and the other two columns at 0, so a column index is not the count
     * itself. Selections are therefore mapped back through these lists, and values are located
     * with indexOf.
     */
    private val bedRooms = (1..9).toList()
    private val livingRooms = (0..9).toList()
    private val bathRooms = (0..9).toList()
    private var picker: TreblePicker? = null

    init {
        title = "户型"
        setDisplayValue { "${it.bedRooms}室${it.livingRooms}厅${it.bathRooms}卫" }
        setValueToServer { e ->
            e.value?.let {
                // With no value, an empty map is sent, so none of the three keys appear.
                hashMapOf("bedRooms" to it.bedRooms, "livingRooms" to it.livingRooms, "bathRooms" to it.bathRooms)
            } ?: hashMapOf<String, Int>()
        }
        addRule(Rule.required("请选择户型"))
        // Taps on a disabled element open nothing.
        onClick(Consumer { if (!isDisabled) showPicker() })
    }

    private fun showPicker() {
        val p = TreblePicker(context, bedRooms.map { "${it}室" }, livingRooms.map { "${it}厅" }, bathRooms.map { "${it}卫" })
        p.show {
            value = Apartment(
                bedRooms[p.getSelectedLeftPosition()],
                livingRooms[p.getSelectedCenterPosition()],
                bathRooms[p.getSelectedRightPosition()]
            )
        }
        // With no value, the picker opens at 1室1厅1卫, which is index 0 on the left and index 1 in
        // the other columns. A count outside the lists, such as 12, gives indexOf -1 and is
        // clamped to the first row.
        val v = value ?: Apartment(1, 1, 1)
        p.setSelectedLeftPosition(bedRooms.indexOf(v.bedRooms).coerceAtLeast(0))
        p.setSelectedCenterPosition(livingRooms.indexOf(v.livingRooms).coerceAtLeast(0))
        p.setSelectedRightPosition(bathRooms.indexOf(v.bathRooms).coerceAtLeast(0))
        picker = p
    }

    override fun onDestroy() {
        super.onDestroy()
        // An open picker is dismissed along with the element.
        picker?.dismiss()
    }

    companion object {
        fun newInstance(): ApartmentElement = ApartmentElement()
    }
}
