/*
 * Opens a DatePickerDialog preset from a "yyyy-MM-dd" string and writes the picked date back in
 * the same format into a TextView. One SimpleDateFormat per instance both parses the starting
 * value and formats the result.
 */
package com.drasabex.app.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the date of the driving licence ("yyyy-MM-dd"), starting from the value given, and writes
 * the chosen date into the target view.
 */
public class DrivingDatePicker {
    private final Activity activity;
    private final String initialValue;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public DrivingDatePicker(Activity activity, String initialValue) {
        this.activity = activity;
        this.initialValue = initialValue;
    }

    public void showPicker(final TextView target) {
        Calendar start = Calendar.getInstance();
        try {
            // A null or empty value leaves the calendar at the current moment.
            if (initialValue != null && initialValue.length() > 0) {
                // SimpleDateFormat is lenient by default, so an out-of-range month rolls into the
                // next year instead of failing. Text after a readable date is ignored.
                start.setTime(format.parse(initialValue));
            }
        } catch (ParseException e) {
            // an unreadable value starts from today
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar chosen = Calendar.getInstance();
                // Months are zero-based in both the dialog and Calendar, so the value passes
                // straight through. The time of day stays that of getInstance, but the formatted
                // text drops it.
                chosen.set(year, month, day);
                target.setText(format.format(chosen.getTime()));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }
}
