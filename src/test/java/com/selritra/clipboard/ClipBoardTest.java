/*
 * Checks that ClipBoard.CopyText, given only text, makes it the first item of the primary clip on
 * the clipboard of the activity that startGame hands to the plug-ins. The clip must be labelled
 * simple-text.
 */
package com.selritra.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.wb.goog.got.conquest.UnityHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipBoardTest {

    @Test
    public void textBecomesThePrimaryClip() {
        Activity activity = UnityHostExample.startGame();
        ClipBoard.CopyText("hello there");
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("hello there", clip.getItemAt(0).getText().toString());
        assertEquals("simple-text", clip.getDescription().getLabel().toString());
    }
}
