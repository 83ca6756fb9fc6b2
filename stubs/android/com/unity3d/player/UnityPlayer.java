/*
 * Stand-in for the game engine's UnityPlayer: holds the current activity, and logs the messages
 * sent to the game side as "gameObject.method(arg)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
    }
}
