/*
 * Draws a scan overlay on top of the camera preview: a translucent mask around a centred square,
 * green corner marks on the square, and a tip line below it. setup stores the camera manager and
 * tip, then invalidates so that onDraw runs again. Until setup is called, the square is sized from
 * the view alone.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Scan frame over the camera preview: dims the outside, draws the frame's corners and the tip below it.
 */
public class AutoScannerView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private String tipText = "";

    public AutoScannerView(Context context) {
        this(context, null);
    }

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is an ARGB int: black with alpha 0x60 (96 of 255), so the preview stays
        // visible through the mask.
        maskPaint.setColor(0x60000000);
        cornerPaint.setColor(Color.GREEN);
        cornerPaint.setStrokeWidth(8);
        textPaint.setColor(Color.WHITE);
        // 14 sp is converted to pixels with scaledDensity, so the tip follows the user's font
        // scale; at a scaledDensity of 2 the size is 28 px.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setup(CameraManager cameraManager, String tip) {
        this.cameraManager = cameraManager;
        this.tipText = tip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // the camera's framing square, centred in this view and no larger than 5/8 of it, so that it and the tip
        // show when the view covers only part of the screen
        int side = Math.min(width, height) * 5 / 8;
        if (cameraManager != null) {
            // For example, a 1080x1920 view gives 1080*5/8 = 675; if the camera's framing rect is
            // 600 wide, the side becomes 600.
            side = Math.min(side, cameraManager.getFramingRect().width());
        }
        // With side 600 in a 1080x1920 view: left = (1080-600)/2 = 240, top = (1920-600)/2 = 660,
        // right = 840, bottom = 1260.
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        // dim outside the frame
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        // The side bands only span from frame.top to frame.bottom, so no area is darkened twice
        // where they would meet the full-width top and bottom bands.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        // corners
        int len = frame.width() / 8;
        canvas.drawLine(frame.left, frame.top, frame.left + len, frame.top, cornerPaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + len, cornerPaint);
        canvas.drawLine(frame.right, frame.top, frame.right - len, frame.top, cornerPaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + len, cornerPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + len, frame.bottom, cornerPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - len, cornerPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - len, frame.bottom, cornerPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - len, cornerPaint);
        // tip
        canvas.drawText(tipText, width / 2f, frame.bottom + textPaint.getTextSize() * 2, textPaint);
    }
}
