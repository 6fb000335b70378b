/*
 * Sets the current Unity activity's entry in the Android recents screen to the given title, the
 * app's "app_icon" drawable and an opaque color built from the RGB values, only on Lollipop or
 * later. Failures are logged, not thrown.
 */
package com.selritra.changetaskbar;

import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ChangeTaskBar {

    public static String LOG_TAG = "ChangeTaskBar";
    
    public static void Change(int r,int g,int b, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          try {
            Log.d(LOG_TAG, "Changing Taskbar to: Color("+r+", "+g+", " + b+") with a title of: '"+ title+"'"); 
            Resources resources = UnityPlayer.currentActivity.getApplicationContext().getResources();

            // The drawable is looked up by name at runtime, and getIdentifier yields 0 if no
            // drawable of that name exists.
            int icon = resources.getIdentifier("app_icon", "drawable", UnityPlayer.currentActivity.getApplicationContext().getPackageName());

            // Alpha is fixed at 255 because a task description's color must be opaque; for
            // example, 255,0,0 gives 0xFFFF0000.
            int col = Color.argb(255, r, g, b); //Get Color

            Bitmap bm = BitmapFactory.decodeResource(resources, icon);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(title ,bm, col);
            

            UnityPlayer.currentActivity.setTaskDescription(taskDesc);

          } catch(Exception e) {
              Log.e(LOG_TAG,"Error setting Task Bar!",e);
          }

                // This is logged even after a caught failure.
                Log.d(LOG_TAG, "Done Changing TaskBar!"); 
        }
    }
}
