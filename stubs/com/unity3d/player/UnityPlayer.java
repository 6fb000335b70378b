// Stand-in for Unity's player class (Unity is the host program and is not rebuilt here): only the
// field that the plug-ins read. Unity sets it to the game's activity before calling them.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
