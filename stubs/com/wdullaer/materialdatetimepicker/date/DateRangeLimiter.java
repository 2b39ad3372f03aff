// Stand-in for MaterialDateTimePicker 3.x (com.wdullaer.materialdatetimepicker.date.DateRangeLimiter).
package com.wdullaer.materialdatetimepicker.date;

import android.os.Parcelable;

import java.util.Calendar;

/** Decides which days a DatePickerDialog accepts. */
public interface DateRangeLimiter extends Parcelable {
    int getMinYear();

    int getMaxYear();

    Calendar getStartDate();

    Calendar getEndDate();

    boolean isOutOfRange(int year, int month, int day);

    Calendar setToNearestDate(Calendar day);
}
