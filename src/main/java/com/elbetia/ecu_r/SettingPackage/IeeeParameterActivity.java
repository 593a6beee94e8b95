/*
 * Reads and writes the IEEE parameter fields (lfdi, sfdi, pin) through EcuClient. At start,
 * initViews calls requestParameters, which sends command "01" on a worker thread and posts message
 * 0. The submit button checks the PIN, sends command "02" with it and posts message 1. Both worker
 * threads store the reply in the shared responseList field, and responseHandler reads its first
 * map on the main thread to fill the fields or show a toast.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IeeeParameterActivity extends BaseActivity {
	private EditText lfdiEdit;
	private EditText sfdiEdit;
	private EditText pinEdit;
	private Button submitButton;
	private String pinValue;
	private List<Map<String, String>> responseList;

	public IeeeParameterActivity() {
		pinValue = "000000";
		responseList = new ArrayList<Map<String, String>>();
	}

	private Handler responseHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// msg.what tells which request finished: 0 for the initial read, 1 for a submit.
			switch (msg.what) {
				// After a submit, an empty list counts as a failed change and a result of "-1" as
				// a timeout. Only a "02" reply with result "0" counts as success, and a reply with
				// any other command is reported as a failure.
				case 1: {
					dismissLoading();
					if (!(responseList == null || responseList.isEmpty())) {
						if (!"-1".equals(responseList.get(0).get("result"))) {
							if ("02".equals(responseList.get(0).get("command"))) {
								if ("0".equals(responseList.get(0).get("result"))) {
									showShortToast(getResources().getString(R.string.string_change_success));
								} else {
									showShortToast(getResources().getString(R.string.string_change_fail));
								}

							} else {
								showShortToast(getResources().getString(R.string.string_change_fail));
							}
						} else {
							showShortToast(getResources().getString(R.string.alert_message_timeout));
						}
					} else {
						showShortToast(getResources().getString(R.string.string_change_fail));
					}
					break;
				}
				// After the initial read, an empty list shows the no-data message. A "01" reply
				// fills the three fields from the lfdi, sfdi and pin keys, a "02" reply is
				// reported as in case 1, and any other command leaves the screen unchanged.
				case 0: {
					dismissLoading();
					if (!(responseList == null || responseList.isEmpty())) {
						if (!"-1".equals(responseList.get(0).get("result"))) {

							if ("01".equals(responseList.get(0).get("command"))) {
								lfdiEdit.setText(responseList.get(0).get("lfdi"));
								sfdiEdit.setText(responseList.get(0).get("sfdi"));
								pinEdit.setText(responseList.get(0).get("pin"));
							} else if ("02".equals(responseList.get(0).get("command"))) {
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

	private void requestParameters() {
		showLoading(IeeeParameterActivity.this);
		new Thread(new Runnable() {
			// Each Runnable builds its own Message, because a Message already handed to the
			// handler must not be sent again.
			Message message = new Message();

			@Override
			public void run() {
				EcuClient client = new EcuClient();

				// The query runs on this worker thread. Its result reaches the main thread only
				// through responseList and the message, since the views may only be touched there.
				responseList = client.queryParameters("01", pinValue);
				message.what = 0;
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	private void initViews() {
		lfdiEdit = findViewTyped(R.id.et_lfdi);
		sfdiEdit = findViewTyped(R.id.et_sfdi);
		pinEdit = findViewTyped(R.id.et_pin);
		submitButton = findViewTyped(R.id.btn_submit);

		pinEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pinEdit.setCursorVisible(true);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed PIN is stored in pinValue, which the worker thread reads when it sends
				// command "02".
				pinValue = pinEdit.getText().toString();
				if (isValidPin(pinValue)) {
					showLoading(IeeeParameterActivity.this);
					new Thread(new Runnable() {
						Message message = new Message();

						@Override
						public void run() {
							EcuClient client = new EcuClient();

							responseList = client.queryParameters("02", pinValue);
							message.what = 1;
							responseHandler.sendMessage(message);
						}
					}).start();

				} else {
					// An invalid PIN only shows a dialog; no request is sent and no loading
					// indicator appears.
					showErrorDialog(IeeeParameterActivity.this, R.string.alert_message_invalid_pin);
				}

			}
		});

		// The initial read starts only after every view is found, because the handler writes into
		// the edit fields.
		requestParameters();
	}

	// Six-character PIN checked by the sum of its digit values
	private boolean isValidPin(String pin) {
		boolean result = false;
		if (pin.length() == 6) {
			int sum = 0;
			for (int i = 0; i < 6; i++) {
				// Each character adds its code minus '0', so digits add 0 to 9 and any other
				// character adds its own offset, e.g. 'A' adds 17.
				sum += pin.charAt(i) - '0';
			}

			// The sum must be a nonzero multiple of 10, e.g. "123400" sums to 10 and passes,
			// "000000" sums to 0 and fails.
			if (sum != 0 && sum % 10 == 0) {
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ieee_parameter);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		TextView mTitle = findViewById(R.id.title);
		mTitle.setText(R.string.title_ieee_parameter);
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
