// Stand-in for the zxing capture library's CameraManager: only gives the on-screen framing rectangle of the scan area.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class CameraManager {
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** A centred square, 5/8 of the screen's shorter side. */
    public Rect getFramingRect() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
        int left = (dm.widthPixels - side) / 2;
        int top = (dm.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
