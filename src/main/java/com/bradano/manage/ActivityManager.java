/*
 * Keeps one shared list of open Activity instances so they can all be finished together.
 * Activities register with addActivity and leave with RemoveActivity, and exit empties the list
 * and finishes every recorded activity that is not already finishing. Only getInstance is
 * synchronized; the list itself has no locking.
 */
package com.bradano.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，用于退出应用时全部关闭
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<Activity> activityList = new ArrayList<Activity>();

    private ActivityManager() {
    }

    /**
     * Creates the instance on first call; synchronized so two threads calling first still share
     * one instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 添加Activity，已记录的不重复添加
     */
    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 移除Activity
     */
    public void RemoveActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有记录的Activity
     */
    public void exit() {
        // Looping over a copy keeps the loop independent of any add or remove calls on
        // activityList made while activities finish.
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
