// Stand-in for Android-PickerView 4.1: a plain Dialog holding the picker's buttons and wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Unlike the library, which by default attaches its picker to the activity's decor view and draws
 * its own WheelView wheels, this stub always opens an Android Dialog with NumberPicker wheels.
 */
public class BasePickerView {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout root;
    protected final LinearLayout wheelRow;
    protected Button submitButton;

    protected BasePickerView(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        dialog.setContentView(root);
    }

    /** The default Cancel / Submit row; the wheels are tagged like the library's view ids. */
    protected void addButtons(String submitText, String cancelText, View.OnClickListener onSubmit) {
        LinearLayout row = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setTag("btnCancel");
        cancel.setText(cancelText != null ? cancelText : context.getString(android.R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton = new Button(context);
        submitButton.setTag("btnSubmit");
        submitButton.setText(submitText != null ? submitText : context.getString(android.R.string.ok));
        submitButton.setOnClickListener(onSubmit);
        row.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(submitButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(row);
    }

    protected NumberPicker addWheel(String tag) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setTag(tag);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
