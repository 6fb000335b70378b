/*
 * Checks that ChangeTaskBar.Change sets the running activity's task description. The title becomes
 * the label, the r, g, b values become a colour with alpha 255, and an icon is set whose top-left
 * pixel is a fixed blue.
 */
package com.selritra.changetaskbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;

import com.wb.goog.got.conquest.UnityHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChangeTaskBarTest {

    @Test
    public void taskDescriptionGetsTitleOpaqueColourAndAppIcon() {
        Activity activity = UnityHostExample.startGame();
        ChangeTaskBar.Change(10, 20, 30, "Keep");
        // The description is read from the activity's private field by reflection.
        ActivityManager.TaskDescription task = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals("Keep", task.getLabel());
        assertEquals(Color.argb(255, 10, 20, 30), task.getPrimaryColor());
        assertEquals(Color.rgb(0x1e, 0x88, 0xe5), task.getIcon().getPixel(0, 0));
    }
}
