/*
 * DatePickerDialog whose onStop is overridden with an empty body, so the superclass's handling is
 * skipped whenever the dialog stops.
 */
package com.elbetia.ecu_r;

import android.app.DatePickerDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DatePickerDialogNoStop extends DatePickerDialog {
    public DatePickerDialogNoStop(@NonNull Context context, @Nullable OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }
    @Override protected void onStop() {
    }
}
