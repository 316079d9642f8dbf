/*
 * Starts AsyncTask instances so that they run concurrently on every API level; the one-argument
 * form forwards a null parameter array.
 */
package com.lordavia.photoscanner.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils {

    public static <P, T extends AsyncTask<P, ?, ?>> void execute(final T asyncTask) {
        execute(asyncTask, null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(final T asyncTask, final P... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 使用线程池并发执行
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }
}
