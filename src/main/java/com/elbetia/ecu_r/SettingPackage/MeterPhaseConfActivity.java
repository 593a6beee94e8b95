/*
 * Collects lists of 12-digit meter codes for phases A, B and C and returns them to the calling
 * activity. A DigitGroupWatcher on each field regroups typed digits into lines of 12. Codes passed
 * in under the extras "a", "b" and "c" are concatenated into the fields at start, and the watchers
 * split them into lines again. On confirm, validateInputs keeps only digits, rejects any field
 * whose digit count is not a multiple of 12, and fills the three lists that are sent back under
 * the same keys with result code 4.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;

public class MeterPhaseConfActivity extends BaseActivity {
    private DigitGroupWatcher textWatcherA;
    private DigitGroupWatcher textWatcherB;
    private DigitGroupWatcher textWatcherC;

    private Button confirm;
    private EditText editTextA;
    private EditText editTextB;
    private EditText editTextC;

    // Splits the digits typed into an EditText into lines of 12 digits
    class DigitGroupWatcher implements TextWatcher {
        /**
         * Length of the text, newlines included, as of the last callback that recorded it; an edit
         * that makes the text longer than this counts as an insert.
         */
        int lastLength = 0;

        EditText editText;

        boolean isInsert = false;

        public DigitGroupWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String addedText = "\n";

            StringBuffer formattedText = new StringBuffer();


            // Only growth of the whole text counts as an insert, so a paste that replaces a
            // selection with shorter text is handled like a deletion.
            int curentLength = s.length();
            if(curentLength > lastLength)
                isInsert = true;
            else
                isInsert = false;
            // Only digits are kept, so newlines added earlier are dropped before regrouping.
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < s.toString().length(); i++) {
                char c = s.toString().charAt(i);
                if(Character.isDigit(c))
                    stringBuffer.append(c);

            }
            String serial = stringBuffer.toString();
            String[] strings = s.toString().split("\n");
            boolean matched = false;

            // Regrouping is only tried on an insert that leaves more than 12 characters, and
            // deletions are never reformatted. An insert that keeps the text at 12 characters or
            // fewer takes neither branch and leaves lastLength unchanged.
            if (isInsert && s.length() > 12) {
                for (int i = 0; i < serial.length(); i++) {
                    char c = serial.charAt(i);
                    // A newline goes before every 12th digit after the first, so 26 digits become
                    // lines of 12, 12 and 2.
                    if (i != 0 && i % 12 == 0) {
                        formattedText.append(addedText);
                    }
                    formattedText.append(c);
                }
                // the text is left alone while a line of at most 12 digits is still incomplete
                for (String string :
                        strings) {
                    // Only the first line whose length is neither zero nor a multiple of 12 is
                    // checked. For example, "123456789012\n12" skips the full first line and
                    // matches on "12", so it stays as typed. Typing a 13th digit into
                    // "123456789012" gives one 13-character line, which does not match, so the
                    // text becomes "123456789012\n1".
                    if(string.length() == 0 || string.length() % 12 == 0)
                        continue;
                    if(string.length() <= 12)
                        matched = true;
                    break;
                }
                if(!matched){
                    // lastLength is set before setText because setText fires this callback again.
                    // The nested call then sees no growth and only records the length instead of
                    // regrouping a second time.
                    lastLength = formattedText.length();
                    setFormattedText(formattedText);
                    return;
                }
                lastLength = s.length();
            } else if (!isInsert) {
                lastLength = s.length();
            }
        }

        /**
         * The whole text is replaced and the cursor is moved to the end, even when the edit was
         * made in the middle of the text.
         */
        private void setFormattedText(final StringBuffer stringBuffer) {
            editText.setText(stringBuffer.toString());
            editText.setSelection(stringBuffer.length());
        }

    }

    /**
     * Filled by validateInputs and sent back on confirm; replaced by the starting intent's lists
     * when it carries extras.
     */
    private ArrayList<String> phaseACodes = new ArrayList<>();
    private ArrayList<String> phaseBCodes = new ArrayList<>();
    private ArrayList<String> phaseCCodes = new ArrayList<>();

    /**
     * Returns false if any field's digit count is not a multiple of 12: 24 digits give two codes,
     * while 13 digits fail. An empty field passes with an empty list. The check runs before any
     * list is filled, so on failure all three lists stay empty.
     */
    private boolean validateInputs(){
        phaseACodes.clear();
        phaseBCodes.clear();
        phaseCCodes.clear();
        StringBuffer stringBuffer1 = new StringBuffer();
        StringBuffer stringBuffer2 = new StringBuffer();
        StringBuffer stringBuffer3 = new StringBuffer();

        for (int i = 0; i < editTextA.getText().toString().length(); i++) {
            char c = editTextA.getText().toString().charAt(i);
            if(Character.isDigit(c)){
                stringBuffer1.append(c);
            }
        }
        for (int i = 0; i < editTextB.getText().toString().length(); i++) {
            char c = editTextB.getText().toString().charAt(i);
            if(Character.isDigit(c)){
                stringBuffer2.append(c);
            }
        }
        for (int i = 0; i < editTextC.getText().toString().length(); i++) {
            char c = editTextC.getText().toString().charAt(i);
            if(Character.isDigit(c)){
                stringBuffer3.append(c);
            }
        }
        String strA = stringBuffer1.toString();
        String strB = stringBuffer2.toString();
        String strC = stringBuffer3.toString();
        if(strA.length() % 12 != 0 || strB.length() % 12 != 0 || strC.length() % 12 != 0)
            return false;
        for (int i = 0; i < strA.length() / 12; i++) {
            phaseACodes.add(strA.substring(i * 12,i * 12 + 12));
        }
        for (int i = 0; i < strB.length() / 12; i++) {
            phaseBCodes.add(strB.substring(i * 12,i * 12 + 12));
        }
        for (int i = 0; i < strC.length() / 12; i++) {
            phaseCCodes.add(strC.substring(i * 12,i * 12 + 12));
        }


        return true;
    }

    /**
     * Must run after setContentView, since it looks the views up in that layout.
     */
    private void initViews(){
        confirm = findViewTyped(R.id.confirm);
        editTextA = findViewTyped(R.id.phase_a_meter);
        editTextB = findViewTyped(R.id.phase_b_meter);
        editTextC = findViewTyped(R.id.phase_c_meter);


        editTextA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextA.setCursorVisible(true);

            }
        });
        editTextB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextB.setCursorVisible(true);

            }
        });
        editTextC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editTextC.setCursorVisible(true);

            }
        });

        // Each field needs its own watcher because the watcher keeps per-field length state.
        textWatcherA = new DigitGroupWatcher(editTextA);
        editTextA.addTextChangedListener(textWatcherA);

        editTextB.addTextChangedListener(textWatcherB = new DigitGroupWatcher(editTextB));
        editTextC.addTextChangedListener(textWatcherC = new DigitGroupWatcher(editTextC));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A result is set only when all three fields validate; otherwise an error dialog is
               // shown and the screen stays open.
               if(validateInputs()){
                   Intent data = new Intent();
                   data.putStringArrayListExtra("a",phaseACodes);
                   data.putStringArrayListExtra("b",phaseBCodes);
                   data.putStringArrayListExtra("c",phaseCCodes);
                   MeterPhaseConfActivity.this.setResult(4,data);
                   MeterPhaseConfActivity.this.finish();
               }else {
                   showErrorDialog(MeterPhaseConfActivity.this,R.string.toast_check_serial_codes);
               }
            }
        });
        // get bundle
        Bundle bundle = getIntent().getExtras();
        // setText on the joined codes fires each watcher, which breaks text longer than 12
        // characters into 12-digit lines.
        if (bundle != null &&!bundle.isEmpty()){

            phaseACodes = bundle.getStringArrayList("a");
            phaseBCodes = bundle.getStringArrayList("b");
            phaseCCodes = bundle.getStringArrayList("c");

            editTextA.setText( joinItems(phaseACodes));
            editTextB.setText( joinItems(phaseBCodes));
            editTextC.setText( joinItems(phaseCCodes));
        }
    }

    /**
     * Concatenates the items in order with no separator; an empty list gives an empty string.
     */
    private String joinItems(ArrayList<String> list) {
        String s = "";

        for (int i = 0; i < list.size(); i++) {
            s += list.get(i);
        }
        return s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_phase_conf);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.title_meter_phase_configure);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow finishes without calling setResult.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.status_bar_color);
        initViews();
    }
}
