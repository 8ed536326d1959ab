/*
 * Holds the settings for one local notification in public fields: its id, delay, title and text,
 * and an optional image, link and button, plus layout names. The InitPush methods fill a chosen
 * subset of these fields and each sets type to 1, while GetChannelID supplies a fallback channel.
 * Fields that an init method does not set keep their defaults, such as a one-second delay and the
 * two custom layout names.
 */
package com.welvolia.push;

public class AmaNotificationData
{
    public String 	GetChannelID()
    {
        // A null or empty channel id falls back to "WelvoliaNotification" and is stored, so later
        // calls return that same value.
        if(channel_id == null || channel_id.length()<1)
            channel_id = "WelvoliaNotification";

        return channel_id;
    }

    /**
     * Only stores the id; GetChannelID applies the fallback when the id is read.
     */
    public void 	InitChannel(String _channel_id) {channel_id = _channel_id;}
    /**
     * Sets the fields shared by all push variants; the other InitPush methods call it first and
     * then add their own fields.
     */
    public void 	InitPushInfoOnly(int _notification_id, long _after_second, String _title, String _content, String _extra_info)
    {
        type = 1;
        notification_id = _notification_id;
        title = _title;
        content = _content;
        extra_info = _extra_info;
        after_second = _after_second;
    }

    public void 	InitPushOpenLink(int _notification_id, long _after_second, String _title, String _content, String _extra_info, String _url_image, String _url_redirect, String _button_name)
    {
        type 		= 1;

        // The current after_second field is passed here, so the delay is assigned again below to
        // store _after_second.
        InitPushInfoOnly(_notification_id, after_second, _title, _content, _extra_info);

        url_image 		= _url_image;
        url_redirect 	= _url_redirect;
        button_name 	= _button_name;
        after_second    = _after_second;
    }

    public void 	InitPushWithButton(int _notification_id, long _after_second, String _title, String _content, String _extra_info, String _button_name)
    {
        InitPushInfoOnly(_notification_id, after_second, _title, _content, _extra_info);

        type 			= 1;
        after_second    = _after_second;
        button_name 	= _button_name;
    }

    public void		InitPushWithImage(int _notification_id, long delay_second, String _title, String _content, String _extra_info, String _url_image)
    {
        // As in the other variants, the delay argument is written to after_second only after this
        // call.
        InitPushInfoOnly(_notification_id, after_second, _title, _content, _extra_info);
        type = 1;
        url_image = _url_image;
        after_second = delay_second;
    }

    public void		InitPushWithImageAndButton(int _notification_id, long delay_second, String _title, String _content, String _extra_info, String _url_image, String _button_name)
    {
        InitPushInfoOnly(_notification_id, after_second, _title, _content, _extra_info);
        type = 1;
        url_image = _url_image;
        button_name = _button_name;
        after_second = delay_second;
    }

    /**
     * Stays 0 until an InitPush method runs, which sets it to 1.
     */
    public int 			type					= 0;
    public int 			notification_id;
    public int 			icon_button				= -1;
    public boolean 		is_vibrate;
    public boolean 		is_touch_all	= true;
    /**
     * Defaults to 1 and is replaced by the delay argument of any InitPush method.
     */
    public long         after_second    = 1;

    public String 		sound;

    public String 		title;
    public String 		content;

    public String 		url_image;
    public String 		url_image_logo;
    public String 		url_redirect;
    public String 		button_name;
    public String 		extra_info;
    public String 		channel_id;
    /**
     * Default layout names that are kept unless a caller assigns others.
     */
    public String 		layout_small	= 	"custom_notification_small";
    public String 		layout_big		= 	"custom_notification_big";

    public String 		extra_text_1	= "";
    public String 		extra_text_2	= "";
    public String 		extra_text_3	= "";
    public String 		app_icon	= "";

    public String 		event_name;
    public String   group;
}
