package com.health.walking.gcm.util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the push server about this device's GCM registration, as a form POST to
 * CommonUtilities.SERVER_URL. Blocking: run it off the main thread.
 */
public final class ServerUtilities {

    /**
     * Registers the device: regId, deviceId, market, phoneNum (the caller's encrypted phone
     * number) and appPath. Throws IOException when the server can't be reached or answers other
     * than 200.
     */
    public static void register(Context context, String regId, String deviceId, String market, String encPhoneNum) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("deviceId", deviceId);
        params.put("market", market);
        params.put("phoneNum", encPhoneNum);
        params.put("appPath", CommonUtilities.APP_PATH);
        post(CommonUtilities.SERVER_URL + CommonUtilities.REGISTER_URL, params);
        CommonUtilities.displayMessage(context, "GCM registered on server: " + regId);
    }

    /**
     * Unregisters the device: regId, deviceId, market and appPath.
     */
    public static void unregister(Context context, String regId, String deviceId, String market) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("deviceId", deviceId);
        params.put("market", market);
        params.put("appPath", CommonUtilities.APP_PATH);
        post(CommonUtilities.SERVER_URL + CommonUtilities.UNREGISTER_URL, params);
        CommonUtilities.displayMessage(context, "GCM unregistered on server: " + regId);
    }

    /**
     * POSTs the params as application/x-www-form-urlencoded UTF-8; a null value is sent empty.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(param.getKey()).append('=');
            if (param.getValue() != null) {
                body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        CommonUtilities.displayMessage(null, "Posting to " + endpoint);

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
