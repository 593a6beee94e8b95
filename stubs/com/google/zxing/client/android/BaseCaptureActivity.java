// Stand-in for the zxing capture library's BaseCaptureActivity: instead of the camera it decodes a picture file
// (intent extra "scan_image", else system property "scan.image") with zxing core and hands the Result to dealDecode.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseCaptureActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGE = "scan_image";
    public CameraManager cameraManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean resumed;

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        reScan();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /** Looks at the picture again and reports a code found in it. */
    public void reScan() {
        String path = getIntent().getStringExtra(EXTRA_IMAGE);
        if (path == null) path = System.getProperty("scan.image");
        // With no picture path nothing is scanned and dealDecode never runs, unlike the library,
        // which keeps decoding camera frames.
        if (path == null) return;
        final String file = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = null;
                try {
                    InputStream in = new FileInputStream(file);
                    picture = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap bitmap = picture;
                Result result = null;
                if (bitmap != null) {
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    try {
                        result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
                    } catch (Exception e) {
                        // A picture without a readable code gives no callback and no further
                        // attempt until reScan is called again.
                        result = null;
                    }
                }
                final Result found = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed && found != null) {
                            dealDecode(found, bitmap, 1f);
                        }
                    }
                });
            }
        }).start();
    }

    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            try {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
            } catch (SecurityException e) {
                // the app does not ask for the VIBRATE permission
            }
        }
    }
}
