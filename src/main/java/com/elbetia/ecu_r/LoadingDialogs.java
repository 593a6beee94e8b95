/*
 * Creates and shows a loading dialog with a message, and offers null-safe helpers to hide or show
 * a dialog again. showLoadingDialog builds a new Dialog on every call and returns it. Callers keep
 * that reference and pass it to dismissDialog or showDialog.
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialogs {
    /**
     * Holds the dialog from the latest showLoadingDialog call, and each call replaces it.
     */
    private static Dialog progressDialog;
	public static Dialog showLoadingDialog(Context activity,String mess){
		View loadingDialogView=LayoutInflater.from(activity).inflate(R.layout.mbll_show_loading_dialog, null);
		LinearLayout layout = (LinearLayout)loadingDialogView.findViewById(R.id.loading_dialog_view);
		TextView text = (TextView)loadingDialogView.findViewById(R.id.show_loading_dialog_message);
		text.setText(mess);
        progressDialog = new Dialog(activity, R.style.progress_dialog);
		// The back key cancels the dialog, but touches outside it do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //*** dialog window 部分 ***
        Window window = progressDialog.getWindow();
        // Height & Width
        final WindowManager.LayoutParams lop = window.getAttributes();
        // The window is full width, high enough for the message, and centered on screen.
        lop.width = LayoutParams.MATCH_PARENT;
        lop.height = LayoutParams.WRAP_CONTENT;
        //layout
        window.setGravity(Gravity.CENTER);
        //Attribute change
        window.setAttributes(lop);
        // 表示・非表示アニメーション
        window.setWindowAnimations(R.style.dialog_animation);
		progressDialog.show();
		return progressDialog;
	}
	/**
	 * Does nothing for null or for a dialog that is already hidden; showDialog mirrors this for
	 * showing.
	 */
	public static void dismissDialog(Dialog mDialog) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	public static void showDialog(Dialog mDialog) {
		if (mDialog != null) {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
}
