package com.selritra.appinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;

public class AppInfoProvider {

    /**
     * Any single match in CheckAppSignature passes, so repeated entries do not change the result.
     */
    private static final String[] signatureHashes = {
        "KsodsqYPo/WgzIOssv3pGd7DjRg=",
        "SsWMZgMJPS6GKGvBgjPLLf6ScTA=",
        "S8iy67doSSiiJENPMPF1TfiZQFM=",
        "SsWMZgMJPS6GKGvBgjPLLf6ScTA=",
        "SsWMZgMJPS6GKGvBgjPLLf6ScTA=",
        "S8k6bnq5PeIRSHf4Oag+xGCMgwg=",
    };

    public Context unityContext = null;

    public AppInfoProvider()
    {
        // UnityPlayer.currentActivity must already be set here, or this line throws before the
        // null check below.
        unityContext = UnityPlayer.currentActivity.getApplicationContext();

        if (unityContext != null)
            Log.i("Turbine.AppInfoProvider", " constructed by Unity");
        else
            Log.e("Turbine.AppInfoProvider", " constructed by Unity, but no activity was found!");
    }

    /**
     * Called from Unity to get the bundle ID for the current app (from AndroidManifest.xml)
     *
     * @return The bundle ID
     */
    public String GetBundleID()
    {
        return unityContext.getPackageName();
    }

    /**
     * Called from Unity to check if the current app signature is one of the "known good"
     *
     * @return True if the current signature is "known good"
     */
    public boolean CheckAppSignature()
    {
        // Any failure while reading the package or hashing is reported as "not known good", never
        // thrown to Unity.
        try {
            PackageInfo packageInfo = unityContext.getPackageManager().getPackageInfo(unityContext.getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures)
            {
                byte[] signatureBytes = signature.toByteArray();

                // "SHA" selects SHA-1; the digest is Base64 encoded before comparing as a string.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String currentSignature = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);

                // Compare current signature to all known good, hard-coded ones above
                for (String signatureHash : signatureHashes)
                {
                    if (signatureHash.equals(currentSignature))
                        return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Called from Unity to check if this app was installed by the Google Play app
     *
     * @return True if the app was installed by Google Play
     */
    public boolean CheckInstaller()
    {
        // startsWith rather than equals, so any installer name with this prefix is accepted; a
        // null installer means unknown and returns false.
        String installer = unityContext.getPackageManager().getInstallerPackageName(unityContext.getPackageName());

        // Make sure 'installer' exists, and starts with the "official" Google Play bundle ID
        return ((installer != null) && (installer.startsWith("com.android.vending")));
    }

    /**
     * Helper method needed to call the hidden android.os.SystemProperties class
     *
     * @param propName The property to fetch
     * @return A string from the specified property
     */
    private static String getSystemProperty(String propName)
            throws ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {

        // The class is hidden from the public SDK, so it is reached by reflection; get is static,
        // so the receiver passed to invoke is ignored.
        Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
        Method getMethod = systemPropertyClazz.getMethod("get", String.class);
        return (String) getMethod.invoke(systemPropertyClazz, propName);
    }

    /**
     * Called from Unity to check if this app is running on the Android Emulator, or a real device
     *
     * @return True if the app is running in the Android Emulator
     */
    public boolean CheckEmulated()
    {
        try {
            // Any lookup failure among the three properties goes to the catch and returns false,
            // even if an earlier property matched; an empty or non-numeric qemu property counts as 0.
            boolean hardware_goldfish = getSystemProperty("ro.hardware").contains("goldfish");
            String kernel_qemu_value = getSystemProperty("ro.kernel.qemu");
            boolean kernel_qemu = kernel_qemu_value.matches("\\d+") && Integer.parseInt(kernel_qemu_value) > 0;
            boolean product_model_sdk = getSystemProperty("ro.product.model").equals("sdk");

            if (kernel_qemu || hardware_goldfish || product_model_sdk)
                return true;
        } catch (Exception e) { }

        return false;
    }

    /**
     * Called from Unity to check if this app is Debuggable
     *
     * @return True if the app is Debuggable
     */
    public boolean CheckDebuggable()
    {
        // Check if this is a DEBUG build
        return (unityContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Called from Unity to get the device's preferred country
     *
     * @return the ISO 3166 Country Code
     */
    public String GetPreferredLocale()
    {
        Locale current_locale = unityContext.getResources().getConfiguration().locale;
        // An empty string, not null, when the locale has no country.
        return current_locale.getCountry();
    }

    /**
     * Called from Unity to get the device's preferred language
     *
     * @return the ISO 639 Language Code
     */
    public String GetPreferredLanguage()
    {
        Locale current_locale = unityContext.getResources().getConfiguration().locale;
        return current_locale.getLanguage();
    }

    /**
     * Called from Unity to get the device's current volume
     *
     * @return A floating-point value 0.0f - 1.0f
     */
    public float GetDeviceVolume()
    {
        AudioManager audio_manager = (AudioManager)unityContext.getSystemService(Context.AUDIO_SERVICE);
        float current_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Ratio of the music stream, e.g. 7 of 15 gives about 0.467; a max of 0 gives 0.
        return (max_volume != 0) ? current_volume / max_volume : 0.0f;
    }

    public float GetDeviceBattery()
    {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the last sticky battery broadcast.
        Intent battery = unityContext.registerReceiver(null, iFilter);

        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Percentage 0-100, unlike the 0-1 volume, e.g. level 50 of scale 200 gives 25.0.
        return 100*(level / (float) scale);
    }

    public String GetDeviceName() {
      String manufacturer = Build.MANUFACTURER;
      String model        = Build.MODEL;
      // Case-sensitive prefix test, e.g. "maker" with "maker X1" gives "Maker X1"; "maker" with
      // "X1" gives "Maker X1".
      if (model.startsWith(manufacturer)) {
        return capitalize(model);
      } else {
        return capitalize(manufacturer) + " " + model;
      }
    }

    public int GetAPIVersion() {
      return Build.VERSION.SDK_INT;
    }

    /**
     * Only the first character changes; null or empty input gives "".
     */
    private String capitalize(String s) {
      if (s == null || s.length() == 0) {
        return "";
      }
      char first = s.charAt(0);
      if (Character.isUpperCase(first)) {
        return s;
      } else {
        return Character.toUpperCase(first) + s.substring(1);
      }
    } 
}
