/*
 * Shows one inverter's readings in a dialog, taken from a key-to-value map handed in at
 * construction. onCreate sets the layout and then calls populateFields, which reads that map once.
 * ecu_model, together with inverter_type or machine_code, decides which of four panels becomes
 * visible and which rows and titles inside it appear. Each value is turned into text with toString
 * and given a unit suffix. A value that later changes in the map is not shown until a new dialog
 * is created.
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class DeviceInfoDialog extends Dialog {
    /**
     * Read only from populateFields. Every key that the chosen branch reads must be present,
     * because a missing key makes toString throw a NullPointerException.
     */
    private Map<String, Object> info;

    public DeviceInfoDialog(Context context, int theme, Map<String,Object> info){
        super(context, theme);
        this.info = info;
    }

    /**
     * Looks up every view first and then fills only those of the branch that ecu_model selects. It
     * relies on onCreate having set the content view already, because findViewById finds nothing
     * before that. An ecu_model other than "01" or "02" changes no view.
     */
    private void populateFields(){
        View sharedPanel3800 = findViewById(R.id.sharedPanel3800);
        View sharedPanelQs1500 = findViewById(R.id.sharedPanelQs1500);
        View sharedPanelYC600 = findViewById(R.id.sharedPanelYC600);
        View sharedPanelZigbee = findViewById(R.id.sharedPanelZigbee);
        TextView idText = findViewById(R.id.idText);
        TextView p1Text = findViewById(R.id.p1Text);
        TextView p2Text = findViewById(R.id.p2Text);
        TextView freqText = findViewById(R.id.freqText);
        TextView voltText = findViewById(R.id.voltText);
        TextView tempText = findViewById(R.id.tempText);
        TextView QsidText = findViewById(R.id.QsidText);
        TextView Qsp1Text = findViewById(R.id.Qsp1Text);
        TextView Qsp2Text = findViewById(R.id.Qsp2Text);
        TextView Qsp3Text = findViewById(R.id.Qsp3Text);
        TextView Qsp4Text = findViewById(R.id.Qsp4Text);
        TextView QsfreqText = findViewById(R.id.QsfreqText);
        TextView QsvoltText = findViewById(R.id.QsvoltText);
        TextView QstempText = findViewById(R.id.QstempText);
        TextView yc600idText = findViewById(R.id.yc600idText);
        TextView yc600pText = findViewById(R.id.yc600pText);
        TextView yc600freqText = findViewById(R.id.yc600freqText);
        TextView yc600voltText = findViewById(R.id.yc600voltText);
        TextView yc600tempText = findViewById(R.id.yc600tempText);
        TextView zigbeeUidText = findViewById(R.id.zigbeeUidText);
        TextView zigbeeVt1Text = findViewById(R.id.zigbeeVt1Text);
        TextView zigbeeVt2Text = findViewById(R.id.zigbeeVt2Text);
        TextView zigbeeCt1Text = findViewById(R.id.zigbeeCt1Text);
        TextView zigbeeCt2Text = findViewById(R.id.zigbeeCt2Text);
        TextView zigbeeCtText = findViewById(R.id.zigbeeCtText);
        TextView zigbeeP1Text = findViewById(R.id.zigbeeP1Text);
        TextView zigbeeP2Text = findViewById(R.id.zigbeeP2Text);
        TextView zigbeeRssiText = findViewById(R.id.zigbeeRssiText);
        LinearLayout p1Area = findViewById(R.id.p1Area);
        LinearLayout p2Area = findViewById(R.id.p2Area);
        LinearLayout vp1Area = findViewById(R.id.vp1Area);
        LinearLayout vp2Area = findViewById(R.id.vp2Area);
        LinearLayout p3Area = findViewById(R.id.p3Area);
        LinearLayout p4Area = findViewById(R.id.p4Area);
        TextView zigbeeTempText = findViewById(R.id.zigbeeTempText);
        View zigbeeTempLine = findViewById(R.id.zigbeeTempLine);
        TextView vp1TitleText = findViewById(R.id.vp1TitleText);
        TextView p1TitleText = findViewById(R.id.p1TitleText);
        // For ecu_model "01", inverter_type picks a panel: "01" shows two power channels, "02" or
        // "03" shows four, and "00" shows one. Any other type changes no view, so the panels keep
        // the visibility the layout gives them.
        if(info.get("ecu_model").toString().equals("01")){
            if(info.get("inverter_type").toString().equals("01")){
                sharedPanel3800.setVisibility(View.VISIBLE);
                sharedPanelQs1500.setVisibility(View.GONE);
                sharedPanelYC600.setVisibility(View.GONE);
                sharedPanelZigbee.setVisibility(View.GONE);
                idText.setText(info.get("inverter_id").toString());
                p1Text.setText(info.get("power_1").toString()+" W");
                p2Text.setText(info.get("power_2").toString()+" W");
                freqText.setText(info.get("grid_frequency").toString()+" Hz");
                voltText.setText(info.get("grid_voltage").toString()+" V");
                tempText.setText(info.get("temperature").toString()+" "+"℃");
            } else if(info.get("inverter_type").toString().equals("02") ||  info.get("inverter_type").toString().equals("03")){
                sharedPanel3800.setVisibility(View.GONE);
                sharedPanelQs1500.setVisibility(View.VISIBLE);
                sharedPanelYC600.setVisibility(View.GONE);
                sharedPanelZigbee.setVisibility(View.GONE);
                QsidText.setText(info.get("inverter_id").toString());
                Qsp1Text.setText(info.get("power_1").toString()+" W");
                Qsp2Text.setText(info.get("power_2").toString()+" W");
                Qsp3Text.setText(info.get("power_3").toString()+" W");
                Qsp4Text.setText(info.get("power_4").toString()+" W");
                QsfreqText.setText(info.get("grid_frequency").toString()+" Hz");
                QsvoltText.setText(info.get("grid_voltage").toString()+" V");
                QstempText.setText(info.get("temperature").toString()+" "+"℃");
            } else if(info.get("inverter_type").toString().equals("00")){
                sharedPanel3800.setVisibility(View.GONE);
                sharedPanelQs1500.setVisibility(View.GONE);
                sharedPanelYC600.setVisibility(View.VISIBLE);
                sharedPanelZigbee.setVisibility(View.GONE);
                yc600idText.setText(info.get("inverter_id").toString());
                yc600pText.setText(info.get("power_1").toString()+" W");
                yc600freqText.setText(info.get("grid_frequency").toString()+" Hz");
                yc600voltText.setText(info.get("grid_voltage").toString()+" V");
                yc600tempText.setText(info.get("temperature").toString()+" "+"℃");
            }
        }
        // For ecu_model "02", machine_code picks between a placeholder panel ("FF") and the Zigbee
        // panel (any other code), which has per-code row layouts.
        if(info.get("ecu_model").toString().equals("02")){
            String machineCodeStr = info.get("machine_code").toString();
            // A code of "00" is resolved from the first three characters of inverter_id: "611"
            // becomes "02" and "601" becomes "01". Any other prefix keeps "00", which reaches the
            // Zigbee panel but matches none of the row-layout branches below. inverter_id needs at
            // least three characters here, otherwise substring throws.
            if(machineCodeStr.equals("00")){
                if(info.get("inverter_id").toString().substring(0,3).equals("611")){
                    machineCodeStr = "02";
                } else if(info.get("inverter_id").toString().substring(0,3).equals("601")){
                    machineCodeStr = "01";
                }
            }
            // For "FF", only the id comes from the map; every reading is shown as a dash with its
            // unit, so no reading keys are needed.
            if(machineCodeStr.equals("FF")){
                sharedPanel3800.setVisibility(View.GONE);
                sharedPanelQs1500.setVisibility(View.GONE);
                sharedPanelYC600.setVisibility(View.VISIBLE);
                sharedPanelZigbee.setVisibility(View.GONE);
                yc600idText.setText(info.get("inverter_id").toString());
                yc600pText.setText("- W");
                yc600freqText.setText("- Hz");
                yc600voltText.setText("- V");
                yc600tempText.setText("- "+"℃");
            } else {
                // Every non-"FF" code fills the same fields, including PV voltages, currents and
                // temperature_rs, before the code-specific branches below choose which rows stay
                // visible.
                sharedPanel3800.setVisibility(View.GONE);
                sharedPanelQs1500.setVisibility(View.GONE);
                sharedPanelYC600.setVisibility(View.GONE);
                sharedPanelZigbee.setVisibility(View.VISIBLE);
                zigbeeUidText.setText(info.get("inverter_id").toString());
                zigbeeVt1Text.setText(info.get("pv1_voltage").toString()+" V");
                zigbeeVt2Text.setText(info.get("pv2_voltage").toString()+" V");
                zigbeeCt1Text.setText(info.get("pv1_electricity").toString()+" A");
                zigbeeCt2Text.setText(info.get("pv2_electricity").toString()+" A");
                zigbeeCtText.setText(info.get("pv_output_electricity").toString()+" A");
                zigbeeP1Text.setText(info.get("power_1").toString()+" W");
                zigbeeP2Text.setText(info.get("power_2").toString()+" W");
                zigbeeTempText.setText(info.get("temperature_rs").toString()+" "+"℃");
                // "02" shows only p1Area and "01" shows only p3Area; both keep the temperature
                // line and hide p2Area and p4Area. vp1Area and vp2Area change only in the "03"
                // branch, so in the other branches they keep the layout's visibility.
                if(machineCodeStr.equals("02")){
                    p1Area.setVisibility(View.VISIBLE);
                    p2Area.setVisibility(View.GONE);
                    p3Area.setVisibility(View.GONE);
                    zigbeeTempLine.setVisibility(View.VISIBLE);
                    p4Area.setVisibility(View.GONE);
                } else if(machineCodeStr.equals("01")){
                    p1Area.setVisibility(View.GONE);
                    p2Area.setVisibility(View.GONE);
                    p3Area.setVisibility(View.VISIBLE);
                    zigbeeTempLine.setVisibility(View.VISIBLE);
                    p4Area.setVisibility(View.GONE);
                } else if(machineCodeStr.equals("03")){
                    // "03" shows p3Area and p4Area, hides the temperature line and both vp areas,
                    // and renames the p1 and vp1 titles to the p2 and pv2 strings.
                    p1Area.setVisibility(View.GONE);
                    p2Area.setVisibility(View.GONE);
                    p3Area.setVisibility(View.VISIBLE);
                    zigbeeTempLine.setVisibility(View.GONE);
                    p4Area.setVisibility(View.VISIBLE);
                    vp1Area.setVisibility(View.GONE);
                    vp2Area.setVisibility(View.GONE);
                    p1TitleText.setText(R.string.p2);
                    vp1TitleText.setText(R.string.pv2);
                }
                // The exact string "0" goes straight to signal_0. Any other value is parsed as an
                // int, so text that is not numeric throws NumberFormatException.
                if(!info.get("rssi").toString().equals("0")){
                    int valueStrength = Integer.valueOf(info.get("rssi").toString()) ;
                    // This branch can still be reached by text such as "00", which is not equal to
                    // "0" but parses to 0.
                    if(valueStrength==0){
                        zigbeeRssiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_0, 0,  0, 0);
                    } else if(valueStrength<=100+76){
                        zigbeeRssiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_1, 0,  0, 0);
                    } else if(valueStrength<=100+92){
                        zigbeeRssiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_2, 0,  0, 0);
                    } else if(valueStrength<=100+108){
                        zigbeeRssiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_3, 0,  0, 0);
                    } else if(valueStrength>100+108){
                        zigbeeRssiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_4, 0,  0, 0);
                    }
                } else {
                    zigbeeRssiText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.signal_0, 0,  0, 0);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_device);
        populateFields();
    }
}
