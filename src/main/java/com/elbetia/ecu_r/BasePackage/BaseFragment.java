/*
 * Base for fragments that inflate the layout from getLayoutId, pass the root view to bindViews for
 * view lookups, and offer loading-dialog and toast helpers like those in the activity base.
 * getContext falls back to ComApplication.getInstance() when no activity is attached.
 */
package com.elbetia.ecu_r.BasePackage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elbetia.ecu_r.ComApplication;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach(Activity) and used as the toast's context; it is null before the fragment is
     * attached.
     */
    public Activity activity;
    private View rootView;
    /**
     * Static, like the activity's slot but a separate field, so a fragment toast cancels only
     * earlier fragment toasts and never an activity toast.
     */
    private static Toast toast;
    private LoadingDialog mProgressDialog;

    protected abstract @LayoutRes
    int getLayoutId();
    protected abstract void bindViews(View view);
    @Override
    public Context getContext() {
        // Returns the host activity while attached and the application instance otherwise, so
        // callers may get a context that is not an activity.
        Activity activity = getActivity();
        return activity != null ? activity : ComApplication.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. bindViews runs before the view is returned, so subclasses can look up children
        // there.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The toast slot is static, so this may cancel a toast that another fragment showed.
        if (toast != null) {
            toast.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void dismissLoading() {
        if (mProgressDialog == null) {
            return;
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showLoading(Activity activity) {
        // Created with the first activity passed in and reused afterwards; a call while the dialog
        // is showing does nothing.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(activity);
        }

        if (mProgressDialog.isShowing()) return;

        mProgressDialog.show();
    }

    public void showToast(String mText){
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, mText, Toast.LENGTH_SHORT);
        toast.show();
    }
}
