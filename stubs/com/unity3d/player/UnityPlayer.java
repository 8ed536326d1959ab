package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the Unity engine's UnityPlayer, which the game supplies at run time. It is
 * not the engine: it holds the current activity and logs, under the tag "Unity", each message
 * that Unity would receive.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.d("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
