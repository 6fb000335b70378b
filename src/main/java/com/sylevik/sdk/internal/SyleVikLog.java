/*
 * Wraps android.util.Log with one fixed tag. getLogger makes a new instance on every call, and
 * messages go out at debug or error level only.
 */
package com.sylevik.sdk.internal;

import android.util.Log;

public class SyleVikLog {

    private final String tag;

    private SyleVikLog(String tag) {
        this.tag = tag;
    }

    public static SyleVikLog getLogger(String tag) {
        return new SyleVikLog(tag);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
