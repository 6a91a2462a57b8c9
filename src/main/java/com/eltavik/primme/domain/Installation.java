/*
 * Reads the device's ANDROID_ID secure setting through the caller's context and returns it
 * unchanged, also keeping the context and the value in static fields.
 */
package com.eltavik.primme.domain;

import android.content.Context;
import android.provider.Settings;

public class Installation {
    private static String sID = null;
    private static Context mContext;
    private static String android_id;


    /**
     * Synchronized on the class, so concurrent callers don't interleave their writes to the shared
     * static fields.
     */
    public synchronized static String id(Context context) {
        mContext = context;
        android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    private static String generateId(String android_id) {
        String lastLetters = "";
        lastLetters += android_id.substring(0,4);
        lastLetters += android_id.substring(9,12);
        lastLetters += android_id.substring(5,8);
        return lastLetters;
    }

}
