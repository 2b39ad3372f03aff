/*
 * Reuses DatePickerElement's day dialog but overrides onDatePicked, so the value is stored only
 * once a time is also chosen in a second, 24-hour dialog. Overriding pattern() changes the sent
 * text.
 */
package com.brarato.form.model;

import android.app.TimePickerDialog;

import java.util.Calendar;

/**
 * Picks a day and then a time of day. Shown as "yyyy-MM-dd HH:mm", sent as
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateAndTimePickerElement extends DatePickerElement {

    private TimePickerDialog timeDialog;

    public DateAndTimePickerElement(String tag) {
        super(tag);
        // Replaces the display converter set by the parent constructor, which goes through
        // pattern() and would show seconds.
        setDisplayValue(date -> format(date, "yyyy-MM-dd HH:mm"));
    }

    public static DateAndTimePickerElement newInstance(String tag) {
        return new DateAndTimePickerElement(tag);
    }

    @Override
    protected String pattern() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    @Override
    protected void onDatePicked(Calendar calendar) {
        timeDialog = new TimePickerDialog(getContext(), (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds are zeroed, so a picked time is sent with ":00" seconds.
            calendar.set(Calendar.SECOND, 0);
            setValue(calendar.getTime());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timeDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
    }
}
