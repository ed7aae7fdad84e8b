// Stand-in for the Factorics analytics and push SDK, which no registry serves. Written from this
// app's calls: it keeps the settings it is given and writes each tracked event to the log.
package com.mstv.factorics;

import android.content.Context;
import android.util.Log;

import com.mstv.factorics.gcm.GcmListener;

import org.json.JSONObject;

public final class Factorics {

    private static final String TAG = "Factorics";

    private static boolean initialised;
    private static boolean campaignNotifications;
    private static GcmListener gcmListener;

    private Factorics() {
    }

    public static void init(Context context) {
        initialised = true;
        Log.i(TAG, "init");
    }

    /**
     * No push service can be reached from here: the listener is kept and never called.
     */
    public static void enablePushWithSenderId(Context context, String senderId, int iconResId, GcmListener listener) {
        gcmListener = listener;
        Log.i(TAG, "push enabled for sender " + senderId);
    }

    public static void enableCampaignNotifications(Context context) {
        campaignNotifications = true;
    }

    public static void disableCampaignNotifications(Context context) {
        campaignNotifications = false;
    }

    public static void trackEvent(Context context, String event, JSONObject properties) {
        Log.i(TAG, "event " + event + " " + properties + (initialised ? "" : " (not initialised)"));
    }
}
