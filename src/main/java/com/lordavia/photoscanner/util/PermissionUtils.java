/*
 * Reports whether the app holds a permission, choosing the check by device API level and the app's
 * own target SDK.
 */
package com.lordavia.photoscanner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {

    public final static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = true;

        // Stays 0 if the package lookup fails, which selects the support-library check below.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Before API 23 the result is always true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (targetSdkVersion >= 23) {
                hasPermission = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                // Apps targeting below 23 go through PermissionChecker, which also consults app
                // ops.
                hasPermission = (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return hasPermission;
    }
}
