// Stand-in for MaterialDateTimePicker 3.x (com.wdullaer.materialdatetimepicker.date.DatePickerDialog):
// the members the app calls, on top of the platform date picker.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date dialog in an android.app.DialogFragment. The picked day reaches the listener unless it is
 * one of the disabled days or outside the range limiter; min and max bound the picker itself.
 */
@SuppressWarnings("deprecation")
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as Calendar.MONTH. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar[] disabledDays;
    private DateRangeLimiter dateRangeLimiter;
    private String title;
    private int accentColor = -1;
    private int okColor = -1;
    private int cancelColor = -1;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = callback;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (view, y, m, d) -> deliver(y, m, d), year, month, day);
        DatePicker picker = dialog.getDatePicker();
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        if (title != null) dialog.setTitle(title);
        dialog.setOnShowListener(d -> {
            int ok = okColor != -1 ? okColor : accentColor;
            int cancel = cancelColor != -1 ? cancelColor : accentColor;
            if (ok != -1) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ok);
            if (cancel != -1) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancel);
        });
        return dialog;
    }

    /** Hands the day on unless it may not be picked. */
    void deliver(int y, int m, int d) {
        // A disabled or out-of-range day can still be chosen in the platform picker, and it is
        // then dropped here without notice, unlike the library, whose own calendar does not let
        // such days be selected.
        if (isDisabled(y, m, d)) {
            return;
        }
        if (listener != null) {
            listener.onDateSet(this, y, m, d);
        }
    }

    private boolean isDisabled(int y, int m, int d) {
        if (dateRangeLimiter != null && dateRangeLimiter.isOutOfRange(y, m, d)) {
            return true;
        }
        if (disabledDays != null) {
            for (Calendar c : disabledDays) {
                if (c.get(Calendar.YEAR) == y && c.get(Calendar.MONTH) == m && c.get(Calendar.DAY_OF_MONTH) == d) {
                    return true;
                }
            }
        }
        return false;
    }

    public Calendar getMinDate() {
        return minDate;
    }

    public void setMinDate(Calendar calendar) {
        this.minDate = calendar;
    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Calendar calendar) {
        this.maxDate = calendar;
    }

    public Calendar[] getDisabledDays() {
        return disabledDays;
    }

    public void setDisabledDays(Calendar[] days) {
        this.disabledDays = days;
    }

    public void setDateRangeLimiter(DateRangeLimiter dateRangeLimiter) {
        this.dateRangeLimiter = dateRangeLimiter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    public int getOkColor() {
        return okColor;
    }

    public void setOkColor(int color) {
        this.okColor = color;
    }

    public int getCancelColor() {
        return cancelColor;
    }

    public void setCancelColor(int color) {
        this.cancelColor = color;
    }
}
