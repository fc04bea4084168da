/*
 * Fetches one type of red points for the signed-in user through HttpHelper and hands the parsed
 * list to a listener. The request runs on HttpHelper's background thread. Parsing happens inside
 * the callback HttpHelper posts to the main thread, so the listener gets a complete list or null,
 * never a partial one.
 */
package com.tallerel.sdk.request;

import com.tallerel.sdk.common.entity.RedPointInfo;
import com.tallerel.sdk.common.user.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the float window's red points.
 */
public class FloatReporter {

    public interface RedPointListener {
        /**
         * On the main thread; null when the request failed.
         */
        void onRedPointsLoaded(List<RedPointInfo> redPointInfoList);
    }

    /**
     * Set once at construction; every request's answer goes to this one listener.
     */
    private final RedPointListener listener;

    public FloatReporter(RedPointListener listener) {
        this.listener = listener;
    }

    public void request(String type) {
        // The user id is read when the request starts, 0 when signed out; type goes into the query
        // as given, without encoding.
        HttpHelper.get(HttpHelper.getBaseUrl() + "/redpoints?type=" + type
                + "&userId=" + UserManager.getUserId(), body -> listener.onRedPointsLoaded(parse(body)));
    }

    /**
     * The answer is an array of {"moduleId", "state", "version"} objects.
     */
    private static List<RedPointInfo> parse(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            // Decoded as UTF-8; a body that is not a JSON array throws JSONException and yields
            // null, the same as a failed request.
            JSONArray array = new JSONArray(new String(body, StandardCharsets.UTF_8));
            List<RedPointInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing key or a non-numeric moduleId or state drops the whole answer to null,
                // not just that item; an answer of [] gives an empty list, not null.
                list.add(new RedPointInfo(item.getInt("moduleId"), item.getInt("state"),
                        item.getString("version")));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
