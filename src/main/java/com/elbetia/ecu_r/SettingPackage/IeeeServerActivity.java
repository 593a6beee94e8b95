/*
 * Reads and updates the IEEE server address (domain, IP, port) through EcuClient. initViews ends
 * by calling requestServerConfig, which sends command "15" on a worker thread, and the handler
 * fills the three fields from the reply. On submit, the input is validated and encodeIpAddress, as
 * a side effect, builds hexIp from the dotted address and turns port into four hex digits. Then
 * command "16" is sent with domain, hexIp, port and the fixed port2, port3 and extra values. The
 * worker threads and the handler share responseList, and the submit path shares the input fields
 * with encodeIpAddress.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.InputValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class IeeeServerActivity extends BaseActivity {
	private EditText domainEdit;
	private EditText ipEdit;
	private EditText portEdit;
	private Button submitButton;
	private List<Map<String, String>> responseList;
	private String domain;
	private String ip;
	private String hexIp;
	/**
	 * Holds the typed decimal text until encodeIpAddress replaces it with a four-digit hex string.
	 */
	private String port;
	private String port2;
	private String port3;
	private String extra;

	public IeeeServerActivity() {
		responseList = new ArrayList<Map<String, String>>();
		domain = "";
		ip = "";
		hexIp = "";
		port = "";
		// port2, port3 and extra are set only here and are sent unchanged with every update.
		port2 = "0000";
		port3 = "0000";
		extra = "0";
	}

	private Handler responseHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				// No message 1 is sent; it would only close the loading dialog.
				case 1: {
					dismissLoading();
					break;
				}
				// Both the initial read and the update post message 0. A "15" reply fills the
				// fields, while any other command, the "16" update included, is reported by its
				// result field.
				case 0: {
					dismissLoading();
					if (!(responseList == null || responseList.isEmpty())) {
						if (!"-1".equals(responseList.get(0).get("result"))) {

							if ("15".equals(responseList.get(0).get("command"))) {
								domainEdit.setText(responseList.get(0).get("domain"));
								ipEdit.setText(responseList.get(0).get("ip"));
								portEdit.setText(responseList.get(0).get("port1"));
							} else {
								if ("0".equals(responseList.get(0).get("result"))) {
									showShortToast(getResources().getString(R.string.string_change_success));
								} else {
									showShortToast(getResources().getString(R.string.string_change_fail));
								}
							}
						} else {
							showShortToast(getResources().getString(R.string.alert_message_timeout));
						}
					} else {
						showShortToast(getResources().getString(R.string.alert_message_nodata));
					}
					break;
				}
			}

		}

	};

	/**
	 * Prepends zeros until the string reaches the given length, and longer strings come back
	 * unchanged: "a" with length 2 gives "0a", and "1f90" with length 4 stays "1f90".
	 */
	private String padLeft(String value, int length) {
		while (value.length() < length) {
			value = new StringBuffer().append("0").append(value).toString();
		}
		return value;
	}

	private void requestServerConfig() {
		showLoading(IeeeServerActivity.this);
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				EcuClient client = new EcuClient();

				// The read sends only the command code, and every address argument is empty.
				responseList = client.queryServer("15", "", "", "", "", "", "");
				message.what = 0;
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	private void initViews() {
		domainEdit = findViewTyped(R.id.et_domain);
		ipEdit = findViewTyped(R.id.et_ip);
		portEdit = findViewTyped(R.id.et_port);
		submitButton = findViewTyped(R.id.btn_submit);

		domainEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				domainEdit.setCursorVisible(true);
			}
		});

		ipEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ipEdit.setCursorVisible(true);
			}
		});

		portEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				portEdit.setCursorVisible(true);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hexIp must be cleared because encodeIpAddress appends to it; without this, a
				// second submit would send both addresses joined together.
				hexIp = "";
				domain = "";
				port = "";
				domain = domainEdit.getText().toString();
				ip = ipEdit.getText().toString();
				port = portEdit.getText().toString();
				// Only up to five digits are parsed, so text beyond int range counts as an invalid port
				// instead of throwing.
				int portInt = port.matches("\\d{1,5}") ? Integer.parseInt(port) : -1;

				// Short-circuit order means encodeIpAddress runs only once the three fields are
				// non-empty and the domain matches. portInt is taken before that call, while port
				// still holds decimal text: for "8080" portInt is 8080, and port then becomes
				// "1f90".
				if (!domain.isEmpty() && !ip.isEmpty() && !port.isEmpty() && matchesPattern(domain, InputValidator.urlRegex) && encodeIpAddress(ip)
						&& (portInt >= 0 && portInt < 65536)) {
					showLoading(IeeeServerActivity.this);
					new Thread(new Runnable() {
						Message message = new Message();

						@Override
						public void run() {
							EcuClient client = new EcuClient();
							responseList = client.queryServer("16", domain, hexIp, port, port2, port3, extra);
							message.what = 0;
							responseHandler.sendMessage(message);
						}
					}).start();

				} else {
					// Problems are reported in this order, so only the first one is shown, and an
					// empty ip is reported before an empty domain. encodeIpAddress is called again
					// here and appends to hexIp, which the next submit clears.
					if (ip.isEmpty()) {
						showErrorDialog(IeeeServerActivity.this, R.string.alert_message_ipaddress);
					} else if (domain.isEmpty()) {
						showErrorDialog(IeeeServerActivity.this, R.string.alert_message_domain);
					} else if (!encodeIpAddress(ip)) {
						showErrorDialog(IeeeServerActivity.this, R.string.alert_message_ip);
					} else if (port.isEmpty()) {
						showErrorDialog(IeeeServerActivity.this, R.string.alert_message_port);
					} else if (!matchesPattern(domain, InputValidator.urlRegex)) {
						showErrorDialog(IeeeServerActivity.this, R.string.alert_message_domain);
					} else {
						showErrorDialog(IeeeServerActivity.this, R.string.alert_message_port_invalid);
					}
				}

			}
		});

		requestServerConfig();
	}

	// Appends the dotted IP as hex to hexIp and turns the port into four hex digits
	private boolean encodeIpAddress(String ipAddress) {
		boolean result = true;
		String tempString = "";
		// split drops trailing empty strings, so "1.2.3." gives three parts and fails the count
		// check, while "1..2.3" keeps an empty octet that the regex below rejects.
		String[] ipOctets = ipAddress.split("\\.");
		if (ipOctets.length == 4) {
			for (String octet : ipOctets) {
				// Up to three digits are parsed, so 256 to 999 reach the range check, and anything
				// longer becomes -1.
				int decimal = octet.matches("\\d{1,3}") ? Integer.parseInt(octet) : -1;
				// Returns early on a bad octet and leaves the earlier octets in hexIp. An empty or
				// non-numeric octet counts as -1, so it is a bad one too.
				if (decimal > 255 || decimal < 0)
					return false;
				// Each octet becomes two hex digits, e.g. 10 gives "a" and then "0a", so a full
				// address adds eight characters to hexIp.
				tempString = Integer.toHexString(decimal);
				tempString = padLeft(tempString, 2);
				hexIp += tempString;
			}
			// The port is converted only when the IP is valid and the port has at most five digits,
			// and always from the typed text, so a second call on the error path gives the same hex
			// instead of encoding it again.
			if (port.matches("\\d{1,5}")) {
				port = Integer.toHexString(Integer.parseInt(portEdit.getText().toString()));
				port = padLeft(port, 4);
			}
		} else {
			return false;
		}
		return result;
	}

	private boolean matchesPattern(String text, String pattern) {
		// The pattern is compiled on every call and must match the whole text, not just a part of
		// it.
		if (Pattern.compile(pattern).matcher(text).matches())
			return true;
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ieee_server);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		TextView mTitle = findViewById(R.id.title);
		mTitle.setText(R.string.title_ieee_server);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		applyStatusBarColor(R.color.color_setting);

		initViews();
	}
}
