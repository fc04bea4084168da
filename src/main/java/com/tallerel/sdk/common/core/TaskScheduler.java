package com.tallerel.sdk.common.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, where the SDK's views live.
 */
public class TaskScheduler {

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
