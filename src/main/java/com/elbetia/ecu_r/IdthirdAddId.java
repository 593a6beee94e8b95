/*
 * Collects one third-party device entry (uid, factory code, type, Modbus address and baud-rate
 * index) and returns it to the caller as one comma-joined string. The two spinners hold StringPair
 * items whose first value is the code that is sent and whose second is the label shown. The OK
 * button checks the three text fields and the address range before building the result and
 * finishing. When a check fails, the form stays open with an error dialog.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elbetia.ecu_r.BasePackage.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加第三方设备ID: form for one device, returned to IDThird with result code 2 and the extra
 * "back" = "uid,factory,type,address,rate".
 */
public class IdthirdAddId extends BaseActivity {
    private EditText uidEdit;
    private EditText typeEdit;
    private EditText addressEdit;
    private Spinner factorySpinner;
    private Spinner rateSpinner;
    private Button okButton;

    private void initViews() {
        uidEdit = findViewById(R.id.edittext_addid);
        typeEdit = findViewById(R.id.edittext_addtype);
        addressEdit = findViewById(R.id.edittext_address);
        factorySpinner = findViewById(R.id.spinner_addfactory);
        rateSpinner = findViewById(R.id.spinner_addrate);
        okButton = findViewById(R.id.btn_addok);

        // The five factory codes DeviceDetailDialog knows, shown by their labels.
        List<StringPair> factoryItems = new ArrayList<>();
        factoryItems.add(new StringPair("HW001", getString(R.string.str_factory_HW)));
        factoryItems.add(new StringPair("SA001", getString(R.string.str_factory_SA)));
        factoryItems.add(new StringPair("SG001", getString(R.string.str_factory_SG)));
        factoryItems.add(new StringPair("KS001", getString(R.string.str_factory_KS)));
        factoryItems.add(new StringPair("JF001", getString(R.string.str_factory_JF)));
        ArrayAdapter<StringPair> factoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, factoryItems);
        factoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        factorySpinner.setAdapter(factoryAdapter);

        // rate is the 1-based index into the baud table of DeviceDetailDialog.
        String[] baudRates = {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "56000", "57600", "115200", "128000", "256000"};
        List<StringPair> rateItems = new ArrayList<>();
        for (int i = 0; i < baudRates.length; i++) {
            // Example: 9600 is the fourth entry, so its code is "4"; 115200 gives "10".
            rateItems.add(new StringPair(String.valueOf(i + 1), baudRates[i]));
        }
        ArrayAdapter<StringPair> rateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, rateItems);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        rateSpinner.setAdapter(rateAdapter);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input of only spaces counts as empty.
                String uid = uidEdit.getText().toString().trim();
                String type = typeEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                if (uid.isEmpty() || type.isEmpty() || address.isEmpty()) {
                    showErrorDialog(IdthirdAddId.this, R.string.ctl_field_empty);
                    return;
                }
                int addr;
                try {
                    // Non-numeric text becomes -1 so the single range check below rejects it
                    // together with out-of-range numbers.
                    addr = Integer.parseInt(address);
                } catch (NumberFormatException e) {
                    addr = -1;
                }
                // Accepts 1 to 247 inclusive; for example 0 or 248 shows the range error.
                if (addr < 1 || addr > 247) {
                    showErrorDialog(IdthirdAddId.this, R.string.modbus_address_range);
                    return;
                }
                // Uses the parsed addr, so "007" is sent as 7. Example: uid 123, factory HW001,
                // type A1, address 5 and 9600 baud give "123,HW001,A1,5,4".
                String back = uid + "," + ((StringPair) factorySpinner.getSelectedItem()).getFirst() + "," + type
                        + "," + addr + "," + ((StringPair) rateSpinner.getSelectedItem()).getFirst();
                Intent intent = new Intent();
                intent.putExtra("back", back);
                // setResult comes before finish so the caller receives the extra with this result.
                setResult(2, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idthird_add_id);
        initToolbar(R.string.AddIPC);
        initViews();
    }
}
