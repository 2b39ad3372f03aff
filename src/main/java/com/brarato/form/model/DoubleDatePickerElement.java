/*
 * Renders a form row holding a start and an end date. The user edits either date through a date
 * picker dialog, or fills the range from a one-, three-, six- or twelve-month shortcut button.
 * convert binds the titles and formatted dates and wires the click handlers. Every path that
 * changes a date goes through setStartValue or setEndValue, which store a new DoubleDate and call
 * reload. Each picker is bounded by the other side's current date, and the chained setters supply
 * the outer bounds, titles, disabled days and display pattern.
 */
package com.brarato.form.model;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.brarato.base.cache.ThemeCache;
import com.brarato.form.R;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.form.utils.DateUtils;
import com.brarato.form.utils.TextViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DoubleDatePickerElement extends Element<DoubleDate> {

    /**
     * Lower bound for the start picker only; the end picker is floored by the current start date
     * instead.
     */
    private Date miniDate;
    private String startTitle = "开始时间";
    private String endTitle = "结束时间";
    /**
     * Upper bound for the end picker only; the start picker is capped by the current end date
     * instead.
     */
    private Date maxDate;
    /**
     * SimpleDateFormat pattern for both shown dates; an invalid pattern makes SimpleDateFormat
     * throw IllegalArgumentException when a date is displayed.
     */
    private String dateFormatter = "yyyy-MM-dd";
    /**
     * Days disabled in both pickers; null leaves every day selectable.
     */
    private Calendar[] disableCalendars;

    private DoubleDatePickerElement(String title) {
        super(title, -1558653553);
        setLayoutId(R.layout.form_double_date_element);
    }

    public static DoubleDatePickerElement newInstance(String title) {
        return new DoubleDatePickerElement(title);
    }

    @Override
    public void convert(BaseViewHolder viewHolder) {
        super.convert(viewHolder);
        viewHolder.setText(R.id.start_title, startTitle)
                .setText(R.id.end_title, endTitle);
        TextView startView = viewHolder.getView(R.id.start_value);
        TextView endView = viewHolder.getView(R.id.end_value);

        TextViewUtil.addStarOnText((TextView) viewHolder.getView(R.id.start_title),
                ContextCompat.getColor(getContext(), R.color.alert));

        // Both click lambdas below capture this value as read at bind time, so the bounds they
        // pass come from the dates shown by this binding.
        DoubleDate startEndDate = getValue();
        if (startEndDate != null) {
            Date startDate = startEndDate.getStartDate();
            Date endDate = startEndDate.getEndDate();
            String startDateStr = startDate == null ? "请选择" : dateToString(startDate, dateFormatter);
            String endDateStr = endDate == null ? "请选择" : dateToString(endDate, dateFormatter);
            startView.setText(startDateStr);
            endView.setText(endDateStr);
        } else {
            startView.setText("请选择");
            endView.setText("请选择");
        }
        AppCompatTextView startTv = viewHolder.getView(R.id.start_value);
        AppCompatTextView endTv = viewHolder.getView(R.id.end_value);
        startTv.setOnClickListener(v -> {
            // The start picker is capped at the current end date when there is one, and floored at
            // miniDate.
            Date maxValue = (startEndDate != null && startEndDate.getEndDate() != null) ? startEndDate.getEndDate() : null;
            showDatePickerDialog(true, miniDate, maxValue);
        });
        endTv.setOnClickListener(v -> {
            // The end picker is floored at the current start date when there is one, and capped at
            // maxDate.
            Date miniValue = (startEndDate != null && startEndDate.getStartDate() != null) ? startEndDate.getStartDate() : null;
            showDatePickerDialog(false, miniValue, maxDate);
        });

        Button oneMonth = viewHolder.getView(R.id.btn_one_month);
        Button threeMonth = viewHolder.getView(R.id.btn_three_month);
        Button sixMonth = viewHolder.getView(R.id.btn_six_month);
        Button oneYear = viewHolder.getView(R.id.btn_one_year);
        oneMonth.setOnClickListener(v -> getIntervalTime(1));
        threeMonth.setOnClickListener(v -> getIntervalTime(3));
        sixMonth.setOnClickListener(v -> getIntervalTime(6));
        oneYear.setOnClickListener(v -> getIntervalTime(12));

        // The end title gets the star only when validation rules exist, while the start title
        // above gets it on every bind.
        if (!getRules().isEmpty()) {
            TextViewUtil.addStarOnText((TextView) viewHolder.getView(R.id.end_title), ContextCompat.getColor(getContext(), R.color.alert));
        }
    }

    /**
     * Fills a side of the range from the month count passed to DateUtils.getDateStrLastMonthDate.
     * With no value, start becomes now and end is derived from now with +intervalMonth. With only
     * an end date, the start is derived from it with the count negated, so the three-month button
     * passes -3. In every other case the end is derived from the start, replacing any end already
     * set.
     */
    private void getIntervalTime(int intervalMonth) {
        DoubleDate startDate = getValue();
        if (startDate == null) {
            setStartValue(new Date());
            setEndValue(DateUtils.getDateStrLastMonthDate(new Date(), intervalMonth));
        } else if ((startDate.getStartDate() == null && startDate.getEndDate() != null)) {
            setStartValue(DateUtils.getDateStrLastMonthDate(startDate.getEndDate(), -intervalMonth));
        } else {
            setEndValue(DateUtils.getDateStrLastMonthDate(startDate.getStartDate(), intervalMonth));
        }
    }

    /**
     * Updates the current DoubleDate in place, or a new empty one when there is no value. It then
     * hands setValue a fresh DoubleDate with the same two dates and calls reload.
     */
    private void setStartValue(Date startTime) {
        DoubleDate startEndDate = getValue();
        startEndDate = (startEndDate == null) ? new DoubleDate() : startEndDate;
        startEndDate.setStartDate(startTime);
        setValue(new DoubleDate(startEndDate.getStartDate(), startEndDate.getEndDate()));
        reload();
    }

    /**
     * Counterpart of setStartValue for the end side; the start date is carried over unchanged.
     */
    private void setEndValue(Date endTime) {
        DoubleDate startEndDate = getValue();
        startEndDate = (startEndDate == null) ? new DoubleDate() : startEndDate;
        startEndDate.setEndDate(endTime);
        setValue(new DoubleDate(startEndDate.getStartDate(), startEndDate.getEndDate()));
        reload();
    }

    /**
     * start chooses which side receives the picked date; mini and max, when non-null, bound the
     * selectable days.
     */
    private void showDatePickerDialog(boolean start, Date mini, Date max) {
        // The dialog opens on that side's current date, or on today when the side or the whole
        // value is empty.
        Calendar calendar = Calendar.getInstance();
        if (getValue() != null) {
            Date startDate = getValue().getStartDate();
            Date endDate = getValue().getEndDate();
            if (start) {
                startDate = startDate == null ? new Date() : startDate;
                calendar.setTime(startDate);
            } else {
                endDate = endDate == null ? new Date() : endDate;
                calendar.setTime(endDate);
            }
        } else {
            calendar.setTime(new Date());
        }
        // Only year, month and day are overwritten, so the stored date keeps the time of day of
        // the seed date. Picking for an empty side therefore keeps the current clock time.
        // monthOfYear is zero-based, like Calendar.MONTH.
        DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (start) {
                setStartValue(calendar.getTime());
            } else {
                setEndValue(calendar.getTime());
            }
        };
        DatePickerDialog dp = DatePickerDialog.newInstance(listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        if (mini != null) {
            Calendar miniC = Calendar.getInstance();
            miniC.setTime(mini);
            dp.setMinDate(miniC);
        }

        if (max != null) {
            Calendar maxC = Calendar.getInstance();
            maxC.setTime(max);
            dp.setMaxDate(maxC);
        }
        if (disableCalendars != null) {
            dp.setDisabledDays(disableCalendars);
        }

        dp.setAccentColor(ThemeCache.INSTANCE.getPrimary());
        dp.setOkColor(ThemeCache.INSTANCE.getPrimary());
        dp.setCancelColor(ThemeCache.INSTANCE.getPrimary());
        // getContext must be an Activity here or the cast throws ClassCastException; the dialog is
        // shown through the platform fragment manager.
        dp.show(((Activity) getContext()).getFragmentManager(), "contract_time");
    }

    public DoubleDatePickerElement setDateFormatter(String dateFormatter) {
        this.dateFormatter = dateFormatter;
        return this;
    }

    public DoubleDatePickerElement setStartTitle(String startTitle) {
        this.startTitle = startTitle;
        return this;
    }

    public DoubleDatePickerElement setEndTitle(String endTitle) {
        this.endTitle = endTitle;
        return this;
    }

    public DoubleDatePickerElement setMiniDate(Date miniDate) {
        this.miniDate = miniDate;
        return this;
    }

    public DoubleDatePickerElement setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    public DoubleDatePickerElement setDisableCalendars(Calendar[] disableCalendars) {
        this.disableCalendars = disableCalendars;
        return this;
    }

    /**
     * A new formatter is built on each call and uses the device's default locale.
     */
    private String dateToString(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }
}
