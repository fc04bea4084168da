package com.tallerel.sdk.common.stats;

import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.request.HttpHelper;

public class StatsReporter {

    /**
     * Sends the event with the signed-in user's id to the server, without waiting for an answer.
     */
    public static void report(int event) {
        HttpHelper.get(HttpHelper.getBaseUrl() + "/stats?event=" + event
                + "&userId=" + UserManager.getUserId(), null);
    }
}
