/*
 * Checks AppInfoProvider's answers under Robolectric. Before each test, a fresh game activity is
 * started for the plug-ins and a new provider is made. Each test then changes one piece of device
 * state through a shadow or qualifier, often toggling it so that both outcomes are asserted.
 */
package com.selritra.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Build;

import com.wb.goog.got.conquest.BuildConfig;
import com.wb.goog.got.conquest.UnityHostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AppInfoProviderTest {

    private Activity activity;
    private AppInfoProvider provider;

    @Before
    public void startGame() {
        // startGame also puts the activity in UnityPlayer.currentActivity, the field the plug-ins
        // read, so it runs before any provider call.
        activity = UnityHostExample.startGame();
        provider = new AppInfoProvider();
    }

    @Test
    public void bundleIdIsThePackageFromTheManifest() {
        assertEquals(BuildConfig.APPLICATION_ID, provider.GetBundleID());
    }

    @Test
    public void signatureCheckRefusesNoneAndUnknownCertificates() {
        // The signatures of this app's package info are edited in place through the package
        // manager shadow. Having none at all must fail the check, and so must a made-up
        // certificate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = null;
        assertFalse(provider.CheckAppSignature());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0102030405")};
        assertFalse(provider.CheckAppSignature());
    }

    @Test
    public void installerCheckAcceptsOnlyTheStore() {
        // With no installer recorded the check fails, and another market's package name still
        // fails. Only com.android.vending passes.
        assertFalse(provider.CheckInstaller());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.example.market");
        assertFalse(provider.CheckInstaller());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(provider.CheckInstaller());
    }

    @Test
    public void emulatorCheckMatchesOnAnyOfItsProperties() {
        // Starts from values that count as no emulator, then flips one property at a time. Each
        // one alone must make the check true.
        ShadowSystemProperties.override("ro.kernel.qemu", "0");
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        ShadowSystemProperties.override("ro.product.model", "Pixel");
        assertFalse(provider.CheckEmulated());
        ShadowSystemProperties.override("ro.product.model", "sdk");
        assertTrue(provider.CheckEmulated());
        // The model is reset so that the goldfish_arm hardware alone decides.
        ShadowSystemProperties.override("ro.product.model", "Pixel");
        ShadowSystemProperties.override("ro.hardware", "goldfish_arm");
        assertTrue(provider.CheckEmulated());
        ShadowSystemProperties.override("ro.kernel.qemu", "yes");
        assertTrue(provider.CheckEmulated());
        // The hardware is reset to ranchu, which the first assertion showed does not count, so
        // only qemu 1 can make this true.
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        assertTrue(provider.CheckEmulated());
    }

    @Test
    public void debuggableCheckFollowsTheApplicationFlag() {
        // The test app starts non-debuggable. Setting FLAG_DEBUGGABLE on the activity's live
        // ApplicationInfo must flip the result.
        assertFalse(provider.CheckDebuggable());
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(provider.CheckDebuggable());
    }

    /**
     * The fr-rCA qualifier runs this test in a French, Canada locale, so the country comes back as
     * CA and the language as fr.
     */
    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeGivesCountryAndLanguage() {
        assertEquals("CA", provider.GetPreferredLocale());
        assertEquals("fr", provider.GetPreferredLanguage());
    }

    @Test
    public void volumeIsMusicStreamOverItsMaximum() {
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // A maximum of 15 and a current volume of 6 give 6 / 15 = 0.4. With a maximum of 0, the
        // test requires exactly 0.
        audio.setStreamMaxVolume(15);
        audio.setStreamVolume(6);
        assertEquals(0.4f, provider.GetDeviceVolume(), 1e-6f);
        audio.setStreamMaxVolume(0);
        assertEquals(0.0f, provider.GetDeviceVolume(), 0f);
    }

    @Test
    public void batteryIsLevelOfScaleInPercent() {
        // A level of 50 on a scale of 200 gives 50 / 200 × 100 = 25 percent.
        UnityHostExample.sendBatteryChanged(activity, 50, 200);
        assertEquals(25.0f, provider.GetDeviceBattery(), 1e-6f);
    }

    @Test
    public void deviceNameJoinsManufacturerAndModelAndApiLevelIsTheSdk() {
        // The lowercase manufacturer comes back capitalised, and a model that already starts with
        // it is not prefixed twice, so both models give Maker X1.
        ShadowBuild.setManufacturer("maker");
        ShadowBuild.setModel("maker X1");
        assertEquals("Maker X1", provider.GetDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Maker X1", provider.GetDeviceName());
        // The API level must be the SDK that this Robolectric run uses, which the test expects to
        // be VANILLA_ICE_CREAM.
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, provider.GetAPIVersion());
    }
}
