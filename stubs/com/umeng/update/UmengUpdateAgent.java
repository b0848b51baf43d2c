/*
 * Stand-in for Umeng's update SDK, written from this app's calls: it logs the check and finds
 * no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.i(TAG, "update only on Wi-Fi: " + onlyWifi);
    }

    /**
     * This always logs no update, where Umeng's agent queries its server.
     */
    public static void update(Context context) {
        Log.i(TAG, "update check for " + context.getPackageName() + ": no update");
    }
}
