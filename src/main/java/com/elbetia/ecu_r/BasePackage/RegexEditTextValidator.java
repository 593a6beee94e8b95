/*
 * Attaches pattern checking to one EditText. With checkOnFocus, leaving the field with text that
 * does not match the whole pattern shows a dialog with message and then clears the field; empty
 * text is not checked. With watchText, a text watcher is also registered on the field.
 */
package com.elbetia.ecu_r.BasePackage;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elbetia.ecu_r.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexEditTextValidator {
    private Context context;
    private EditText editText;
    private String pattern = "";
    private String message = "";
    private boolean watchText = false;
    private boolean checkOnFocus = false;

    public RegexEditTextValidator(Context context, boolean watchText, boolean checkOnFocus, EditText editText, String pattern, String message) {
        this.context = context;
        this.editText = editText;
        this.pattern = pattern;
        this.message = message;
        this.watchText = watchText;
        this.checkOnFocus = checkOnFocus;
        // The listeners are attached here, and the fields have no setters, so the flags and
        // pattern chosen at construction stay fixed.
        setupListeners();
    }
    private void setupListeners() {
        if (watchText) {
            PatternTextWatcher textWatcher = new PatternTextWatcher();
            editText.addTextChangedListener(textWatcher);
        }

        if (checkOnFocus) {
            // setOnFocusChangeListener replaces any focus listener the field already had.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String value = editText.getText().toString();

                        if (!value.isEmpty() ) {
                            // matches() needs the entire text to fit the pattern, e.g. \d{3}
                            // accepts 123 but rejects 1234. The pattern is compiled on every focus
                            // loss, so an invalid pattern throws here and not at construction.
                            Pattern p = Pattern.compile(pattern);
                            Matcher m = p.matcher(value);

                            if (!m.matches()) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                                builder.setMessage(message);
                                builder.setCancelable(false);
                                builder.setNeutralButton(context.getResources().getString(R.string.dialog_ok), null);

                                Dialog alertDialog = builder.create();

                                alertDialog.show();
                                // The field is cleared after the dialog is shown, so the user has
                                // to type the value again from the start.
                                editText.setText("");
                            }
                        }
                    }
                }
            });
        }
    }

    class PatternTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String value = editText.getText().toString();
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(value);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
