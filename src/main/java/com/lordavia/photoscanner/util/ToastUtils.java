package com.lordavia.photoscanner.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;
    private static Toast backupToast;
    private static Handler handler;
    private static Runnable hideRunnable;

    private static void showToast(Context context, CharSequence showText, int duration) {
        if(context != null) {
            handler.removeCallbacks(hideRunnable);
            // A single shared toast is reused and hidden by the handler after 3s (long) or 1s
            // (short), so rapid calls replace the text instead of queueing.
            long delay = Toast.LENGTH_LONG == duration ? 3000 : 1000;

            if(toast == null) {
                // The application context, so the shared toast keeps no Activity alive.
                toast = Toast.makeText(context.getApplicationContext(), showText, duration);
            } else {
                toast.setText(showText);
                toast.setDuration(duration);
            }

            handler.postDelayed(hideRunnable, delay);
            toast.show();
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        if(context == null)
            throw new NullPointerException("The context is null!");
        // Non-positive durations map to LENGTH_SHORT, which is 0, so LENGTH_LONG is the only other
        // accepted value.
        if(duration <= 0)
            duration = Toast.LENGTH_SHORT;

        showToast(context, context.getResources().getString(resId), duration);
    }

    static {
        // The handler binds to the looper of whichever thread first loads this class. A thread
        // without one gets a looper prepared but never looped.
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if(toast != null) {
                    toast.cancel();
                }
                if(backupToast != null) {
                    backupToast.cancel();
                }
            }
        };
    }
}
