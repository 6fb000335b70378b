/*
 * Tests the order in which fetchReferrerData looks for a referrer. It tries the store's
 * install-referrer service first, which also gives the install version and timestamps, then the
 * referrer saved from the install-referrer intent, and gives null if neither exists. Each test
 * sets up only the source it tests.
 */
package com.sylevik.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wb.goog.got.conquest.BuildConfig;
import com.wb.goog.got.conquest.UnityHostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewPlayReferrerUtilsTest {

    private Activity activity;

    @Before
    public void startGame() {
        // The result is kept in a static map that outlives a call; each test starts without one.
        ReflectionHelpers.setStaticField(NewPlayReferrerUtils.class, "installReferrer", null);
        activity = UnityHostExample.startGame();
    }

    @Test
    public void storeServiceGivesTheReferrerWithItsV2Fields() {
        // This is taken before installStore builds the service stub, which fixes its click time in
        // seconds on construction, so the reported click time cannot be earlier.
        long before = System.currentTimeMillis() / 1000;
        UnityHostExample.installStore(activity, "utm_source=a");
        Map<String, Object> data = NewPlayReferrerUtils.fetchReferrerData(activity);
        assertEquals("utm_source=a", data.get("referrer"));
        assertEquals("service", data.get("referrer_source"));
        // The stub reports the app's own versionName, which is the build's version name.
        assertEquals(BuildConfig.VERSION_NAME, data.get("installVersion"));
        assertTrue((Long) data.get("clickTimestampServerSeconds") >= before);
        // The stub gives the same install-begin time in both fields.
        assertEquals(data.get("installBeginTimestampSeconds"), data.get("installBeginTimestampServerSeconds"));
    }

    @Test
    public void withoutStoreTheIntentReferrerIsUsed() {
        UnityHostExample.deliverIntentReferrer(activity, "utm_source=b");
        Map<String, Object> data = NewPlayReferrerUtils.fetchReferrerData(activity);
        assertEquals("utm_source=b", data.get("referrer"));
        assertEquals("intent", data.get("referrer_source"));
        // The intent gives no click time, and the test expects -1 in its place.
        assertEquals(-1L, data.get("clickTimestampSeconds"));
    }

    @Test
    public void withNeitherThereIsNoReferrer() {
        // With neither source the result is null, not an empty map.
        assertNull(NewPlayReferrerUtils.fetchReferrerData(activity));
    }
}
