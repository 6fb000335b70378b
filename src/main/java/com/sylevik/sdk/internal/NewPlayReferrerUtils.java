/*
 * Queries the Play install referrer service and returns the result as a map of referrer string,
 * source and timestamps. fetchReferrerData calls queryNewPlayReferrerValue, which opens a client
 * connection and blocks the caller on a latch for up to two seconds. The setup callback hands work
 * to a one-task executor. That task either reads the service's referrer details or, on
 * unavailable, unsupported or developer-error codes, falls back to an intent-based referrer. Both
 * paths store into the shared static map, which fetchReferrerData then returns as it stands.
 */
package com.sylevik.sdk.internal;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NewPlayReferrerUtils {

    private static final SyleVikLog logger = SyleVikLog.getLogger(NewPlayReferrerUtils.class.getSimpleName());
    /**
     * Written by the executor thread and read by the caller; each store replaces the whole map,
     * and it stays null until some query stores one.
     */
    private static Map<String, Object> installReferrer;

    /**
     * If the current query stores nothing before the timeout, this returns the map from an earlier
     * call, or null on first use.
     */
    public static Map<String, Object> fetchReferrerData(Context context) {
        queryNewPlayReferrerValue(context);

        return installReferrer;
    }

    /**
     * A new map is built on every call, so a caller still holding an earlier map never sees it
     * change; -1 and null mark values the source could not supply.
     */
    private static void makeInstallReferrerObject(String referrerValue,
                                                     String referrerSource,
                                                     long referrerClickTimestampSeconds,
                                                     long installBeginTimestampSeconds,
                                                     String installVersion,
                                                     long referrerClickTimestampServerSeconds,
                                                     long installBeginTimestampServerSeconds
    ) {

        installReferrer = new HashMap<>();
        installReferrer.put("referrer", referrerValue);
        installReferrer.put("referrer_source", referrerSource);
        installReferrer.put("clickTimestampSeconds", referrerClickTimestampSeconds);
        installReferrer.put("installBeginTimestampSeconds", installBeginTimestampSeconds);
        // Records when the map was built, not when the click or install happened.
        installReferrer.put("current_device_time", Utils.getCurrentTimeMillis());
        installReferrer.put("installVersion", installVersion);
        installReferrer.put("clickTimestampServerSeconds", referrerClickTimestampServerSeconds);
        installReferrer.put("installBeginTimestampServerSeconds", installBeginTimestampServerSeconds);

    }

    public static void queryNewPlayReferrerValue(Context context) {
        // A count of one, released by the executor task after it has handled whichever response
        // code arrived.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // creates a new client
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        // establish a connection to Google play
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                logger.debug("onInstallReferrerSetupFinished: responseCode=" + responseCode);
                // The referrer read runs on a separate worker thread; calling shutdown right after
                // execute lets that thread end once this single task finishes.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    public void run() {
                        // Codes not matched below store nothing but still reach the countdown, so
                        // the waiting caller is released.
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            try {
                                handleReferrerResponse(referrerClient);
                            } catch (Exception e) {
                                logger.error("onInstallReferrerSetupFinished: failed to get referrer value");
                            }
                        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                            logger.debug("onInstallReferrerSetupFinished: SERVICE_UNAVAILABLE");
                            handleNotSupported(context);
                        }  else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                            handleNotSupported(context);
                            logger.debug("onInstallReferrerSetupFinished: FEATURE_NOT_SUPPORTED");
                        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR) {
                            handleNotSupported(context);
                            logger.error("onInstallReferrerSetupFinished: DEVELOPER_ERROR");
                        }
                        // Counting down only after the map is stored means a caller released
                        // within the timeout sees this query's result.
                        countDownLatch.countDown();
                        // The connection is closed only if still ready, after the caller has
                        // already been released.
                        if (referrerClient.isReady()) {
                            referrerClient.endConnection();
                        }
                    }
                });
                executor.shutdown();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // not implemented
            }

            // Any exception from the client calls propagates to the catch in run, leaving the map
            // unchanged.
            private void handleReferrerResponse(InstallReferrerClient referrerClient) throws Exception{
                ReferrerDetails responseDetails = referrerClient.getInstallReferrer();

                String installVersion = null;
                // Defaults kept when the details lack the newer fields, e.g. installVersion stays
                // null and both server timestamps stay -1.
                long referrerClickTimestampServerSeconds = -1L;
                long installBeginTimestampServerSeconds = -1L;

                if (isV2Supported(responseDetails)) {
                    installVersion = responseDetails.getInstallVersion();
                    referrerClickTimestampServerSeconds = responseDetails.getReferrerClickTimestampServerSeconds();
                    installBeginTimestampServerSeconds = responseDetails.getInstallBeginTimestampServerSeconds();
                }

                makeInstallReferrerObject(responseDetails.getInstallReferrer(), "service",
                        responseDetails.getReferrerClickTimestampSeconds(), responseDetails.getInstallBeginTimestampSeconds(),
                        installVersion, referrerClickTimestampServerSeconds,
                        installBeginTimestampServerSeconds);
            }

            // getMethod throws NoSuchMethodException rather than returning null when the method is
            // absent, so the catch is what yields false here.
            private boolean isV2Supported(ReferrerDetails responseDetails) {
                boolean isV2Supported = false;
                try {
                    Method method = responseDetails.getClass().getMethod("getInstallVersion");
                    if (method != null) {
                        isV2Supported = true;
                    }
                } catch (Exception e) {
                    // v2 not supported
                }
                return isV2Supported;
            }

            // When no intent referrer is available, nothing is stored and any earlier map remains.
            private void handleNotSupported(Context context) {
                String csiReferrer = Utils.getCSIReferrer(context);
                if (csiReferrer != null) {
                    makeInstallReferrerObject(csiReferrer, "intent",
                            -1L, -1L,null,
                            -1L, -1L);
                }
            }
        });

        try {
            // The await result is ignored: after two seconds the method returns regardless, and a
            // late task can still store a map that the next call may return.
            countDownLatch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // On interruption the wait ends early and the current map, possibly null or stale, is
            // what fetchReferrerData returns.
            logger.debug("InterruptedException!");
        }
    }
}
