/*
 * Dialog that shows one device's details from a map with the keys "uid", "factory", "type",
 * "address" and "rate", filling text views once onCreate has set its layout. Each key must be
 * present, since every value is read with toString().
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

public class DeviceDetailDialog extends Dialog {
	private Map<String,Object> details;

	public DeviceDetailDialog(Context context, int theme,
			Map<String, Object> entry) {
		super(context, theme);
		details = entry;
	}
	
	/**
	 * The factory code has its spaces removed and is compared ignoring case, so "hw 001" matches
	 * "HW001"; a code that matches nothing leaves the factory view unchanged.
	 */
	private void populate() {
		String [] str_baudRate = {"1200","2400","4800","9600","14400","19200","38400","56000","57600","115200","128000","256000"};
		
		TextView uidText = (TextView) this.findViewById(R.id.pd_3_3);
		TextView factoryText = (TextView) this.findViewById(R.id.pd_1_3);
		TextView typeText = (TextView) this.findViewById(R.id.pd_6_3);
		TextView addressText = (TextView) this.findViewById(R.id.pd_2_3);
		TextView baudRateText = (TextView)this.findViewById(R.id.pd_4_3);
		
		String str_factory1 = details.get("factory").toString();
		System.out.println("str_factory1="+str_factory1);
		String str_factory2 = details.get("factory").toString().replace(" ","");
		System.out.println("str_factory2="+str_factory2);
		
		uidText.setText(details.get("uid").toString());

		if (str_factory2.equalsIgnoreCase("HW001")) {
			factoryText.setText(R.string.str_factory_HW);
		} else if (str_factory2.equalsIgnoreCase("SA001")) {
			factoryText.setText(R.string.str_factory_SA);
		} else if (str_factory2.equalsIgnoreCase("SG001")) {
			factoryText.setText(R.string.str_factory_SG);
		} else if (str_factory2.equalsIgnoreCase("KS001")) {
			factoryText.setText(R.string.str_factory_KS);
		} else if (str_factory2.equalsIgnoreCase("JF001")) {
			factoryText.setText(R.string.str_factory_JF);
		}

		typeText.setText(details.get("type").toString());
		addressText.setText(details.get("address").toString());
		// rate is a 1-based index into the baud rate table
		int i_baudRate = Integer.valueOf(details.get("rate").toString()).intValue();
		// Only 1 to 12 select an entry, so rate "4" shows "9600"; any other number leaves the view
		// unchanged, and non-numeric text throws NumberFormatException.
		if (i_baudRate<13&&i_baudRate>0) {
			baudRateText.setText(str_baudRate[i_baudRate-1]);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before populate, since populate finds its views in it.
		this.setContentView(R.layout.dialog_device_detail);
		this.populate();
	}

}
