/*
 * Plain JUnit checks of AmaNotificationData with no Android runtime. InitPushOpenLink must set
 * type to 1 and copy its seven other arguments into the matching fields. An empty channel id must
 * fall back to "WelvoliaNotification", both from GetChannelID and in the stored channel_id field.
 */
package com.welvolia.push;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AmaNotificationDataTest {

    @Test
    public void initSetsTypeFieldsAndDelay() {
        AmaNotificationData data = new AmaNotificationData();
        // The arguments run id, delay in seconds, title, content, extra info, image, redirect and
        // button name, as the asserts below check field by field.
        data.InitPushOpenLink(9, 45, "Title", "Text", "extra", "pic.png", "https://welvolia.example", "Open");

        assertEquals(1, data.type);
        assertEquals(9, data.notification_id);
        assertEquals(45, data.after_second);
        assertEquals("Title", data.title);
        assertEquals("Text", data.content);
        assertEquals("extra", data.extra_info);
        assertEquals("pic.png", data.url_image);
        assertEquals("https://welvolia.example", data.url_redirect);
        assertEquals("Open", data.button_name);
    }

    @Test
    public void channelIdFallsBackAndKeepsDefault() {
        AmaNotificationData data = new AmaNotificationData();
        data.InitChannel("");

        assertEquals("WelvoliaNotification", data.GetChannelID());
        assertEquals("WelvoliaNotification", data.channel_id);
    }
}
