/*
 * Shows a start and an end date as two tappable labels; each opens a Material date picker whose
 * result is stored in startDate or endDate and redrawn in the dark font colour. The two dialogs
 * bound each other, so the start cannot pass a chosen end and the end cannot precede a chosen
 * start. Initial values come from XML attributes through the same setters callers use.
 */
package com.brarato.ui.widget

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.toDate
import java.util.Calendar
import java.util.Date

class CustomDateRange @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet
) : RelativeLayout(context, attributeSet) {

    private lateinit var txtStartDate: TextView
    private lateinit var txtEndDate: TextView

    /**
     * Only the setters and the dialog callback change this. Null means no date is chosen, and then
     * the opposite dialog is left unbounded.
     */
    var startDate: Date? = null
        private set

    var endDate: Date? = null
        private set

    init {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.custom_date_range, this, true)
        txtStartDate = rootView.findViewById(R.id.txt_start_date)
        txtEndDate = rootView.findViewById(R.id.txt_end_date)

        val customValues: TypedArray = context.obtainStyledAttributes(
            attributeSet, R.styleable.CustomDateRange
        )

        // Styleable index 1 holds the start text and index 0 holds the end text; either is null
        // when its attribute is absent.
        val startDateName = customValues.getString(1)
        val endDateName = customValues.getString(0)

        setStartDate(startDateName)
        setEndDate(endDateName)

        txtStartDate.setOnClickListener { showDatePickerDialog(true) }
        txtEndDate.setOnClickListener { showDatePickerDialog(false) }

        // 做完这些工作后一定要释放资源
        customValues.recycle()
    }

    private fun showDatePickerDialog(isStart: Boolean) {

        val now = Calendar.getInstance()

        // The dialog opens on the current date when nothing is set. The time of day in this
        // Calendar carries into the picked date, because the callback replaces only year, month
        // and day.
        if (isStart) now.time = startDate ?: Date() else now.time = endDate ?: Date()

        val dpd = DatePickerDialog.newInstance(
            { _, year, month, day ->
                now.set(Calendar.YEAR, year)
                now.set(Calendar.MONTH, month)
                now.set(Calendar.DAY_OF_MONTH, day)


                if (isStart) {
                    startDate = now.time
                    txtStartDate.text = startDate?.format()
                    txtStartDate.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.fontDark
                        )
                    )
                } else {
                    endDate = now.time
                    txtEndDate.text = endDate?.format()
                    txtEndDate.setTextColor(ContextCompat.getColor(context, R.color.fontDark))
                }
            },
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )

        if (isStart) {
            if (endDate != null) {
                val max = Calendar.getInstance()
                max.time = endDate!!
                dpd.maxDate = max
            }
        } else {
            if (startDate != null) {
                val min = Calendar.getInstance()
                min.time = startDate!!
                dpd.minDate = min
            }
        }

        // Throws ClassCastException unless the view was inflated with an Activity context.
        dpd.show((context as Activity).fragmentManager, "date_range")
    }

    /**
     * A null string clears startDate and shows the placeholder in the light colour. Any other
     * string is shown as given and parsed with toDate, without being checked against endDate.
     */
    fun setStartDate(strStartDate: String?) {
        startDate = strStartDate?.toDate()
        txtStartDate.text = strStartDate ?: "开始时间"
        txtStartDate.setTextColor(
            findColor(if (EmptyUtils.isNotEmpty(strStartDate)) R.color.fontDark else R.color.fontLight)
        )
    }

    fun setEndDate(strEndDate: String?) {
        endDate = strEndDate?.toDate()
        txtEndDate.text = strEndDate ?: "结束时间"
        txtEndDate.setTextColor(findColor(if (EmptyUtils.isNotEmpty(strEndDate)) R.color.fontDark else R.color.fontLight))
    }
}
