package com.tallerel.sdk.request;

import com.tallerel.sdk.common.core.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests to the SDK's server, whose address the game sets with setBaseUrl at start.
 */
public class HttpHelper {

    public interface Callback {
        /**
         * On the main thread, with the body, or null when the request failed.
         */
        void onResult(byte[] body);
    }

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Requests url on a background thread. The callback may be null.
     */
    public static void get(final String url, final Callback callback) {
        new Thread(() -> {
            byte[] body = null;
            try {
                body = read(url);
            } catch (IOException e) {
                // A failed request hands on null.
            }
            final byte[] result = body;
            if (callback != null) {
                TaskScheduler.postDelayed(() -> callback.onResult(result), 0);
            }
        }).start();
    }

    private static byte[] read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
