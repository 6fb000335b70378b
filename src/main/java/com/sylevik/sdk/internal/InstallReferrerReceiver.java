/*
 * Takes the store's install-referrer broadcast and writes its referrer extra into the private
 * preferences file that Utils reads back. A broadcast without that extra changes nothing.
 */
package com.sylevik.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Saves the referrer of the store's com.android.vending.INSTALL_REFERRER intent for
 * Utils.getCSIReferrer.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Utils.referrerPrefs(context).edit().putString(Utils.CSI_REFERRER_KEY, referrer).apply();
        }
    }
}
