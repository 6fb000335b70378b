/*
 * Puts a string on the system clipboard as plain text, reaching the clipboard service through the
 * current Unity activity's application context.
 */
package com.selritra.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipBoard {

    public static void CopyText(String text)
    {
      ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("simple-text", text);
      // Replaces whatever clip the clipboard held before.
      clipboard.setPrimaryClip(clip);
    }
    
}
