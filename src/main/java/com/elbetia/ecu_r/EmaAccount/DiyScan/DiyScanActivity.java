/*
 * Reads an ECU id from a camera scan and lets the user carry it to the user-info submission
 * screen. A decoded text is accepted only when it has 12 characters, matches the numeric pattern,
 * is among the stored ECU ids, and queryRecords returns a record for it with "display". An
 * accepted id is shown and enables the submit button, which stores the id in ComApplication and
 * opens DiyUserSubmitActivity. A rejected id shows a dialog that cannot be cancelled. Pressing OK
 * disables submit and calls reScan after 1500 ms.
 */
package com.elbetia.ecu_r.EmaAccount.DiyScan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.AutoScannerView;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.DiyUserInfo.DiyUserSubmitActivity;
import com.elbetia.ecu_r.R;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DiyScanActivity extends BaseCaptureActivity {

  private AutoScannerView scannerView;
  private TextView titleView;
  private Button submitButton;
  private EcuIdStore ecuQueryService;
  /**
   * Created when the activity is constructed and used only to delay restartRunnable.
   */
  private Handler handler=new Handler();

  /**
   * Catches and prints any exception from reScan so the delayed task cannot crash the activity.
   */
  Runnable restartRunnable = new Runnable() {

    @Override
    public void run() {
      try {
        reScan();
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("exception...");
      }
    }
  };

  private SurfaceView previewView;
  /**
   * Stays empty until a scan is accepted, and submit stays disabled until then.
   */
  private String ecuId = "";
  private TextView ecuIdView;

  public DiyScanActivity() {
    // The instance is not kept.
    new Handler();
  }

  private void initViews() {
    previewView = findViewById(R.id.cameraPreview);
    scannerView = findViewById(R.id.scanner_view);
    ecuIdView = findViewById(R.id.ecuid_text);
    submitButton = findViewById(R.id.submit_button);
    // hasEcuId and dealDecode depend on this store, so initViews must run before any decode is
    // handled.
    ecuQueryService = new EcuIdStore(this);

    // Resets the shared user-info map to empty each time this screen is set up.
    ComApplication.setUserInfoMap(new HashMap<String, String>());

    submitButton.setEnabled(false);
    submitButton.setBackground(getResources().getDrawable(R.drawable.round_corner_blue_gray));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hands over the last accepted id, because submit is enabled only after an accepted scan.
        ComApplication.setEcuId(ecuId);
        Intent intent =new Intent();
        intent.setClass(DiyScanActivity.this,DiyUserSubmitActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        DiyScanActivity.this.startActivity(intent);
      }
    });
  }

  /**
   * Checks the "ecu_id" entry of each stored row in turn. An empty store always gives false.
   */
  private boolean hasEcuId(String ecuId) {
    List<Map<String, Object>> idList = ecuQueryService.getEcuIds();
    for (Map<String, Object> eachMap : idList) {
      if (eachMap.get("ecu_id").equals(ecuId)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void dealDecode(Result result, Bitmap barcode, float scaleFactor) {
    // Beeps and vibrates for every decode, before the text is checked.
    playBeepSoundAndVibrate(false, true);
    // The checks short-circuit in order. An 11-character text such as "12345678901" is rejected at
    // the length test, without reading the store.
    if (result.getText().length() != 12 ||
        !isNumeric(result.getText()) ||
        !hasEcuId(result.getText())) {
      AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
      alertDialogBuilder.setMessage(R.string.to_ecu_ques);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          submitButton.setEnabled(false);
          submitButton.setBackground(getResources().getDrawable(R.drawable.round_corner_blue_gray));
          // Waits 1500 ms after OK, then restarts scanning through restartRunnable.
          handler.postDelayed(restartRunnable,1500);

        }
      });
      alertDialogBuilder.create().show();
    } else {

      // A second check: the id must also return at least one record for "display", or the same
      // rejection dialog is shown.
      if (ecuQueryService.queryRecords(result.getText(), "display").size() > 0) {
        ecuId = result.getText();
        ecuIdView.setText("ECU id: " + ecuId);
        submitButton.setEnabled(true);
        submitButton.setBackground(getResources().getDrawable(R.drawable.round_corner_blue));
      } else {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setMessage(R.string.to_ecu_ques);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            submitButton.setEnabled(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.round_corner_blue_gray));
            handler.postDelayed(restartRunnable,1500);

          }
        });
        alertDialogBuilder.create().show();
      }
    }
  }
@Override
  public SurfaceView getSurfaceView() {
    // Falls back to a view lookup when called before initViews has set previewView.
    if(previewView == null){
      return findViewById(R.id.cameraPreview);
    }
    return previewView;
  }

  public boolean isNumeric(String str) {
    // The pattern allows an optional leading + or - followed by digits, so with the length check a
    // value like "+12345678901" also passes.
    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
    return pattern.matcher(str).matches();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_blank);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);

    // The title text view is looked up by the androidx.core title id inside the inflated layout.
    titleView = (TextView) findViewById(androidx.core.R.id.title);
    titleView.setText(R.string.diy_title1);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Must run after setContentView, because initViews looks up views in this layout.
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Hands the scanner overlay the base class's cameraManager and the scanning note each time the
    // screen resumes.
    scannerView.setup(cameraManager, getResources().getString(R.string.scanning_notes));
  }

}
