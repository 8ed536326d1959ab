/*
 * Handles the broadcast sent when a notification is acted on: it reads the extras, cancels that
 * notification, relaunches the named app with the same extras and forwards ama_info to a Unity
 * script. Any exception along the way is caught and only logged, so a bad intent ends the handling
 * without crashing the receiver.
 */
package com.welvolia.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class WelvoliaPushAction extends BroadcastReceiver {
    //unity
    public static final String UnityFuncion = "OnOpenFromNotification";
    public static final String UnityObject = "WelvoliaPushAction";

    public static final String
            TAG = "WelvoliaPushAction";

    private static void ShowLog(String msg) { Log.d(TAG, msg); }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String ama_info = intent.getStringExtra("ama_info");

            ShowLog("GetIntentData ama_info:" + ama_info);

            String pkg = intent.getStringExtra("package");
            ShowLog("GetIntentData package:" + pkg);

            String amaExtraInfo = intent.getStringExtra("ama_extra_info");
            ShowLog("GetIntentData ama_extra_info:" + amaExtraInfo);

            // Without an ama_push_id extra the id is -10000, and that id is cancelled instead.
            int nid = intent.getIntExtra("ama_push_id", -10000);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(nid);

            if(pkg != null)
            {
                // If the package has no launch activity this returns null and the next line
                // throws, which the catch below logs.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                launchIntent.setPackage(null);
                launchIntent.putExtra("ama_info", ama_info);
                launchIntent.putExtra("ama_extra_info", amaExtraInfo);
                // NEW_TASK is required when starting an activity from a receiver context;
                // SINGLE_TOP reuses the running activity if it is already on top.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(launchIntent);

                if(ama_info != null)
                {
                    // Calls OnOpenFromNotification on the Unity object named WelvoliaPushAction,
                    // passing ama_info.
                    UnityPlayer.UnitySendMessage(UnityObject, UnityFuncion, ama_info);
                }
            }
        }catch(Exception e)
        {
            ShowLog("WelvoliaPushAction Exception:" + e.getMessage());
        }
    }
}
