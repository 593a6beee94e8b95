/*
 * Dialog that shows a third-party device described by a map of strings, looking up its maker,
 * model and type by "modelCode" in a built-in table. onCreate sets the layout and calls populate.
 * populate first rebuilds the table through loadModels. It then fills the views from the first
 * matching table entry and from the device's serial number, Modbus address and baud rate index.
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoDialog2 extends Dialog {
	/**
	 * Device fields read here are "modelCode", "deviceSN", "deviceModbusAddr" and
	 * "deviceBaudRate".
	 */
	private Map<String, String> device;
	/**
	 * Each entry has the keys "company", "model", "type", "modelCode" and "typeCode"; "type" must
	 * be the name of a string resource field.
	 */
	private List<Map<String,String>> deviceModels = new ArrayList<Map<String,String>>();
	
	public DeviceInfoDialog2(Context context, int theme,
			Map<String, String> entry) {
		super(context, theme);
		this.device = entry;
	}
	
	/**
	 * Appends ten fixed entries in order. Entries are added to the existing list, and the lookup
	 * in populate stops at the first match, so an earlier entry wins over any later one with the
	 * same modelCode.
	 */
	private void loadModels() {
		Map<String,String> deviceModel;
		
		// SMA
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "SMA");
		deviceModel.put("model", "SMA SOLID-Q 50 / PRO 60");
		deviceModel.put("type", "modbus_third_array_inverter");
		deviceModel.put("modelCode", "sma001");
		deviceModel.put("typeCode", "03005");
		this.deviceModels.add(deviceModel);
		
		// fjlead
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "fjlead(福建力得)");
		deviceModel.put("model", "LD-B10-10FP");
		deviceModel.put("type", "modbus_third_temperature_controller");
		deviceModel.put("modelCode", "fjlead001");
		deviceModel.put("typeCode", "03014");
		this.deviceModels.add(deviceModel);
		
		// SIEMENS
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "SIEMENS");
		deviceModel.put("model", "P35/P36");
		deviceModel.put("type", "modbus_third_electricity_meter");
		deviceModel.put("modelCode", "siemens001");
		deviceModel.put("typeCode", "03001");
		this.deviceModels.add(deviceModel);
		
		// 邯郸市耕农智慧农业有限公司
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "邯郸市耕农智慧农业有限公司");
		deviceModel.put("model", "SRYQ-3");
		deviceModel.put("type", "modbus_third_environmental_detector");
		deviceModel.put("modelCode", "gnzhny001");
		deviceModel.put("typeCode", "03007");
		this.deviceModels.add(deviceModel);
		
		// 东莞绿光新能源科技有限公司
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "东莞绿光新能源科技有限公司");
		deviceModel.put("model", "TWS-4B");
		deviceModel.put("type", "modbus_third_environmental_detector");
		deviceModel.put("modelCode", "dglgxny001");
		deviceModel.put("typeCode", "03007");
		this.deviceModels.add(deviceModel);
		
		// 华为
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "华为");
		// Several model names separated by newlines share one modelCode, so a match shows them as
		// separate lines in the model view.
		deviceModel.put("model", "SUN2000-70KTL-C1\nSUN2000-65KTL\nSUN2000-60KTL\nSUN2000-59KTL-IN-C1\nSUN2000-55KTL\nSUN2000-48KTL\nSUN2000-62.5KTL-JP\nSUN2000-55.5KTL-JP\nSUN2000-50KTL-JP\nSUN2000-65KTL-C1");
		deviceModel.put("type", "modbus_third_array_inverter");
		deviceModel.put("modelCode", "huawei001");
		deviceModel.put("typeCode", "03005");
		this.deviceModels.add(deviceModel);
		
		// 华为
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "华为");
		deviceModel.put("model", "SUN2000-100KTL-M0\nSUN2000-100KTL-M1\nSUN2000-100KTL\nSUN2000-110KTL-M0\nSUN2000-125KTL-M0");
		deviceModel.put("type", "modbus_third_array_inverter");
		deviceModel.put("modelCode", "huawei002");
		deviceModel.put("typeCode", "03005");
		this.deviceModels.add(deviceModel);
		
		// 安科瑞
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "安科瑞");
		deviceModel.put("model", "PZ系列可编程智能电测表\n三相功率、三相电能部分\n（P3/P4、E3/E4)");
		deviceModel.put("type", "modbus_third_electricity_meter");
		deviceModel.put("modelCode", "acrel001");
		deviceModel.put("typeCode", "03001");
		this.deviceModels.add(deviceModel);
		
		// SMA
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "SMA");
		deviceModel.put("model", "Eeversol-TLC15K/17K/20K\nZeverlution Pro 30K/33K/40K-MV");
		deviceModel.put("type", "modbus_third_array_inverter");
		deviceModel.put("modelCode", "sma002");
		deviceModel.put("typeCode", "03005");
		this.deviceModels.add(deviceModel);
		
		// 华为
		deviceModel = new HashMap<String,String>();
		deviceModel.put("company", "华为");
		deviceModel.put("model", "SUN2000-60KTL-M0");
		deviceModel.put("type", "modbus_third_array_inverter");
		deviceModel.put("modelCode", "huawei003");
		deviceModel.put("typeCode", "03005");
		this.deviceModels.add(deviceModel);
	}
	
	private void populate() {
		this.loadModels();
		String [] str_baudRate = {"1200","2400","4800","9600","14400","19200","38400","56000","57600","115200","128000","256000"};
		
		TextView companyText = (TextView) this.findViewById(R.id.te_3_1);
		TextView modelText = (TextView) this.findViewById(R.id.te_3_2);
		TextView typeText = (TextView) this.findViewById(R.id.pd_6_3);
		TextView serialText = (TextView) this.findViewById(R.id.te_3_4);
		TextView addressText = (TextView) this.findViewById(R.id.pd_2_3);
		TextView baudRateText = (TextView) this.findViewById(R.id.pd_4_3);
		
		// Linear search by modelCode; if nothing matches, the company, model and type views keep
		// their layout text. The device map must contain "modelCode", since equals is called on
		// its value.
		for (Map<String, String> deviceModel: this.deviceModels) {
			if (device.get("modelCode").equals(deviceModel.get("modelCode"))) {
				companyText.setText(deviceModel.get("company"));
				modelText.setText(deviceModel.get("model"));
				try {
					// the "type" value names a string resource
					Field typeField = R.string.class.getDeclaredField(deviceModel.get("type"));
					typeText.setText(typeField.getInt(R.string.class));
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				break;
			}
		}

		serialText.setText(device.get("deviceSN"));
		addressText.setText(device.get("deviceModbusAddr"));
		
		// Same 1-based table as the detail dialog: "1" shows "1200" and "12" shows "256000".
		// Values outside 1 to 12 leave the view unchanged, and non-numeric text throws
		// NumberFormatException.
		int i_baudRate = Integer.valueOf(device.get("deviceBaudRate"));
		if (i_baudRate<13&&i_baudRate>0) {
			baudRateText.setText(str_baudRate[i_baudRate-1]);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_device_info2);
		this.populate();
	}

}
