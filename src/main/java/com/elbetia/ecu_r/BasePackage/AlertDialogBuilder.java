/*
 * Wraps a plain Dialog around one inflated layout. Each setter writes into a view of that layout
 * and makes that view visible. create attaches the layout as the dialog's content and returns the
 * dialog, so it belongs after the setters and before show. Every button set through setButton
 * shares one click path: it runs the caller's listener, then dismisses.
 */
package com.elbetia.ecu_r.BasePackage;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elbetia.ecu_r.R;

/**
 * Dialog with the app's own layout: a title and message, an optional view and up to three
 * buttons. A button click runs its listener, if any, and then closes the dialog.
 */
public class AlertDialogBuilder {
    private Dialog dialog;
    private View layout;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout customView;

    public AlertDialogBuilder(Context context) {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert_builder, null);
        titleView = (TextView) layout.findViewById(R.id.title);
        messageView = (TextView) layout.findViewById(R.id.message);
        customView = (FrameLayout) layout.findViewById(R.id.custom);
        dialog = new Dialog(context);
        // The no-title feature has to be requested before content is added, and content is only
        // set in create, so this order holds.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setTitle(int); kept as a separate name for callers.
     */
    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitleSize(int sp) {
        // Using sp means the title scales with the user's font setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setMessage(int).
     */
    public void setMessageRes(int resId) {
        setMessage(resId);
    }

    /**
     * When false, neither the back key nor a touch outside closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setView(View view) {
        // addView appends to the FrameLayout. A second setView stacks the new view over the first
        // instead of replacing it.
        customView.addView(view);
        customView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.positive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(R.id.negative, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(R.id.neutral, text, listener);
    }

    private void setButton(int id, String text, final View.OnClickListener listener) {
        // The button is looked up on each call. Setting the same button again replaces its text
        // and its click listener.
        Button button = (Button) layout.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss runs after the listener, so the listener can still read views inside the
                // dialog.
                dialog.dismiss();
            }
        });
    }

    public Dialog create() {
        // The layout becomes the dialog's content here, not in the constructor, so views added by
        // setView before this call are included.
        dialog.setContentView(layout);
        return dialog;
    }
}
