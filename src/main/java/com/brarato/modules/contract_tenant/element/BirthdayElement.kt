/*
 * A form element that holds a date as a yyyy-MM-dd string. convert colours the text by disabled
 * state, opens a date picker on tap, and shows the stored date followed by its constellation. A
 * picked date is written back as the element's value. get finds the element in a form by its tag.
 */
package com.brarato.modules.contract_tenant.element

import android.app.Activity
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.brarato.ext.dark
import com.brarato.ext.light
import com.brarato.ext.RichText
import com.brarato.ext.onClick
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setTxtColor
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.model.constellation

import java.util.Calendar
import java.util.Date

class BirthdayElement : Element<String>(KEY) {

    init {
        layoutId = R.layout.element_birthday_picker
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.valueTxt)

        // When disabled, the text is light and the end arrow is removed.
        valueTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        valueTxt.setDrawableEnd(if (isDisabled) 0 else R.drawable.ic_right)

        valueTxt.onClick { showPicker() }
        val value = this.value
        if (!value.isNullOrEmpty()) {
            valueTxt.text = getSpan(value)
        }

    }

    private fun getSpan(date: String): CharSequence {
        val time = date.toDate("yyyy-MM-dd")
        val constellation = time?.constellation()
        // For example, a value of 1990-05-01 is shown dark, followed by its constellation in
        // parentheses in light text.
        return RichText(date.dark, "($constellation)".light)
    }

    private fun showPicker() {
        // Taps on a disabled element do nothing.
        if (isDisabled) return
        val calendar = Calendar.getInstance()
        // The picker starts at today when the value is null or toDate returns null.
        val date = this.value?.toDate() ?: Date()
        calendar.time = date
        // The month is zero-based as in Calendar. onPicked writes it straight back into a
        // Calendar, so picking May passes 4 and formats as 05.
        val datePickerDialog = DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    onPicked(
                            year,
                            month,
                            dayOfMonth
                    )
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.setAccentColor(ThemeCache.primary)
        datePickerDialog.setOkColor(ThemeCache.primary)
        datePickerDialog.setCancelColor(ThemeCache.primary)
        // The context must be an Activity. The dialog uses the platform fragmentManager.
        datePickerDialog.show((context as Activity).fragmentManager, "time")
    }

    private fun onPicked(year: Int, month: Int, dayOfMonth: Int) {
        // Only the date fields replace the current time. The time of day is dropped by the format
        // pattern.
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        value = calendar.time.format("yyyy-MM-dd")
    }

    companion object {
        const val KEY = "birthday"

        /**
         * The operator form lets callers write BirthdayElement[form]. It returns null when the tag
         * is absent or names another element type.
         */
        operator fun get(form: Form): BirthdayElement? {
            return form.getElementByTag(KEY) as? BirthdayElement
        }
    }
}
