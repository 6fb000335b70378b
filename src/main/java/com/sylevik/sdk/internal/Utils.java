/*
 * Gives the SDK wall-clock time and the install referrer. The referrer lives in one private
 * preferences file that InstallReferrerReceiver writes and getCSIReferrer reads, both through
 * referrerPrefs under CSI_REFERRER_KEY.
 */
package com.sylevik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    // Where InstallReferrerReceiver keeps the referrer of the store's install-referrer intent.
    private static final String REFERRER_PREFS = "sylevik_install_referrer";
    static final String CSI_REFERRER_KEY = "csi_referrer";

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return the referrer that came by the store's install-referrer intent, or null if none came
     */
    public static String getCSIReferrer(Context context) {
        // This is also null when a broadcast came without a referrer extra.
        return referrerPrefs(context).getString(CSI_REFERRER_KEY, null);
    }

    static SharedPreferences referrerPrefs(Context context) {
        return context.getSharedPreferences(REFERRER_PREFS, Context.MODE_PRIVATE);
    }
}
