/*
 * Small centered loading box. The constructor inflates dialog_loading, and onCreate puts it in a
 * transparent window of 100 by 100 dp with its own animation style. Back cancels the dialog, but
 * taps outside it do not.
 */
package com.elbetia.ecu_r.BasePackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.elbetia.ecu_r.R;

public class LoadingDialog extends Dialog {
    private Activity activity;
    private LinearLayout contentView;
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogTheme);
        // The context must be an Activity; any other context fails this cast.
        this.activity = (Activity) context;
        contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_loading, null, false);

        // A window feature must be requested before any content is set, and onCreate sets the
        // content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Rounds to the nearest pixel, e.g. 33 dp at density 1.5 gives 49.5 + 0.5 = 50.
     */
    public int dpToPx(@NonNull Context context,  float dp){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale*dp + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setContentView(contentView);
        w.setGravity(Gravity.CENTER);
        int height = dpToPx(getContext(),100);
        int width = dpToPx(getContext(),100);
        w.setLayout(width, height);
        w.setWindowAnimations(R.style.LoadingDialogAnim);

    }
}
