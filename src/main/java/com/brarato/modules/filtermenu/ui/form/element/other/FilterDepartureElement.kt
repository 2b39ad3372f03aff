/*
 * Filter form row for choosing a departure period from five toggle options: the third and fourth
 * are labelled with next month and the month after, and the fifth reveals a custom start/end date
 * row edited through date picker dialogs. convert re-fetches the views each time the row is bound,
 * then init wires the click listeners and writes the month labels and stored dates. Toggling an
 * option, saving a valid picked date, resetChoice and setChoice all pass a Departure built from
 * the current choice (or the given value) to setValueWithOutValueChange. The choice and both date
 * strings live in fields, so later calls build on earlier ones.
 */
package com.brarato.modules.filtermenu.ui.form.element.other

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.showError
import com.brarato.ext.format
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.form.model.Element
import java.util.Calendar
import java.util.Date

/**
 * The constructor is private, so instances come only from createInstance.
 */
class FilterDepartureElement private constructor(tag: String) : Element<Departure>(tag, 1907506976),
        View.OnClickListener {
    companion object {
        fun createInstance(tag: String): FilterDepartureElement =
                FilterDepartureElement(tag)
    }

    /**
     * Two-digit current month, parsed with toInt for the wrap-around labels below.
     */
    private val dateStr = Date().format("MM")
    /**
     * Wraps past December: month 11 gives 12 and month 12 gives 1.
     */
    private val nextDateStr = if (dateStr.toInt() > 11) dateStr.toInt() - 11 else dateStr.toInt() + 1
    /**
     * Two months ahead with wrap: month 10 gives 12, 11 gives 1 and 12 gives 2.
     */
    private val nextNextDateStr = if (dateStr.toInt() > 10) dateStr.toInt() - 10 else dateStr.toInt() + 2

    /**
     * Default end date, one calendar month from now; Calendar.add clamps the day, so 31 January
     * becomes the last day of February.
     */
    private val nextDate by lazy {
        Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.time
    }

    private var tvOne: TextView? = null
    private var tvTwo: TextView? = null
    private var tvThree: TextView? = null
    private var tvFour: TextView? = null
    private var tvFive: TextView? = null

    private var llDepartureTime: LinearLayout? = null
    private var tvDepartureStart: TextView? = null
    private var tvDepartureEnd: TextView? = null
    private var title: TextView? = null

    /**
     * The start defaults to today and the end to nextDate, both in the default pattern of format,
     * which showPicker parses back with toDate.
     */
    private var departureStart = Date().format()
    private var departureEnd = nextDate.format()

    /**
     * Null means no option is selected; values 1 to 5 map to tv_one through tv_five.
     */
    private var mChoicePosition: Int? = null

    init {
        setLayoutId(R.layout.view_filter_departure)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        // This title id comes from a different R class than the other view ids.
        title = helper.getView(com.brarato.jinxiu.R.id.tv_title)
        llDepartureTime = helper.getView(R.id.ll_departureTime)

        tvOne = helper.getView(R.id.tv_one)
        tvTwo = helper.getView(R.id.tv_two)
        tvThree = helper.getView(R.id.tv_three)
        tvFour = helper.getView(R.id.tv_four)
        tvFive = helper.getView(R.id.tv_five)

        tvDepartureStart = helper.getView(R.id.tv_departureStart)
        tvDepartureEnd = helper.getView(R.id.tv_departureEnd)

        init()
    }

    private fun init() {
        title?.paint?.isFakeBoldText = true
        tvOne?.setOnClickListener(this)
        tvTwo?.setOnClickListener(this)
        tvThree?.setOnClickListener(this)
        tvFour?.setOnClickListener(this)
        tvFive?.setOnClickListener(this)
        tvDepartureStart?.setOnClickListener(this)
        tvDepartureEnd?.setOnClickListener(this)

        tvThree?.text = "${nextDateStr}月"
        tvFour?.text = "${nextNextDateStr}月"

        tvDepartureStart?.text = departureStart
        tvDepartureEnd?.text = departureEnd
    }

    /**
     * Tapping an option that is already selected clears the choice, so at most one option is
     * active at a time.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_one -> {
                mChoicePosition = if (mChoicePosition == 1) null else 1
                doAfterCheck()
            }
            R.id.tv_two -> {
                mChoicePosition = if (mChoicePosition == 2) null else 2
                doAfterCheck()
            }
            R.id.tv_three -> {
                mChoicePosition = if (mChoicePosition == 3) null else 3
                doAfterCheck()
            }
            R.id.tv_four -> {
                mChoicePosition = if (mChoicePosition == 4) null else 4
                doAfterCheck()
            }
            R.id.tv_five -> {
                mChoicePosition = if (mChoicePosition == 5) null else 5
                doAfterCheck()
            }
            R.id.tv_departureStart -> {
                showPicker(true)
            }
            R.id.tv_departureEnd -> {
                showPicker(false)
            }
        }

    }

    private fun doAfterCheck() {
        // The custom date row is shown only while the fifth option is selected.
        llDepartureTime?.setVisible(mChoicePosition == 5)

        // Every option is reset first, so at most the current choice stays highlighted afterwards.
        setTextViewUnCheck(arrayListOf(tvOne, tvTwo, tvThree, tvFour, tvFive))

        when (mChoicePosition) {
            1 -> setTextViewCheck(tvOne)
            2 -> setTextViewCheck(tvTwo)
            3 -> setTextViewCheck(tvThree)
            4 -> setTextViewCheck(tvFour)
            5 -> setTextViewCheck(tvFive)
        }

        setValueWithOutValueChange(Departure(mChoicePosition, departureStart, departureEnd))
    }

    /**
     * The dialog opens on the stored date for the side being edited; the listener edits the same
     * calendar before any check.
     */
    private fun showPicker(isStart: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.time = (if (isStart) departureStart else departureEnd).toDate()
        val datePickerDialog = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val calendarTimeStr = calendar.time.format()

            // Rejects a start later than the end; if the end string does not parse, it counts as 0
            // and any start is rejected.
            if (isStart && calendar.time.time > (departureEnd.toDate()?.time
                    ?: 0)) {
                showError("开始时间不可大于结束时间")
                return@OnDateSetListener
            }

            // The new end is formatted and parsed back, so it is compared at the same precision as
            // the stored start.
            if (!isStart && (departureStart.toDate()?.time
                            ?: 0) > (calendarTimeStr.toDate()?.time ?: 0)) {
                showError("开始时间不可大于结束时间")
                return@OnDateSetListener
            }

            // Dates are stored and shown only after both checks pass; a rejected pick leaves the
            // old values in place.
            if (isStart) {
                departureStart = calendar.time.format()
                tvDepartureStart?.text = departureStart
            } else {
                departureEnd = calendar.time.format()
                tvDepartureEnd?.text = departureEnd
            }

            setValueWithOutValueChange(Departure(mChoicePosition, departureStart, departureEnd))

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        // Dates before today are blocked in the dialog.
        datePickerDialog.minDate = Calendar.getInstance().apply {
            time = Date()
        }
        datePickerDialog.accentColor = ThemeCache.primary
        datePickerDialog.okColor = ThemeCache.primary
        datePickerDialog.cancelColor = ThemeCache.primary
        // Assumes the element's context is an Activity and shows the dialog through its framework
        // fragmentManager.
        datePickerDialog.show((context as Activity).fragmentManager, "time")
    }

    private fun setTextViewUnCheck(list: ArrayList<TextView?>) {
        list.forEach {
            it?.setTxtColor(R.color.fontNormal)
            it?.setBackgroundResource(R.drawable.bg_checkbox_uncheck)
        }
    }

    private fun setTextViewCheck(textView: TextView?) {
        textView?.setTextColor(ThemeCache.primary)
        textView?.background = ResourceUtil.createShapeDrawable(strokeWidth = 2F, radius = 1F,
                strokeColor = ThemeCache.primary)
    }

    /**
     * Clears the selection but keeps the custom dates, which still go out in the published value.
     */
    fun resetChoice() {
        mChoicePosition = null
        llDepartureTime?.setVisible(false)

        setTextViewUnCheck(arrayListOf(tvOne, tvTwo, tvThree, tvFour, tvFive))
        setValueWithOutValueChange(Departure(null, departureStart, departureEnd))
    }

    /**
     * Highlights the option in the given value, takes its custom dates, and publishes it as is.
     * Null clears every highlight and keeps the stored dates.
     */
    fun setChoice(departureValue: Departure?) {
        // A null value also clears the choice, but the stored dates are then kept.
        mChoicePosition = departureValue?.departureType
        departureValue?.let {
            departureStart = it.departureStart
            departureEnd = it.departureEnd
            tvDepartureStart?.text = departureStart
            tvDepartureEnd?.text = departureEnd
        }
        llDepartureTime?.setVisible(departureValue?.departureType == 5)

        setTextViewUnCheck(arrayListOf(tvOne, tvTwo, tvThree, tvFour, tvFive))

        when (departureValue?.departureType) {
            1 -> setTextViewCheck(tvOne)
            2 -> setTextViewCheck(tvTwo)
            3 -> setTextViewCheck(tvThree)
            4 -> setTextViewCheck(tvFour)
            5 -> setTextViewCheck(tvFive)
        }

        setValueWithOutValueChange(departureValue)
    }

}
