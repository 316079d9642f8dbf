/*
 * Defines the analytics calls callers use: named events with parameters, user identity and
 * properties, and screen views.
 */
package com.lordavia.analytics;

import android.app.Activity;
import android.os.Bundle;

/**
 * 统计服务接口
 */

public interface IAnalyticsService {
    void logEvent(String eventName, Bundle params);

    void setUserId(String userId);

    void setUserProperty(String key, String value);

    void viewScreen(Activity activity, String screenName);
}
