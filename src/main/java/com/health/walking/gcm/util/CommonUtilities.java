package com.health.walking.gcm.util;

import android.content.Context;

import com.elrotec.android.util.LogUtil;

/**
 * Constants and helpers shared by the GCM code.
 */
public final class CommonUtilities {

    /**
     * Base URL of the push server.
     */
    public static final String SERVER_URL = "http://app.walking.example";

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.elrotec.android.bell365hybrid.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key names for message extras. Renaming a constant is harmless, but changing a string value
     * breaks matching with whatever sets or reads that extra.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_LINK_URL = "linkUrl";
    public static final String EXTRA_LINK_TYPE = "linkType";
    public static final String EXTRA_IMAGE_URL = "imgUrl";
    public static final String EXTRA_BIG_IMAGE_URL = "bigImgUrl";
    public static final String EXTRA_PUSH_ID = "pushId";
    public static final String EXTRA_REPLY_PUSH_TYPE = "gcm_type";
    public static final String EXTRA_REPLY_CONTENTS_ID = "contentId";


    public static final String APP_PATH = "PEDOMETER";

    /**
     * SERVER_URL has no trailing slash and these paths start with one, so joining them as plain
     * strings gives exactly one slash.
     */
    public static final String REGISTER_URL = "/gcm/gcm_auto.asp";
    public static final String UNREGISTER_URL = "/gcm/gcm_auto_unregister.asp";

    public static final String TAG = "[CommonUtilities]";

    /**
     * Logs a message.
     *
     * @param context application's context.
     * @param message message to be logged.
     */
    public static void displayMessage(Context context, String message) {
        // Concatenating with an empty string makes a null message log as the text "null" instead
        // of passing null on.
        LogUtil.d(""+message);
    }

}
