/*
 * Converts dp to pixels and reads the screen size from the application context's display metrics,
 * so ContextHolder.init must come first.
 */
package com.tallerel.sdk.common.utils;

import android.util.DisplayMetrics;

import com.tallerel.sdk.common.core.ContextHolder;

public class DisplayUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 is
        // 17.5, plus 0.5 is 18.0, cast to 18.
        return (int) (dp * metrics().density + 0.5F);
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = metrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private static DisplayMetrics metrics() {
        return ContextHolder.getContext().getResources().getDisplayMetrics();
    }
}
