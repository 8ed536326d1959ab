/*
 * Robolectric tests of WelvoliaPushManager's Unity entry points against the shadowed
 * NotificationManager and AlarmManager. A push with after_second above 0 should schedule one
 * RTC_WAKEUP alarm per id, whose broadcast later posts the notification; with 0 it is posted at
 * once. Text types post straight away, while pushes with url_image or url_image_logo post only
 * after an AsyncTask download, so those tests poll with awaitPosted. Further tests cover channel
 * creation, the package check, cancelling by id, clearing shown notifications and the log switch.
 */
package com.welvolia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WelvoliaPushManagerTest {

    private Activity activity;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        notifications = activity.getSystemService(NotificationManager.class);
        alarms = activity.getSystemService(AlarmManager.class);
        // Logging starts on in every test; logSwitchAndMinSdk toggles it itself.
        WelvoliaPushManager.UnitySetLog(true);
    }

    /**
     * Builds the push JSON; more is appended before the closing brace and must begin with a comma.
     * For example, push(5, 1, 60, "") gives
     * {"notification_id":5,"type":1,"after_second":60,"title":"Title","content":"Text"}.
     */
    private static String push(int id, int type, long afterSecond, String more) {
        return "{\"notification_id\":" + id + ",\"type\":" + type + ",\"after_second\":" + afterSecond
                + ",\"title\":\"Title\",\"content\":\"Text\"" + more + "}";
    }

    /** Registers a push without delay, which posts it at once, and returns what was posted. */
    private Notification show(int id, int type, String more) {
        WelvoliaPushManager.UnityRegisterPushNotification(push(id, type, 0, more));
        return shadowOf(notifications).getNotification(id);
    }

    /** Waits, with a bound, for the image download's AsyncTask to post notification id. */
    private Notification awaitPosted(int id) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. Sleeping lets the download thread finish, and
        // idling runs its main-thread callback that posts. Returns null if the notification never
        // came, so callers' asserts then fail.
        for (int i = 0; i < 250 && shadowOf(notifications).getNotification(id) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void createChannelUsesGivenIdOrDefault() {
        WelvoliaPushManager.UnityCreateNotificationChannel("news", "News", "Daily news");
        NotificationChannel channel = notifications.getNotificationChannel("news");
        assertEquals("News", channel.getName().toString());
        assertEquals("Daily news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // An empty channel id falls back to "AmaPush".
        WelvoliaPushManager.UnityCreateNotificationChannel("", "Default", "d");
        assertEquals("Default", notifications.getNotificationChannel("AmaPush").getName().toString());
    }

    @Test
    public void packageNotAllowedGetsNoChannelNoAlarmNoNotification() {
        // Only the package name differs from the test activity, which isolates the package check;
        // both a delayed and an immediate push are tried.
        Context other = new ContextWrapper(activity) {
            @Override public String getPackageName() { return "com.other.game"; }
        };
        WelvoliaPushManager.CreateNotificationChannel(other, "news", "News", "d");
        WelvoliaPushManager.RegisterPushNotification(other, push(1, 1, 60, ""));
        WelvoliaPushManager.RegisterPushNotification(other, push(2, 1, 0, ""));
        assertTrue(notifications.getNotificationChannels().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void registerSchedulesOneWakeupAlarmPerId() {
        long before = System.currentTimeMillis();
        WelvoliaPushManager.UnityRegisterPushNotification(push(5, 1, 60, ",\"channel_id\":\"daily\""));
        // Re-registering the same id must replace the first alarm, not add a second. The 120 s
        // delay of the second call wins.
        WelvoliaPushManager.UnityRegisterPushNotification(push(5, 1, 120, ",\"channel_id\":\"daily\""));

        assertNotNull(notifications.getNotificationChannel("daily"));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long delay = alarm.getTriggerAtMs() - before;
        // The window [120000, 125000) ms allows for time spent between taking before and
        // registering.
        assertTrue(delay >= 120_000 && delay < 125_000);
        // The request code is the notification id, which is what lets a cancel by id find this
        // alarm.
        assertEquals(5, shadowOf(alarm.operation).getRequestCode());
        assertTrue(shadowOf(alarm.operation).getSavedIntent()
                .getStringExtra(WelvoliaPushManager.NOTIFICATION_DATA).contains("\"after_second\":120"));
        // A delayed push shows nothing until its alarm fires.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void registerWithoutDelayPostsAtOnce() {
        assertNotNull(show(6, 1, ""));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmPostsTextNotification() throws Exception {
        WelvoliaPushManager.UnityRegisterPushNotification(push(7, 1, 30,
                ",\"channel_id\":\"daily\",\"group\":\"g\",\"button_name\":\"Play\",\"icon_button\":2"));
        // Fires the alarm by hand; idling runs the broadcast that builds and posts the
        // notification.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(notifications).getNotification(7);
        assertEquals("daily", n.getChannelId());
        assertEquals("g", n.getGroup());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Play", n.actions[0].title.toString());
        // icon_button selects the action's drawable; the test expects 2 to give push_icon_2.
        assertEquals(R.drawable.push_icon_2, n.actions[0].getIcon().getResId());
    }

    @Test
    public void textTypesPickDefaultsAndLayouts() {
        // Without channel_id or group, type 2 falls back to channel "AmaPush" and group "AmaGroup"
        // and uses the small custom layout.
        Notification plain = show(1, 2, "");
        assertEquals("AmaPush", plain.getChannelId());
        assertEquals("AmaGroup", plain.getGroup());
        assertEquals(R.layout.custom_notification_small, plain.contentView.getLayoutId());
        // Type 5 with a button uses custom_s2_small. For type 7, layout_small names the layout
        // resource to use.
        assertEquals(R.layout.custom_s2_small, show(2, 5, ",\"button_name\":\"Go\"").contentView.getLayoutId());
        assertEquals(R.layout.custom_notification_big,
                show(3, 7, ",\"layout_small\":\"custom_notification_big\"").contentView.getLayoutId());
    }

    @Test
    public void typeZeroAndEmptyExtraPostNothing() {
        // Type 0 posts nothing. An empty NOTIFICATION_DATA extra handed straight to onReceive must
        // also post nothing and not throw.
        show(1, 0, "");
        new WelvoliaPushManager().onReceive(activity, new Intent().putExtra(WelvoliaPushManager.NOTIFICATION_DATA, ""));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void actionIconFallsBackToAppIconOnTextPathAndPushIcon4OnImagePath() throws Exception {
        Notification text = show(1, 1, ",\"button_name\":\"Go\"");
        // With no icon_button, the text path falls back to the app's own icon.
        assertEquals(activity.getApplicationInfo().icon, text.actions[0].getIcon().getResId());

        // picture.png is no URL, yet it loads from the test assets, so the image path posts and
        // its button gets push_icon_4.
        WelvoliaPushManager.UnityRegisterPushNotification(push(2, 1, 0, ",\"url_image\":\"picture.png\",\"button_name\":\"Go\""));
        Notification image = awaitPosted(2);
        assertEquals(R.drawable.push_icon_4, image.actions[0].getIcon().getResId());
        // The picture came from the game's assets.
        assertNotNull(image.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void imageNotificationsDownloadPictureAndLogo() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/test/assets/picture.png"));
        // Port 0 binds a free ephemeral port on loopback. Every path returns the same PNG with a
        // declared length, so the picture and the logo can share one URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
            WelvoliaPushManager.UnityRegisterPushNotification(push(1, 1, 0, ",\"url_image\":\"" + url + "\""));
            Notification picture = awaitPosted(1);
            // A type 1 push with an image is expected to use BigPictureStyle with the picture in
            // its extras.
            assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));

            // Type 4 takes custom small and big layouts, and the logo download becomes the large
            // icon.
            WelvoliaPushManager.UnityRegisterPushNotification(push(4, 4, 0,
                    ",\"url_image\":\"" + url + "\",\"url_image_logo\":\"" + url + "\""));
            Notification custom = awaitPosted(4);
            assertEquals(R.layout.custom_notification_small, custom.contentView.getLayoutId());
            assertEquals(R.layout.custom_notification_big, custom.bigContentView.getLayoutId());
            assertNotNull(custom.getLargeIcon());
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void twoImagePushesStartedTogetherBothPost() throws Exception {
        // Two downloads start before either ends; both must post, so one download's result may not
        // replace the other's. Id 2 is awaited first to prove neither blocks the other.
        WelvoliaPushManager.UnityRegisterPushNotification(push(1, 1, 0, ",\"url_image\":\"picture.png\""));
        WelvoliaPushManager.UnityRegisterPushNotification(push(2, 3, 0, ",\"url_image_logo\":\"picture.png\""));
        assertNotNull(awaitPosted(2));
        assertNotNull(awaitPosted(1));
        assertEquals(Notification.BigPictureStyle.class.getName(),
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void failedDownloadStillPostsWithoutImages() throws Exception {
        // Port 1 on loopback is expected to refuse the connection. The failed download still posts
        // the text, with no large icon.
        WelvoliaPushManager.UnityRegisterPushNotification(push(3, 1, 0, ",\"url_image\":\"http://127.0.0.1:1/none.png\""));
        Notification n = awaitPosted(3);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.getLargeIcon());
    }

    @Test
    public void cancelByIdStopsOnlyThatAlarm() {
        // Notification 1 is shown, and 2 and 3 are alarms.
        show(1, 1, "");
        WelvoliaPushManager.UnityRegisterPushNotification(push(2, 1, 60, ""));
        WelvoliaPushManager.UnityRegisterPushNotification(push(3, 1, 60, ""));
        // Cancelling id 2 must drop only the alarm with request code 2, leaving alarm 3 and shown
        // notification 1 untouched.
        WelvoliaPushManager.UnityCancelNotificationById(2);

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(3, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getRequestCode());
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void clearRemovesShownNotificationsButKeepsAlarms() {
        show(1, 1, "");
        show(2, 3, "");
        WelvoliaPushManager.UnityRegisterPushNotification(push(3, 1, 60, ""));
        // Clearing removes shown notifications 1 and 2 but keeps pending alarm 3, which can still
        // post later.
        WelvoliaPushManager.UnityClearAllShowingNotification();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void logSwitchAndMinSdk() {
        // The reported minimum SDK is expected to be 16.
        assertEquals(16, WelvoliaPushManager.UnityGetMinSdkSupport());
        WelvoliaPushManager.UnitySetLog(false);
        // Clearing after logging is switched off drops earlier entries, so the count below
        // measures only the cancel calls.
        ShadowLog.clear();
        WelvoliaPushManager.UnityCancelNotificationById(1);
        assertTrue(ShadowLog.getLogsForTag("WelvoliaPushManager").isEmpty());

        WelvoliaPushManager.UnitySetLog(true);
        WelvoliaPushManager.UnityCancelNotificationById(1);
        // With logging on, one cancel writes exactly one entry under the tag WelvoliaPushManager.
        assertEquals(1, ShadowLog.getLogsForTag("WelvoliaPushManager").size());
    }
}
