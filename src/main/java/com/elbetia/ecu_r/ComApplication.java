/*
 * Holds process-wide session state in static fields that any screen can read or change. Registers
 * lifecycle callbacks that add each created activity to AppStack and remove it again when it is
 * destroyed. The String fields start as "" and the map starts empty, while the Long ids stay null
 * until something sets them.
 */
package com.elbetia.ecu_r;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elbetia.ecu_r.manager.AppStack;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the session state screens share (every getter returns "" or an empty
 * map rather than null) and tracks open activities in AppStack.
 */
public class ComApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the Application has
     * been created.
     */
    private static ComApplication instance;

    // 连接的ECU
    private static String ecuId = "";
    private static String ecuVersion = "";
    private static String ecuModel = "";
    private static String gridStandard = "";

    // 账户: 选中的用户、ECU、视图
    private static Long createrId;
    private static String createrPassword = "";
    private static String loginMode = "";
    private static Long currentUserId;
    private static String editMode = "";
    private static Long ecuInfoId;
    private static Long groupviewId;

    // DIY注册表单
    private static Map<String, String> userInfoMap = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before the callbacks are registered, so the callbacks always pass a
        // non-null context to AppStack.getInstance.
        instance = this;
        // Only activities created after this registration are tracked.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every newly created activity goes into AppStack, so AppStack can reach all open
                // screens.
                AppStack.getInstance(instance).addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing the activity on destroy keeps AppStack from holding finished
                // activities.
                AppStack.getInstance(instance).removeActivity(activity);
            }
        });
    }

    public static ComApplication getInstance() {
        return instance;
    }

    public static String getEcuId() {
        return ecuId;
    }

    public static void setEcuId(String id) {
        ecuId = id;
    }

    public static String getEcuVersion() {
        return ecuVersion;
    }

    public static void setEcuVersion(String version) {
        ecuVersion = version;
    }

    public static String getEcuModel() {
        return ecuModel;
    }

    public static void setEcuModel(String model) {
        ecuModel = model;
    }

    public static String getGridStandard() {
        return gridStandard;
    }

    public static void setGridStandard(String standard) {
        gridStandard = standard;
    }

    public static Long getCreaterId() {
        return createrId;
    }

    public static void setCreaterId(Long id) {
        createrId = id;
    }

    public static void setCreaterPassword(String password) {
        createrPassword = password;
    }

    public static String getLoginMode() {
        return loginMode;
    }

    public static void setLoginMode(String mode) {
        loginMode = mode;
    }

    public static Long getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(Long id) {
        currentUserId = id;
    }

    public static String getEditMode() {
        return editMode;
    }

    public static void setEditMode(String mode) {
        editMode = mode;
    }

    public static Long getEcuInfoId() {
        return ecuInfoId;
    }

    public static void setEcuInfoId(Long id) {
        ecuInfoId = id;
    }

    public static Long getGroupviewId() {
        return groupviewId;
    }

    public static void setGroupviewId(Long id) {
        groupviewId = id;
    }

    public static Map<String, String> getUserInfoMap() {
        return userInfoMap;
    }

    public static void setUserInfoMap(Map<String, String> map) {
        userInfoMap = map;
    }
}
