package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the engine itself is not part of this repository.
 * It keeps the running Unity activity and logs the messages the game's scripts would receive.
 */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    /** Set once the Unity activity has been created. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
