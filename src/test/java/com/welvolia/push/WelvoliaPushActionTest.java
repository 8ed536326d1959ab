/*
 * Checks what a tap on a posted notification does, through WelvoliaPushAction. A tap should launch
 * the game's UnityPlayerActivity with the push JSON in ama_info and extra_info in ama_extra_info,
 * and tell Unity through OnOpenFromNotification. A redirect address opens that address instead and
 * leaves Unity untold. An intent with no package launches nothing. GetIntentData reads a launch
 * extra and returns "" when it is absent.
 */
package com.welvolia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WelvoliaPushActionTest {

    private Activity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before each test, because the Unity* entry points work on the current activity.
        UnityPlayer.currentActivity = activity;
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Registers a type 1 push with after_second 0 so it is posted at once, sends its content
     * intent, and idles so the receiver runs. Returns the next started activity, or null if none.
     * more is spliced before the closing brace, so it must start with a comma.
     */
    private Intent tap(int id, String more) throws Exception {
        WelvoliaPushManager.UnityRegisterPushNotification("{\"notification_id\":" + id
                + ",\"type\":1,\"after_second\":0,\"title\":\"T\",\"extra_info\":\"level=3\"" + more + "}");
        shadowOf(notifications).getNotification(id).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tapLaunchesGameAndTellsUnity() throws Exception {
        Intent launched = tap(4, "");

        // The tap is expected to remove the notification it came from.
        assertNull(shadowOf(notifications).getNotification(4));
        assertEquals("com.unity3d.player.UnityPlayerActivity", launched.getComponent().getClassName());
        String info = launched.getStringExtra("ama_info");
        assertTrue(info.contains("\"notification_id\":4"));
        assertEquals("level=3", launched.getStringExtra("ama_extra_info"));
        // UnityPlayer logs as object.method(message), so this checks that Unity got the very
        // ama_info string put on the launch intent.
        assertEquals("WelvoliaPushAction.OnOpenFromNotification(" + info + ")",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void longRedirectOpensAddressInstead() throws Exception {
        Intent launched = tap(5, ",\"url_redirect\":\"https://welvolia.example/event\"");

        // A redirect turns the launch into an ACTION_VIEW of the address, and no Unity message is
        // sent.
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("https://welvolia.example/event", launched.getDataString());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void tapWithoutPackageLaunchesNothing() {
        // The receiver is called directly with a bare intent, so no package is set; it must
        // neither start anything nor message Unity.
        new WelvoliaPushAction().onReceive(activity, new Intent().putExtra("ama_info", "{}"));

        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void getIntentDataReadsLaunchExtra() {
        Activity launched = Robolectric.buildActivity(Activity.class, new Intent().putExtra("ama_info", "{\"a\":1}")).get();

        assertEquals("{\"a\":1}", WelvoliaPushManager.GetIntentData(launched, "ama_info"));
        // A missing extra reads back as "", not null.
        assertEquals("", WelvoliaPushManager.GetIntentData(launched, "ama_extra_info"));
    }
}
