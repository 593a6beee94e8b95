/*
 * TimePickerDialog whose onStop is overridden with an empty body, so the superclass's stop
 * handling is skipped whenever the dialog stops; the constructor passes every argument straight
 * through.
 */
package com.elbetia.ecu_r;

import android.app.TimePickerDialog;
import android.content.Context;

public class TimePickerDialogNoStop extends TimePickerDialog {
    public TimePickerDialogNoStop(Context context,
                                  OnTimeSetListener listener,
                                  int hourOfDay,
                                  int minuteOfHour,
                                  boolean is24HourView) {
        super(context, listener, hourOfDay, minuteOfHour, is24HourView);
    }
    @Override protected void onStop() {
    }
}
