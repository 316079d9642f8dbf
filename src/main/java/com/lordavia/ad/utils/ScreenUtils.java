/*
 * Computes screen sizes in pixels and converts density-independent values to pixels; each static
 * method reads the supplied Context independently.
 */
package com.lordavia.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        // From API 17 the real display size is read, which counts the areas taken by system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = null;
            WindowManager windowManager = ((WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE));
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            } else if (context instanceof Activity) {
                display = ((Activity) context).getWindowManager().getDefaultDisplay();
            }
            // Stays 0 when neither the system service nor the Activity yielded a display.
            if (display != null) {
                Point point = new Point();
                display.getRealSize(point);
                screenWidth = point.x;
            }
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(final Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for positive results: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5.
        return (int) (dpValue * scale + 0.5f);
    }

}
