/*
 * Keeps one process-wide instance that tracks registered activities and lazily opens the greenDAO
 * session on account.db. getInstance must be called with a Context before the other methods, and
 * only the first call's application context is kept. finishAllActivities finishes every activity
 * that was added and not yet removed, then empties the list.
 */
package com.elbetia.ecu_r.manager;

import android.app.Activity;
import android.content.Context;

import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.DaoMaster;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide stack of open activities and the account database session.
 */
public class AppStack {

    // 账户数据库 (info.db 属于 InfoDatabaseHelper)
    private static final String DB_NAME = "account.db";

    private static AppStack instance;

    private Context context;
    private DaoSession daoSession;
    private List<Activity> activities = new ArrayList<Activity>();

    private AppStack(Context context) {
        // The application context is kept so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppStack getInstance(Context context) {
        if (instance == null) {
            instance = new AppStack(context);
        }
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            // Built once and then handed to every later caller.
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivities() {
        // Iterates a copy so that changes to the list made during the finish() calls cannot break
        // the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
