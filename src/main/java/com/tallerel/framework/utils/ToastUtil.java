/*
 * Shows a short toast through the application context, so ContextHolder.init must run before any
 * call.
 */
package com.tallerel.framework.utils;

import android.widget.Toast;

import com.tallerel.sdk.common.core.ContextHolder;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
