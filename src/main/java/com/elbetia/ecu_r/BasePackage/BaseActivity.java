/*
 * Base screen that other activities extend for shared helpers: a reusable loading dialog, toasts,
 * message dialogs, toolbar and status-bar styling, activity navigation with various intent flags,
 * and a one-permission request flow. The loading dialog is created on the first showLoading call
 * and kept afterwards. runWithLoading shows it, runs work on a new thread and then signals a
 * Handler; the dialog is not dismissed here. A permission result reaches the caller through the
 * stored PermissionCallback, either at once or later from onRequestPermissionsResult under request
 * code 1. Toasts share one static slot, so each new toast cancels the previous one.
 */
package com.elbetia.ecu_r.BasePackage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elbetia.ecu_r.PermissionCallback;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.StringPair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showLoading call creates it, and reused after that; dismissLoading
     * returns early while it is still null.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Holds the callback of the latest requestPermission call; a new request overwrites it, so
     * only the most recent caller is told the result.
     */
    private PermissionCallback permissionCallback;
    /**
     * Static, so one slot is shared by every instance of this class and its subclasses; keeping
     * the last toast lets the next call cancel it instead of queuing behind it.
     */
    private static Toast toast;
    private static String TAG = "MainActivity";

    /**
     * Looks up the platform dimension status_bar_height by name and returns its size in pixels; it
     * is used to give the KitKat filler view the height of the status bar.
     */
    private static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(identifier);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void dismissLoading() {
        if (mProgressDialog == null) {
            return;
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns the view for resId as whatever view type the call site asks for, so callers need no
     * cast; it returns null when the layout has no view with that id.
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E findViewTyped(int resId)
    {
        try
        {
            return (E) findViewById(resId);
        }
        catch (ClassCastException ex)
        {
            Log.e("HLQ_Struggle", "Could not cast View to concrete class." + ex);
            throw ex;
        }
    }

    /**
     * bgColor is a color resource id, not a color value, and it is resolved first. On Lollipop and
     * later the window draws both system bars in that color and lays content out under them. On
     * KitKat the bars are made translucent and a colored view as tall as the status bar is added
     * to the content frame. Earlier versions are left unchanged.
     */
    public void applyStatusBarColor(int bgColor) {
        int color = ContextCompat.getColor(this, bgColor);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
            // The layout flags above let content extend under the bars; fitsSystemWindows on the
            // first content child pads it clear of them again.
            View contentChild = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (contentChild != null) {
                contentChild.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            View contentChild = viewGroup.getChildAt(0);
            if (contentChild != null) {
                contentChild.setFitsSystemWindows(true);
            }
            View view = new View(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
            view.setBackgroundColor(color);
            viewGroup.addView(view);
        }
    }

    /**
     * Sorts the list in place in ascending numeric order of each pair's first element. The
     * comparison is between Long values.
     */
    public void sortItems(List<StringPair> items) {
        Collections.sort(items, new Comparator<StringPair>() {
            public int compare(StringPair obj1, StringPair obj2) {
                return Long.valueOf(obj1.getFirst()).compareTo(Long.valueOf(obj2.getFirst()));
            }
        });
    }

    /**
     * Blocks the calling thread, so on the main thread it freezes the UI for that long. On
     * interruption it prints the trace and restores the interrupt flag so callers up the stack can
     * still see it.
     */
    public void sleepMillis(int sleepMillis) {
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stores callback first. If the permission is already granted, the callback gets true at once;
     * otherwise, on the request branch, the system dialog is shown and the answer comes back
     * through onRequestPermissionsResult.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        permissionCallback = callback;
        Log.d(TAG,"0");
        if(ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"1");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                Log.d(TAG,"2");
                permissionCallback.onPermissionResult(true);
            } else {
                Log.d(TAG,"3");
                // Request code 1 must match the case in onRequestPermissionsResult, or the stored
                // callback is never called.
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission},
                        1);

            }
        } else {
            permissionCallback.onPermissionResult(true);
            Log.d(TAG,"4" + ContextCompat.checkSelfPermission(this, permission));
        }
    }

    /**
     * Handles only code 1. The callback gets true when the first result is granted, and false when
     * it is denied or the result array is empty, as when the request is interrupted. Other codes
     * go to the superclass. A null callback is skipped in both branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && permissionCallback != null) {
                    permissionCallback.onPermissionResult(true);
                } else if (permissionCallback != null) {
                    permissionCallback.onPermissionResult(false);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the dialog on the given activity rather than on this one, shows the string resource
     * errorMsg, and adds an OK button with no listener of its own.
     */
    public void showErrorDialog(Activity activity, int errorMsg) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity);
        alertDialog.setMessageRes(errorMsg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
        Dialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Does the same as showErrorDialog but takes the message text directly.
     */
    public void showErrorMessage(Activity activity, String errorMsg) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity);
        alertDialog.setMessage(errorMsg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
        Dialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * The first call creates the dialog with that call's activity, and later calls reuse it even
     * when they pass a different activity. A call while it is showing does nothing, so the dialog
     * is never shown twice.
     */
    public void showLoading(Activity activity) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(activity);
        }

        if (mProgressDialog.isShowing()) return;

        mProgressDialog.show();
    }

    /**
     * showLoading with a line of text in the loading box.
     */
    public void showLoadingMessage(String message) {
        showLoading(this);
        // show() runs LoadingDialog.onCreate the first time, and that is where the dialog's
        // content view is set, so this lookup has to follow showLoading.
        TextView loadingText = mProgressDialog.findViewById(R.id.id_tv_loading_text);
        loadingText.setText(message);
    }

    /**
     * The layout's toolbar with the title in its title view and an up arrow that closes the screen.
     */
    public void initToolbar(int titleRes) {
        // Needs the layout to contain views with the ids toolbar and title; without them the
        // toolbar or title lookup fails with a NullPointerException. The toolbar's own title is
        // blanked so that only the separate title view shows text.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(titleRes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the loading box, runs work on a worker thread, then sends what to handler.
     */
    public void runWithLoading(final Handler handler, final int what, final Runnable work) {
        // The dialog is shown on the calling thread before the worker starts. work runs off the
        // main thread, so it must not touch views. If work throws, the message is never sent.
        showLoading(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                work.run();
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    /**
     * Toasts the result of an ECU write (null when the ECU did not answer); true when it was set.
     */
    public boolean showSetResult(Boolean result) {
        // A null result gives the communication-error toast and false. Otherwise the success or
        // failure toast is shown and the value is returned, e.g. Boolean.FALSE gives set_fail and
        // false.
        if (result == null) {
            showShortToast(getString(R.string.machine_communication_error));
            return false;
        }
        showShortToast(getString(result ? R.string.set_success : R.string.set_fail));
        return result;
    }

    public void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void openActivityForResult(Class<?> pClass, Bundle pBundle, int requestCode) {
        Intent lIntent = new Intent();
        // Starts with no transition animation and copies the bundle's extras only when a bundle is
        // given; the result comes back to onActivityResult under requestCode.
        lIntent.setClass(BaseActivity.this, pClass).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (pBundle != null) {
            lIntent.putExtras(pBundle);
        }
        startActivityForResult(lIntent,requestCode);
    }

    public void openActivityWithFlag(Class<?> pClass) {
        Intent lIntent = new Intent(BaseActivity.this, pClass).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(lIntent);
    }

    public void openActivityWithBundle(Class<?> pClass, Bundle pBundle) {
        Intent lIntent = new Intent();
        lIntent.setClass(BaseActivity.this, pClass).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (pBundle != null) {
            lIntent.putExtras(pBundle);
        }
        startActivity(lIntent);
    }

    public void openActivityNewTask(Class<?> pClass) {
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so the new
        // screen is left alone and pressing back from it closes the task.
        Intent lIntent = new Intent(this, pClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(lIntent);
    }

    public void openActivityWithExtra(Class<?> pClass, String pExtraTag, int pExtraValue){
        Intent lIntent = new Intent();
        // Uses the same task-clearing flags as openActivityNewTask; the int extra is added only
        // when pExtraTag is non-null.
        lIntent.setClass(BaseActivity.this, pClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (pExtraTag != null){
            lIntent.putExtra(pExtraTag,pExtraValue);
        }
        startActivity(lIntent);
    }

    public void showLongToast(String msg) {
        // Cancels whichever toast was shown last through this class, from any screen, so quick
        // messages replace one another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showShortToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
