/*
 * Holds one process-wide analytics service, which initialize creates by reflection from a class
 * name; getInstance returns null until initialize has run.
 */
package com.lordavia.analytics;

import android.content.Context;

/**
 * 全局统计服务接口
 */

public class LordaviaAnalyticsService {

    private static IAnalyticsService instance;

    public static IAnalyticsService getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        try {
            // Any failure to find or construct the named class is printed and leaves instance as
            // it was, so the check below installs the no-op SimpleAnalyticsService.
            instance = (IAnalyticsService) Class.forName("com.lordavia.analytics.firebase.FirebaseAnalyticsService").getDeclaredConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (instance == null) {
            instance = new SimpleAnalyticsService(context);
        }
    }
}
