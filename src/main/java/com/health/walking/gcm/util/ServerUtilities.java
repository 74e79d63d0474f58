package com.health.walking.gcm.util;

import android.content.Context;

import com.elrotec.android.util.AsyncHttpPost;

import java.io.IOException;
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
        AsyncHttpPost.post(CommonUtilities.SERVER_URL + CommonUtilities.REGISTER_URL, params);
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
        AsyncHttpPost.post(CommonUtilities.SERVER_URL + CommonUtilities.UNREGISTER_URL, params);
        CommonUtilities.displayMessage(context, "GCM unregistered on server: " + regId);
    }
}
