package com.lordavia.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 空的统计服务
 */

public class SimpleAnalyticsService implements IAnalyticsService {
    /**
     * Fallback installed by LordaviaAnalyticsService when the Firebase service can't be created;
     * every method ignores its input.
     */
    public SimpleAnalyticsService(Context context) {
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void setUserProperty(String key, String value) {

    }

    @Override
    public void logEvent(String eventName, Bundle params) {

    }

    @Override
    public void viewScreen(Activity activity, String screenName) {

    }
}
