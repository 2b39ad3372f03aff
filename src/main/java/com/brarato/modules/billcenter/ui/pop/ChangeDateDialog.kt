/*
 * Shows a dialog that displays a yyyy-MM-dd date, lets the user pick another through a material
 * date picker, and hands the chosen text to a callback on confirm. Use show(listener) so the
 * callback is registered before the dialog appears. The plain show() leaves it null, and confirm
 * then only dismisses. The picker writes its result into the same TextView that confirm reads
 * back.
 */
package com.brarato.modules.billcenter.ui.pop

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import android.app.AlertDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 变更支付时间
 */
class ChangeDateDialog(private val activity: Activity, private val defDate: String?) : AlertDialog(activity) {

    /**
     * 点击确定回调
     */
    private var listener: ((date: String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_pay_date)
        findViewById<TextView>(R.id.titleTxt).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.dateTxt).text = defDate
        findViewById<TextView>(R.id.dateTxt).setOnClickListener { showDatePicker() }
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.positiveBtn).setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            // The result is the TextView's text, so it stays defDate unless a date was picked.
            listener?.invoke(findViewById<TextView>(R.id.dateTxt).text.toString())
            dismiss()
        }
    }

    fun show(listener: (date: String) -> Unit) {
        this.listener = listener
        show()
    }

    /**
     * 点击选择时间
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The picker always opens at defDate, not at a date picked earlier, and parse throws if
        // defDate does not match yyyy-MM-dd.
        calendar.time = format.parse(defDate)
        // The callback's monthOfYear is zero-based like Calendar's, so the values pass straight
        // into calendar.set.
        val datePicker: DatePickerDialog =
            DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                calendar.set(year, monthOfYear, dayOfMonth)
                val date = calendar.time
                findViewById<TextView>(R.id.dateTxt).text = format.format(date)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        datePicker.setAccentColor(ThemeCache.primary)
        datePicker.setOkColor(ThemeCache.primary)
        datePicker.setCancelColor(ThemeCache.primary)
        datePicker.show(activity.fragmentManager, "time")
    }
}
