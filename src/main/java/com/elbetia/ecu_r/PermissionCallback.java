/*
 * Receives the boolean outcome that BaseActivity.requestPermission reports for a request.
 */
package com.elbetia.ecu_r;

public interface PermissionCallback {
    void onPermissionResult(boolean result);
}
