package com.tallerel.sdk.common.core;

import android.content.Context;

/**
 * Keeps the application context for the SDK. The game calls init before it creates FloatWindow.
 */
public class ContextHolder {

    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
