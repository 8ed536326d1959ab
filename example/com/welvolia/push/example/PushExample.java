/*
 * Runs one push notification end to end under Robolectric, reading its JSON from the file named by
 * the system property json (default example/push.json) and printing each result instead of
 * asserting it. The JSON is parsed into AmaNotificationData only to learn the channel and
 * notification id; the raw text itself goes to UnityRegisterPushNotification. The order is fixed:
 * the activity is set on UnityPlayer before any Unity* call, and the channel is made before
 * registering. Then the due alarm is fired and the main looper is pumped until the notification
 * appears. Its contents are printed, its tap is sent, and the messages Unity got and the activity
 * started are printed.
 */
package com.welvolia.push.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.welvolia.push.AmaNotificationData;
import com.welvolia.push.WelvoliaPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

/**
 * The start: plays Unity's part (the Unity* calls with the JSON file named by -Djson) and
 * Android's (the due alarm, the tap) under Robolectric, and prints what came out. It is no test;
 * the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("json", "example/push.json"))),
                StandardCharsets.UTF_8);
        AmaNotificationData data = new Gson().fromJson(json, AmaNotificationData.class);

        // Unity's part.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        WelvoliaPushManager.UnityCreateNotificationChannel(data.channel_id,
                "Game news", "News from the game");
        WelvoliaPushManager.UnityRegisterPushNotification(json);

        // Android's part: the due alarm, then the image download if there is one.
        ScheduledAlarm alarm = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        if (alarm != null) {
            // Adding 500 before dividing rounds to the nearest second. For example, 59,600 ms left
            // gives (59600 + 500) / 1000 = 60 s.
            System.out.println("alarm at " + new Date(alarm.triggerAtTime) + ", in "
                    + (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000 + " s");
            // Sending the alarm's PendingIntent delivers its broadcast as Android would at trigger
            // time. With after_second 0 there is no alarm, and the notification is already posted.
            alarm.operation.send();
        }
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        // Bounded wait of at most 500 rounds of 20 ms, about 10 s, for an image download that
        // finishes off the main thread and posts through the main looper. It stops at once if the
        // notification is already there; if it never appears, the loop just ends and the tap step
        // reports nothing to tap.
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(data.notification_id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification " + posted.getId() + " on channel " + n.getChannelId()
                    + ": " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                    + ", style " + n.extras.getString(Notification.EXTRA_TEMPLATE)
                    + (n.contentView != null ? ", layout " + game.getResources().getResourceEntryName(n.contentView.getLayoutId()) : "")
                    + (n.bigContentView != null ? ", big layout " + game.getResources().getResourceEntryName(n.bigContentView.getLayoutId()) : ""));
            // actions is null when the push has no button, so an empty array stands in to keep the
            // loop uniform.
            for (Notification.Action action : n.actions != null ? n.actions : new Notification.Action[0]) {
                System.out.println("  action " + action.title + ", icon " + game.getResources().getResourceEntryName(action.getIcon().getResId()));
            }
        }

        // The tap.
        Notification shown = shadowOf(notifications).getNotification(data.notification_id);
        // Without a posted notification or its content intent there is nothing to send, so the run
        // ends here.
        if (shown == null || shown.contentIntent == null) {
            System.out.println("nothing to tap");
            return;
        }
        shown.contentIntent.send();
        // The tap is a broadcast; idling runs its receiver, which starts the activity and sends
        // the Unity message.
        shadowOf(Looper.getMainLooper()).idle();
        // UnityPlayer.UnitySendMessage logs every message under the tag "Unity", so the log is
        // where received messages are read back.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        System.out.println("started: " + started);
        if (started != null) {
            // The activity is built from the started intent but not set up, since only its intent
            // is read by GetIntentData.
            Activity launched = Robolectric.buildActivity(Activity.class, started).get();
            System.out.println("GetIntentData(ama_info): " + WelvoliaPushManager.GetIntentData(launched, "ama_info"));
        }
    }
}
