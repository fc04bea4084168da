package com.tallerel.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.tallerel.sdk.common.core.ContextHolder;

/**
 * Registers the SDK's receivers on the application context. They are not exported: only the
 * game's own process sends these broadcasts.
 */
public class BroadcastUtil {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextHolder.getContext().registerReceiver(receiver, filter,
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * For a receiver whose filter holds several actions.
     */
    public static void registerMultiReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }
}
