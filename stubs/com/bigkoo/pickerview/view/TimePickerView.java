// Stand-in for Android-PickerView 4.1: year..second wheels (as setType shows them) in a dialog; submit reports the date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final String[] TAGS = {"year", "month", "day", "hour", "min", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(final TimePickerBuilder builder) {
        super(builder.context);
        addButtons(builder.submitText, builder.cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                int day = Math.min(wheels[2].getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH));
                picked.set(Calendar.DAY_OF_MONTH, day);
                picked.set(Calendar.HOUR_OF_DAY, wheels[3].getValue());
                picked.set(Calendar.MINUTE, wheels[4].getValue());
                picked.set(Calendar.SECOND, wheels[5].getValue());
                builder.listener.onTimeSelect(picked.getTime(), v);
                dismiss();
            }
        });
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        // Only the years from setRangDate bound these wheels, while the library also limits months
        // and days at the range ends. The day wheel here always spans 1 to 31 and is clamped to
        // the month on submit.
        int[] min = {builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel(TAGS[i]);
            wheels[i].setMinValue(min[i]);
            wheels[i].setMaxValue(max[i]);
            wheels[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
        }
        root.addView(wheelRow);
    }
}
