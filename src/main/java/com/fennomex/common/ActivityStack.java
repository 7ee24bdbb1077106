/*
 * Keeps a static list of registered activities so they can all be finished at once, and switches a
 * context's resources to a given locale.
 */
package com.fennomex.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description 维护应用程序中Activity生命周期 在跳出应用程序的时候finish所有的activity
 */
public class ActivityStack {
    /**
     * Shared across the process; addActivity allows duplicates and removeActivity drops only the
     * first match.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    /**
     * 将所有的Activity结束生命周期
     */
    public static void finishAll() {
        if (activities == null || activities.size() == 0)
            return;
        // Each activity is removed before finish is called, so the loop ends once the list is
        // empty.
        while (activities.size() > 0) {
            Activity a = activities.remove(0);
            a.finish();
        }
    }

    /**
     * 添加activity到集合中
     */
    public static void addActivity(Activity act) {
        activities.add(act);
    }

    /**
     * 更改自定义语言包 到系统语言包
     */
    public static void changeLocale(Context ctx, Locale locale) {
        // The configuration object from the resources is changed in place and then pushed back
        // with the current display metrics.
        Configuration config = ctx.getResources().getConfiguration();
        config.locale = locale;
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        ctx.getResources().updateConfiguration(config, dm);
        ctx.getResources().flushLayoutCache();
    }

    public static void removeActivity(Activity act) {
        activities.remove(act);
    }
}
