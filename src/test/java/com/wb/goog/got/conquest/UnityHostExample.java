/*
 * Plays Unity's and the device's part under Robolectric so the plug-ins can run outside the game.
 * startGame builds a resumed activity and publishes it in UnityPlayer.currentActivity. The other
 * helpers post a sticky battery broadcast, put a store with a bound referrer service on the
 * device, or deliver the install-referrer intent. The plug-in tests reuse these helpers, and the
 * run test sets the device up from system properties in that order, then calls each plug-in and
 * prints every call with its result.
 */
package com.wb.goog.got.conquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.selritra.appinfo.AppInfoProvider;
import com.selritra.changetaskbar.ChangeTaskBar;
import com.selritra.clipboard.ClipBoard;
import com.sylevik.sdk.internal.NewPlayReferrerUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does Unity's part (and the device's) under Robolectric, then calls every plug-in as
 * Unity's scripts do. Run with: mvn test -Dtest=UnityHostExample [-Dtext=.. -Dtitle=.. -Dcolor=r,g,b
 * -Dbattery=level/scale -Dreferrer=.. -DintentReferrer=..]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** Starts the game's activity and hands it to the plug-ins as Unity does. */
    public static Activity startGame() {
        // setup() takes the activity through create, start and resume, so it is visible before any
        // plug-in uses it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is a static field, so each startGame call replaces the activity the plug-ins see.
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** The device's part: the sticky battery-changed broadcast that Android keeps. */
    public static void sendBatteryChanged(Context context, int level, int scale) {
        // The broadcast is sent sticky, so a receiver registered later, or a registerReceiver call
        // with a null receiver, still gets the last level and scale.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    /** Puts the store on the device, its install-referrer service answering with this referrer. */
    public static void installStore(Activity activity, String referrer) {
        // A bind needs all four steps: the store package, a service component in it, an intent
        // filter for the bind action, and the binder returned for that component.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        packageManager.installPackage(store);
        // The component is the stub class inside the store's package.
        ComponentName service = new ComponentName(store.packageName, GetInstallReferrerService.class.getName());
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        ShadowApplication application = shadowOf(activity.getApplication());
        application.setComponentNameAndServiceForBindService(service, new GetInstallReferrerService(activity, referrer));
        // bindService then calls onServiceConnected before returning, so the referrer can be
        // fetched without idling a looper.
        application.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** The store's install-referrer intent, as it comes to the app after an install. */
    public static void deliverIntentReferrer(Context context, String referrer) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", referrer));
        // The broadcast is only queued on the main looper. Idling it runs the receivers before
        // this method returns, so the referrer is already saved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints one line as call -> result, and a null result prints as null.
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() {
        // Sends Log output, such as SyleVikLog's, to standard output.
        ShadowLog.stream = System.out;
        Activity activity = startGame();
        // The battery property is level/scale, and the default 50/200 gives 25 percent. A value
        // without a slash, or with a non-number, throws.
        String[] battery = System.getProperty("battery", "50/200").split("/");
        sendBatteryChanged(activity, Integer.parseInt(battery[0].trim()), Integer.parseInt(battery[1].trim()));
        // Without a referrer property no store is installed, so the referrer fetch falls back to
        // the intent or gives null.
        if (System.getProperty("referrer") != null) {
            installStore(activity, System.getProperty("referrer"));
        }
        if (System.getProperty("intentReferrer") != null) {
            deliverIntentReferrer(activity, System.getProperty("intentReferrer"));
        }

        AppInfoProvider provider = new AppInfoProvider();
        print("GetBundleID()", provider.GetBundleID());
        print("CheckAppSignature()", provider.CheckAppSignature());
        print("CheckInstaller()", provider.CheckInstaller());
        print("CheckEmulated()", provider.CheckEmulated());
        print("CheckDebuggable()", provider.CheckDebuggable());
        print("GetPreferredLocale()", provider.GetPreferredLocale());
        print("GetPreferredLanguage()", provider.GetPreferredLanguage());
        print("GetDeviceVolume()", provider.GetDeviceVolume());
        print("GetDeviceBattery()", provider.GetDeviceBattery());
        print("GetDeviceName()", provider.GetDeviceName());
        print("GetAPIVersion()", provider.GetAPIVersion());

        // The color property is three comma-separated numbers, and fewer than three throws.
        String[] rgb = System.getProperty("color", "10,20,30").split(",");
        String title = System.getProperty("title", "Game");
        int r = Integer.parseInt(rgb[0].trim()), g = Integer.parseInt(rgb[1].trim()), b = Integer.parseInt(rgb[2].trim());
        ChangeTaskBar.Change(r, g, b, title);
        ActivityManager.TaskDescription task = ReflectionHelpers.getField(activity, "mTaskDescription");
        print("ChangeTaskBar.Change(" + r + ", " + g + ", " + b + ", \"" + title + "\")", "task label '" + task.getLabel()
                + "', colour #" + Integer.toHexString(task.getPrimaryColor()) + ", icon "
                + (task.getIcon() == null ? "none" : task.getIcon().getWidth() + "x" + task.getIcon().getHeight()));

        String text = System.getProperty("text", "hello");
        ClipBoard.CopyText(text);
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        print("ClipBoard.CopyText(\"" + text + "\")", "clipboard holds '" + clip.getItemAt(0).getText()
                + "', label " + clip.getDescription().getLabel());

        print("NewPlayReferrerUtils.fetchReferrerData(activity)", NewPlayReferrerUtils.fetchReferrerData(activity));
    }
}
