/*
 * showPicker seeds a calendar from the current value, or from now, and opens a material date
 * dialog bounded by the optional earliest and latest days. On a pick it writes the year, month and
 * day into that calendar and passes it to onDatePicked, which stores the date here and which
 * subclasses override. Display and server text both go through pattern(), and the open dialog is
 * kept so onDestroy can close it.
 */
package com.brarato.form.model;

import android.app.Activity;

import com.brarato.base.cache.ThemeCache;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a day. Shown and sent as "yyyy-MM-dd"; the pick keeps the time of day of the old value.
 */
public class DatePickerElement extends BasePickerElement<Date> {

    private Date miniDate;
    private Date maxDate;
    private DatePickerDialog dialog;

    public DatePickerElement(String tag) {
        super(tag, 1316357240);
        setDisplayValue(date -> format(date, pattern()));
        // A missing date still yields its tag mapped to null, which Form.getValues then removes.
        setValueToServer(e -> Collections.singletonMap(e.getTag(), e.getValue() == null ? null : format(e.getValue(), pattern())));
        onClick(e -> {
            if (!isDisabled()) {
                showPicker();
            }
        });
    }

    public static DatePickerElement createInstance(String tag) {
        return new DatePickerElement(tag);
    }

    /** The format of the shown and sent text. */
    protected String pattern() {
        return "yyyy-MM-dd";
    }

    /** Earliest day that may be picked; null for none. */
    public DatePickerElement setMiniDate(Date miniDate) {
        this.miniDate = miniDate;
        return this;
    }

    /** Latest day that may be picked; null for none. */
    public DatePickerElement setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    protected void showPicker() {
        Calendar calendar = Calendar.getInstance();
        // Seeding from the old value keeps its time of day: a value at 14:30, repicked to another
        // day, stays at 14:30.
        calendar.setTime(getValue() == null ? new Date() : getValue());
        DatePickerDialog dp = DatePickerDialog.newInstance((view, year, month, day) -> {
            calendar.set(year, month, day);
            onDatePicked(calendar);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (miniDate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(miniDate);
            dp.setMinDate(c);
        }
        if (maxDate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(maxDate);
            dp.setMaxDate(c);
        }
        dp.setAccentColor(ThemeCache.INSTANCE.getPrimary());
        // The context must be an Activity, since the dialog is shown through its fragment manager.
        dp.show(((Activity) getContext()).getFragmentManager(), "date_" + getTag());
        dialog = dp;
    }

    /** The day was picked. */
    protected void onDatePicked(Calendar calendar) {
        setValue(calendar.getTime());
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isAdded skips a dialog that was never shown or is already closed. State loss is allowed
        // because the form may be torn down after its state is saved.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
