/*
 * Hosts the float window over a game Activity: it is built once in onCreate after ContextHolder
 * gets this Activity, shown on every resume, and hidden on destroy.
 */
package com.tallerel.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.tallerel.sdk.common.core.ContextHolder;
import com.tallerel.sdk.common.floatwindow.FloatWindow;

/**
 * The example host: a game's Activity with the float window over it.
 */
public class GameActivity extends Activity {

    private FloatWindow floatWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextHolder.init(this);
        floatWindow = new FloatWindow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, the first one included, so show can be called many times on one
        // window.
        floatWindow.show();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, while this Activity is still alive.
        floatWindow.hide();
        super.onDestroy();
    }
}
