/*
 * Turns a JSON payload into a local Android notification, either right away or after a delay set
 * with AlarmManager. RegisterPushNotification parses the payload into AmaNotificationData and
 * makes sure its channel exists. It then builds the notification at once through the singleton, or
 * sets an alarm whose broadcast returns to this class's onReceive with the same JSON.
 * OnProcessCreateNotification fills in the default channel and group, then picks one of two
 * builders. If an image or logo value is longer than five characters, bitmaps are loaded from the
 * network or from app assets and the notification is posted from a callback. Otherwise it is built
 * from text and app icons alone. In both builders data.type picks the style or the RemoteViews
 * layout, and taps are routed through GetInAppPendingIntent; the Unity* methods forward to the
 * Context-taking methods using UnityPlayer.currentActivity.
 */
package com.welvolia.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Serves two roles: a BroadcastReceiver that the delayed-push alarm targets, and a lazily created
 * singleton that builds immediate pushes. The two RemoteViews fields are instance state that each
 * build using them overwrites.
 */
public class WelvoliaPushManager extends BroadcastReceiver {

    /**
     * Extra key that carries the raw JSON from the alarm intent made in RegisterPushNotification
     * to onReceive. Both ends read this field at call time, so they only match if it is unchanged
     * between scheduling and delivery.
     */
    public static String NOTIFICATION_DATA = "ama_jsonData";


    private static final String TAG = "WelvoliaPushManager";
    /**
     * Used wherever a payload has a null or empty channel_id, both when the channel is created and
     * when the notification is built, so the channel that is created and the channel that is
     * posted to stay the same.
     */
    private static final String DEFAULT_CHANNEL_ID = "AmaPush";
    /**
     * Group applied when the payload's group is null or empty.
     */
    private static final String DEFAULT_GROUP = "AmaGroup";
    private static final String GROUP = "GROUP";
    /**
     * Built on the first getInstance call and used only for immediate pushes. Alarm broadcasts
     * reach onReceive on whatever receiver instance the system delivers to, which need not be this
     * one.
     */
    private static WelvoliaPushManager s_instance;
    /**
     * Starts true and gates ShowLog only. The stack traces printed in RequestBitmapData are not
     * affected by it.
     */
    private static boolean isLog = true;

    /**
     * Only reported to Unity through UnityGetMinSdkSupport. The version check in
     * CreateNotificationChannel compares against Build.VERSION_CODES.O directly.
     */
    private static final int MIN_SDK_SUPPORT = 16;

    /**
     * Each default, type 3 or type 4 build reassigns these. The builder keeps the reference it was
     * given, so a later build does not alter a notification that has already been posted.
     */
    RemoteViews contentViewSmall;
    RemoteViews contentViewBig;

    /**
     * Turns debug logging through ShowLog on or off for the whole process, since isLog is static.
     */
    public static void SetLog(boolean in_log) {
        isLog = in_log;
    }



    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WelvoliaPushManager getInstance() {
        if (s_instance == null) {
            s_instance = new WelvoliaPushManager();
        }
        return s_instance;
    }



    /**
     * Logs at debug level under TAG, and only while isLog is true.
     */
    private static void ShowLog(String in_content) {
        if (isLog) {
            Log.d(TAG, in_content);
        }
    }


    /**
     * Lower-cases the package name and checks whether either of two fixed fragments appears
     * anywhere in it. This is a substring test, not a prefix test. It gates
     * CreateNotificationChannel and RegisterPushNotification, while the cancel and clear methods
     * run without it. For example, a package named com.example.app returns false.
     */
    public static boolean CheckAllowBundleID(Context context) {

        if (context.getPackageName().toLowerCase().contains("com.welvolia.")){
            return true;
        } else if (context.getPackageName().toLowerCase().contains("com.youmusic.magictiles")){
            return true;
        }

        return false;

    }

    /**
     * Does nothing before Android O, because notification channels only exist from that level on.
     * Each failure is caught and logged, so callers never see an exception.
     */
    public static void CreateNotificationChannel(Context context, String channelId, String channelName, String channelDescription) {

        if (!CheckAllowBundleID(context)) {
            ShowLog("Just Support for Welvolia Game");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel preChannel = null;
            try{
                preChannel = notificationManager.getNotificationChannel(channelId);
            }catch (Exception e){
                ShowLog("Get Channel exception:" + e.getMessage());
            }

            try{
                ShowLog("Get Channel for Oreo:" + channelId);
                String passChannelId;
                // A null or empty id falls back to DEFAULT_CHANNEL_ID, which is the same fallback
                // OnProcessCreateNotification applies, so the channel a push later posts to
                // exists.
                if(channelId == null || channelId.length() < 1){
                    passChannelId = DEFAULT_CHANNEL_ID;
                }else {
                    passChannelId = channelId;
                }

                // Creating a channel whose id is already registered updates its name and
                // description but keeps the importance the user may have changed. Re-registering
                // on every push is therefore harmless.
                NotificationChannel push_channel = new NotificationChannel(passChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                push_channel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(push_channel);

            }catch (Exception e){
                ShowLog("CreateNotificationChannel exception:" + e.getMessage());
            }

        }

    }

    /**
     * Rebuilds a PendingIntent equal to the one RegisterPushNotification scheduled: same component
     * and request code notifi_id. Extras take no part in PendingIntent matching, so the JSON extra
     * is not needed. This only removes a pending alarm; a notification that is already showing
     * stays on screen.
     */
    public static void CancelNotificationById(Context context,int notifi_id){
        ShowLog("CancelNotificationById:" + notifi_id);
        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, WelvoliaPushManager.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notifi_id,intent,PendingIntent.FLAG_CANCEL_CURRENT);
            if (pendingIntent != null){
                alarmManager.cancel(pendingIntent);
            }
        }catch (Exception ex){
            ShowLog("CancelNotificationById exception:" + ex.getMessage() + "," + notifi_id);
        }

    }

    /**
     * Removes every notification this app is showing. Alarms still pending are untouched and will
     * post later.
     */
    public static void ClearAllShowingNotification(Context context){

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null){
            notificationManager.cancelAll();
        }
    }

    /**
     * Any non-empty value that does not contain "http" is treated as a path inside the APK assets.
     * It is decoded over the matching field of resultDownload, which is how asset images reach the
     * image builder. For example, url_image "push/banner.png" is longer than five characters, so
     * it takes the download path; RequestBitmap skips it because it has no "http", and it is
     * loaded here instead.
     */
    private void CheckFromAssetStream(Context context,ResultDownload resultDownload,String nImageUrl,String nLogoUrl){

        if (nImageUrl != null && nImageUrl.length() > 0 && !nImageUrl.contains("http")){
            AssetManager assetManager = context.getAssets();
            InputStream istr = null;
            try {
                istr = assetManager.open(nImageUrl);
                resultDownload.bitmapImage = BitmapFactory.decodeStream(istr);
                istr.close();
            } catch (IOException e) {
                ShowLog("Load StreamingAsset Error:" + e.getMessage());
            }
        }

        if (nLogoUrl != null && nLogoUrl.length() > 0 &&  !nLogoUrl.contains("http")){
            AssetManager assetManager = context.getAssets();
            InputStream istr = null;
            try {
                istr = assetManager.open(nLogoUrl);
                resultDownload.bitmapLogo = BitmapFactory.decodeStream(istr);
                istr.close();

            } catch (IOException e) {
                ShowLog("Load StreamingAsset Error:" + e.getMessage());
            }
        }

    }

    /**
     * execute runs on the default serial executor, so several image pushes download one after
     * another. The third parameter is not read by doInBackground.
     */
    private void RequestDownloadBitmap(String nImageUrl,String nLogoUrl,DownloadCallback downloadCallback) {

        // Each task keeps its own callback, so downloads started together each post their own
        // notification.
        RequestBitmap requestBitmap = new RequestBitmap();
        requestBitmap.downloadCallBack = downloadCallback;
        requestBitmap.execute(nImageUrl,nLogoUrl,"");
    }

    /**
     * Only types 1 and 2 change the builder. Type 1 shows bitmapImage as a big picture and clears
     * the large icon in the expanded view; type 2 applies MediaStyle with no session or actions
     * attached.
     */
    private void BuildImageOrMedia(Context context,AmaNotificationData data,NotificationCompat.Builder builder,Bitmap bitmapImage){
        switch (data.type){
            case 1:{
                NotificationCompat.BigPictureStyle bigPictureStyle =  new NotificationCompat.BigPictureStyle().bigPicture(bitmapImage).bigLargeIcon((Bitmap) null);
                builder.setStyle(bigPictureStyle);
                break;
            }
            case 2 :{
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                builder.setStyle(mediaStyle);
                break;
            }
        }
    }

    /**
     * Builds the single PendingIntent a notification uses for both the content tap and the action
     * button.
     */
    private PendingIntent GetInAppPendingIntent(Context context,AmaNotificationData data){

        PendingIntent pendingIntent = null;

        // A url_redirect of null or at most 5 characters sends a broadcast to WelvoliaPushAction
        // carrying the full data as JSON. A longer value opens the URL with ACTION_VIEW instead.
        if (data.url_redirect == null || data.url_redirect.length() <= 5){
            Gson gson = new Gson();
            String jsonData = gson.toJson(data);
            Intent inAppIntent = new Intent(context, WelvoliaPushAction.class);
            inAppIntent.putExtra("ama_info",jsonData);
            inAppIntent.putExtra("ama_extra_info",data.extra_info);
            inAppIntent.putExtra("package", context.getPackageName());
            inAppIntent.putExtra("ama_push_id",data.notification_id);
            // The request code is notification_id, so pushes with different ids get separate
            // PendingIntents. With FLAG_UPDATE_CURRENT, a second push with the same id replaces
            // the extras, and an older notification with that id then delivers the newer JSON.
            pendingIntent = PendingIntent.getBroadcast(context, data.notification_id,
                    inAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }else {
            // Request code 0 with flags 0 hands back an existing PendingIntent unchanged when the
            // same URL was used before. Different URLs differ in their data URI, so they get their
            // own PendingIntent.
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(data.url_redirect)), 0);
        }

        return pendingIntent;
    }

    /**
     * Reads a string extra from the intent that started the activity. It returns an empty string,
     * never null, when there is no intent, the key is missing or reading it throws.
     */
    public static String GetIntentData(Activity activity,String nKey){

        String stringData = "";

        try{
            Intent intent_root = activity.getIntent();
            if (intent_root != null){
                String inString = intent_root.getStringExtra(nKey);
                if (inString != null){
                    stringData = inString;
                }
            }
        }catch (Exception e){
            ShowLog("GetIntentData Exception:" + e.getMessage());
        }

        return stringData;
    }

    /**
     * Builds and posts the notification at once, with no bitmaps other than the app icon. It is
     * used when neither url_image nor url_image_logo is longer than five characters.
     */
    private void OnCreatePushWithInfoOnly(Context context,AmaNotificationData data){

        PendingIntent pendingIntent = null;

        ApplicationInfo appInfo = context.getApplicationInfo();

        int smallIconDefault = appInfo.icon;

        // app_icon names a drawable in this package. getIdentifier returns 0 when no drawable has
        // that name, and then the app icon is kept as the small icon.
        if(data.app_icon != null && data.app_icon.length() > 0){
            try{
                int appIconId = context.getResources().getIdentifier(data.app_icon, "drawable", context.getPackageName());
                if (appIconId != 0){
                    smallIconDefault = appIconId;
                }
            }catch (Exception e){
                ShowLog("Get Icon Exception:" + e.getMessage());
            }
        }

        // The large icon and the image_app views on this path always come from the app's own icon,
        // whatever app_icon names.
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), appInfo.icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, data.channel_id)
                .setSmallIcon(smallIconDefault)
                .setLargeIcon(defaultIcon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true);

        if(data.title != null && data.title.length() > 0){
            builder.setContentTitle(data.title);
        }

        if(data.content != null && data.content.length() > 0){
            builder.setContentText(data.content);
        }

        if (data.sound != null && data.sound.length() > 0){
            int soundID = context.getResources().getIdentifier(data.sound, "raw", context.getPackageName());
            Uri sound = Uri.parse ("android.resource://" + context.getPackageName() + "/" + soundID);

            builder.setSound(sound);
        }

        if(data.is_vibrate){
            // The first entry of a vibration pattern is a delay, so this waits 1000 ms and then
            // vibrates for 1000 ms.
            builder.setVibrate(new long[] { 1000, 1000});
        }

        builder.setGroup(data.group);

        int add_icon;

        // Types 1 and 3 use the standard layout with big text. Type 5 uses custom_s2_small, and
        // types 7 and 8 use the layout named in layout_small. Every other type, including 2, 4 and
        // 6, falls to custom_notification_small. Type 1 gets big text here, not a big picture,
        // because no image was loaded.
        switch (data.type) {

            case 1:
            case 3:
                pendingIntent = GetInAppPendingIntent(context,data);
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(data.content)
                        .setSummaryText(data.content));

                // The button is added only when button_name is non-empty. icon_button values 1 to
                // 6 select push_icon_1 to push_icon_6, and any other value keeps the app icon; for
                // example, icon_button 0 gives appInfo.icon.
                if (data.button_name != null && data.button_name.length() > 0){
                    add_icon = appInfo.icon;
                    switch (data.icon_button){
                        case 1:{
                            add_icon = R.drawable.push_icon_1;
                            break;
                        }
                        case 2: {
                            add_icon = R.drawable.push_icon_2;
                            break;
                        }
                        case 3:{
                            add_icon = R.drawable.push_icon_3;
                            break;
                        }
                        case 4:{
                            add_icon = R.drawable.push_icon_4;
                            break;
                        }
                        case 5:{
                            add_icon = R.drawable.push_icon_5;
                            break;
                        }
                        case 6:{
                            add_icon = R.drawable.push_icon_6;
                            break;
                        }
                    }

                    builder.addAction(add_icon, data.button_name, pendingIntent);
                }
                break;

            case 5:
            {
                // The same view serves both the collapsed and the expanded size. button_name is
                // only text inside the layout, not a notification action.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_s2_small);

                remoteViews.setTextViewText(R.id.title, data.title);
                remoteViews.setTextViewText(R.id.text, data.content);
                remoteViews.setTextViewText(R.id.button_name, data.button_name);

                builder.setCustomContentView(remoteViews).setCustomBigContentView(remoteViews);

                pendingIntent = GetInAppPendingIntent(context,data);
                break;
            }
            case 7:
            case 8:
            {
                try{
                    // The layout is looked up by the name in the payload, and types 7 and 8 render
                    // the same way on this path, with one view for both sizes. Failures are
                    // logged, and the builder then has no custom view from this branch.
                    int resLayout = context.getResources().getIdentifier(data.layout_small, "layout", context.getPackageName());
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), resLayout);
                    remoteViews.setTextViewText(R.id.title, data.title);
                    remoteViews.setTextViewText(R.id.text, data.content);
                    remoteViews.setImageViewBitmap(R.id.image_app, defaultIcon);

                    remoteViews.setTextViewText(R.id.extra_text_1, data.extra_text_1);
                    remoteViews.setTextViewText(R.id.extra_text_2, data.extra_text_2);
                    remoteViews.setTextViewText(R.id.extra_text_3, data.extra_text_3);

                    builder.setCustomContentView(remoteViews).setCustomBigContentView(remoteViews);
                }catch (Exception e){
                    ShowLog("Create CUSTOM_BY_APP exception:" + e.getMessage());
                }

                pendingIntent = GetInAppPendingIntent(context,data);
            }
            break;

            default: {
                // Stored in the shared field, so the next build that uses contentViewSmall
                // reassigns it.
                contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);

                contentViewSmall.setTextViewText(R.id.title, data.title);
                contentViewSmall.setTextViewText(R.id.text, data.content);
                contentViewSmall.setImageViewBitmap(R.id.image_app, defaultIcon);

                builder.setCustomContentView(contentViewSmall).setCustomBigContentView(contentViewSmall);

                pendingIntent = GetInAppPendingIntent(context,data);
                break;
            }
        }

        // Every branch computes pendingIntent, but it becomes the whole-notification tap only when
        // is_touch_all is set. Otherwise only an added action button, if any, responds.
        if (data.is_touch_all){
            builder.setContentIntent(pendingIntent);
        }

        // notificationId is a unique int for each notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(data.notification_id, builder.build());

        ShowLog("Prepare finish for OnCreatePushWithInfoOnly Finish");

    }

    /**
     * Posts nothing right away. The notification is built in the download callback, which runs on
     * the main thread once RequestBitmap finishes, and it uses the captured context and data. If
     * url_image is empty and the logo is five characters or shorter, nothing is posted at all.
     */
    private void OnCreatePushAfterDownloadImage(Context context,AmaNotificationData data){

        if((data.url_image != null && data.url_image.length() > 0) ||
                (data.url_image_logo != null && data.url_image_logo.length() > 5)){

            RequestDownloadBitmap(data.url_image, data.url_image_logo, new DownloadCallback() {
                @Override
                public void onSuccess(Object result) {


                    ApplicationInfo appInfo = context.getApplicationInfo();

                    int smallIconDefault = appInfo.icon;

                    if(data.app_icon != null && data.app_icon.length() > 0){
                        try{
                            int appIconId = context.getResources().getIdentifier(data.app_icon, "drawable", context.getPackageName());
                            if (appIconId != 0){
                                smallIconDefault = appIconId;
                            }
                        }catch (Exception e){
                            ShowLog("Get Icon Exception:" + e.getMessage());
                        }
                    }

                    // The result is null when any download threw. A fresh ResultDownload then lets
                    // the asset loading and the text-only build still go ahead.
                    ResultDownload resultDownload = (ResultDownload) result;

                    if(resultDownload == null) {
                        resultDownload = new ResultDownload();
                    }

                    // Runs after the download, so asset paths fill the bitmap fields that the
                    // network step left alone.
                    CheckFromAssetStream(context,resultDownload,data.url_image,data.url_image_logo);

                    Bitmap bitmapDownloadImage = null;
                    Bitmap bitmapDownloadLogo = null;

                    if (resultDownload != null){
                        bitmapDownloadImage = resultDownload.bitmapImage;
                        bitmapDownloadLogo = resultDownload.bitmapLogo;
                    }

                    // Unlike the info-only path, no large icon is set by default. The large icon
                    // is the main image, not the logo, and only when that image exists.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, data.channel_id)
                            .setSmallIcon(smallIconDefault)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setWhen(System.currentTimeMillis())
                            .setShowWhen(true)
                            .setAutoCancel(true);

                    if(bitmapDownloadImage != null){
                        builder.setLargeIcon(bitmapDownloadImage);
                    }

                    if(data.title != null && data.title.length() > 0){
                        builder.setContentTitle(data.title);
                    }

                    if(data.content != null && data.content.length() > 0){
                        builder.setContentText(data.content);
                    }

                    if (data.sound != null && data.sound.length() > 0){
                        ShowLog("Set Sound:" + data.sound);
                        int soundID = context.getResources().getIdentifier(data.sound, "raw", context.getPackageName());
                        Uri sound = Uri.parse ("android.resource://" + context.getPackageName() + "/" + soundID);
                        builder.setSound(sound);
                    }

                    if(data.is_vibrate){
                        builder.setVibrate(new long[] { 1000, 1000});
                    }

                    builder.setGroup(data.group);

                    PendingIntent pendingIntent = null;
                    int add_icon;

                    // Types 1 and 2 use a big-picture or media style with an optional button. Type
                    // 3 uses a small custom view with the logo, and type 4 uses small and big
                    // custom views. Type 5 uses the s2 layout, type 7 uses one app-named layout
                    // and type 8 uses separate small and big app-named layouts. Type 6 and any
                    // other value post a plain text notification.
                    switch (data.type) {


                        case 1:
                        case 2:

                            BuildImageOrMedia(context,data,builder,bitmapDownloadImage);

                            pendingIntent = GetInAppPendingIntent(context,data);

                            if (data.button_name != null && data.button_name.length() > 0){
                                // For icon_button values outside 1 to 6 this path falls back to
                                // push_icon_4, whereas the info-only path falls back to the app
                                // icon.
                                add_icon = R.drawable.push_icon_4;
                                switch (data.icon_button){
                                    case 1:{
                                        add_icon = R.drawable.push_icon_1;
                                        break;
                                    }
                                    case 2: {
                                        add_icon = R.drawable.push_icon_2;
                                        break;
                                    }
                                    case 3:{
                                        add_icon = R.drawable.push_icon_3;
                                        break;
                                    }
                                    case 4:{
                                        add_icon = R.drawable.push_icon_4;
                                        break;
                                    }
                                    case 5:{
                                        add_icon = R.drawable.push_icon_5;
                                        break;
                                    }
                                    case 6:{
                                        add_icon = R.drawable.push_icon_6;
                                        break;
                                    }
                                }

                                builder.addAction(add_icon, data.button_name, pendingIntent);
                            }

                            break;

                        case 3:
                            // Here the image_app view shows the logo only if one was loaded; the
                            // main image is not used by this type.
                            contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);
                            contentViewSmall.setTextViewText(R.id.title, data.title);
                            contentViewSmall.setTextViewText(R.id.text, data.content);
                            if(bitmapDownloadLogo != null){
                                contentViewSmall.setImageViewBitmap(R.id.image_app, bitmapDownloadLogo);
                            }

                            builder.setCustomContentView(contentViewSmall).setCustomBigContentView(contentViewSmall);

                            pendingIntent = GetInAppPendingIntent(context,data);
                            break;

                        case 4: {
                            // The big view shows the main image in image_pic, and both views show
                            // the logo in image_app when it is present.
                            contentViewBig = new RemoteViews(context.getPackageName(), R.layout.custom_notification_big);
                            contentViewSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification_small);

                            contentViewBig.setTextViewText(R.id.title, data.title);
                            contentViewSmall.setTextViewText(R.id.title, data.title);

                            contentViewBig.setTextViewText(R.id.text, data.content);
                            contentViewSmall.setTextViewText(R.id.text, data.content);

                            if (bitmapDownloadImage != null) {
                                contentViewBig.setImageViewBitmap(R.id.image_pic, bitmapDownloadImage);
                            }

                            if (bitmapDownloadLogo != null) {
                                contentViewBig.setImageViewBitmap(R.id.image_app, bitmapDownloadLogo);
                                contentViewSmall.setImageViewBitmap(R.id.image_app, bitmapDownloadLogo);
                            }

                            builder.setCustomContentView(contentViewSmall).setCustomBigContentView(contentViewBig);

                            pendingIntent = GetInAppPendingIntent(context,data);
                        }
                        break;

                        case 5:
                        {
                            // This is the same layout resource as R.layout.custom_s2_small on the
                            // info-only path, but it is looked up by name at run time.
                            int resLayoutS2 = context.getResources().getIdentifier("custom_s2_small", "layout", context.getPackageName());
                            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), resLayoutS2);
                            remoteViews.setTextViewText(R.id.title, data.title);
                            remoteViews.setTextViewText(R.id.text, data.content);
                            remoteViews.setTextViewText(R.id.button_name, data.button_name);
                            builder.setCustomContentView(remoteViews).setCustomBigContentView(remoteViews);
                            pendingIntent = GetInAppPendingIntent(context,data);

                            break;
                        }


                        case 7:
                        case 8:
                        {
                            try{
                                RemoteViews remoteViews;
                                int resLayout;
                                // Type 7 uses one layout for both sizes and shows only the logo.
                                // Type 8 adds the layout_big view for the expanded size, which
                                // also shows the main image.
                                if(data.type == 7){

                                    resLayout = context.getResources().getIdentifier(data.layout_small, "layout", context.getPackageName());
                                    remoteViews = new RemoteViews(context.getPackageName(), resLayout);
                                    remoteViews.setTextViewText(R.id.title, data.title);
                                    remoteViews.setTextViewText(R.id.text, data.content);

                                    if (bitmapDownloadLogo != null) {
                                        remoteViews.setImageViewBitmap(R.id.image_app, bitmapDownloadLogo);
                                    }

                                    remoteViews.setTextViewText(R.id.extra_text_1, data.extra_text_1);
                                    remoteViews.setTextViewText(R.id.extra_text_2, data.extra_text_2);
                                    remoteViews.setTextViewText(R.id.extra_text_3, data.extra_text_3);

                                    builder.setCustomContentView(remoteViews).setCustomBigContentView(remoteViews);

                                }else {

                                    resLayout = context.getResources().getIdentifier(data.layout_small, "layout", context.getPackageName());
                                    remoteViews = new RemoteViews(context.getPackageName(), resLayout);
                                    remoteViews.setTextViewText(R.id.title, data.title);
                                    remoteViews.setTextViewText(R.id.text, data.content);

                                    remoteViews.setTextViewText(R.id.extra_text_1, data.extra_text_1);
                                    remoteViews.setTextViewText(R.id.extra_text_2, data.extra_text_2);
                                    remoteViews.setTextViewText(R.id.extra_text_3, data.extra_text_3);

                                    // layout_big is read only for type 8, so a type 7 payload does
                                    // not need it.
                                    int resLayout2 = context.getResources().getIdentifier(data.layout_big, "layout", context.getPackageName());
                                    RemoteViews bigPushLayout = new RemoteViews(context.getPackageName(), resLayout2);
                                    bigPushLayout.setTextViewText(R.id.title, data.title);
                                    bigPushLayout.setTextViewText(R.id.text, data.content);

                                    bigPushLayout.setTextViewText(R.id.extra_text_1, data.extra_text_1);
                                    bigPushLayout.setTextViewText(R.id.extra_text_2, data.extra_text_2);
                                    bigPushLayout.setTextViewText(R.id.extra_text_3, data.extra_text_3);

                                    if (bitmapDownloadImage != null) {
                                        bigPushLayout.setImageViewBitmap(R.id.image_pic, bitmapDownloadImage);
                                    }

                                    if (bitmapDownloadLogo != null) {
                                        bigPushLayout.setImageViewBitmap(R.id.image_app, bitmapDownloadLogo);
                                        remoteViews.setImageViewBitmap(R.id.image_app, bitmapDownloadLogo);
                                    }

                                    builder.setCustomContentView(remoteViews).setCustomBigContentView(bigPushLayout);

                                }

                            }catch (Exception e){
                                ShowLog("Create CUSTOM_BY_APP Image exception:" + e.getMessage());
                            }

                            // This is reached even when building the layout threw, so the tap
                            // target and button still exist.
                            pendingIntent = GetInAppPendingIntent(context,data);
                        }
                        break;

                        default:
                            break;

                    }

                    if (data.is_touch_all){
                        builder.setContentIntent(pendingIntent);
                    }

                    // notificationId is a unique int for each notification
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    // Same id rule as the info-only path: a newer post with an equal
                    // notification_id replaces the older one.
                    notificationManager.notify(data.notification_id, builder.build());
                }
            });


        }


    }


    /**
     * Runs for both immediate and alarm-delivered pushes. It parses the JSON again, fills in
     * defaults and chooses a builder.
     */
    private void OnProcessCreateNotification(Context context,String jsonData) {

        ShowLog(jsonData);
    // Process get data and create local noti here

        Gson gson = new Gson();
        AmaNotificationData data = gson.fromJson(jsonData, AmaNotificationData.class);

        // This only logs; the check inside the do-block is what actually stops a type of zero or
        // below.
        if (data.type <= 0){
            ShowLog("Can not push with type message is lower than 0 ");
        }

        // Mirrors the fallback in CreateNotificationChannel, so the channel the builder posts to
        // is the one created there.
        if(data.channel_id==null||data.channel_id.length()<1){
            data.channel_id = DEFAULT_CHANNEL_ID;
        }

        if(data.group==null||data.group.length()<1){
            data.group = DEFAULT_GROUP;
        }

        // A do/while(false) block, so break can skip the dispatch without a return.
        do{
            if(data == null || data.type <= 0){
                break;
            }

            // Both values must be longer than five characters to take the image path. For example,
            // url_image "a.png" has exactly five characters, so with no logo it goes to the
            // info-only builder and the image is ignored.
            if ((data.url_image != null && data.url_image.length() > 5)||
                    (data.url_image_logo != null && data.url_image_logo.length() > 5)){

                OnCreatePushAfterDownloadImage(context,data);

            }else {
                OnCreatePushWithInfoOnly(context,data);
            }

        }while (false);

    }

    /**
     * Uses the activity Unity currently holds as the Context, so it must be called while that
     * activity exists.
     */
    public static void UnityCreateNotificationChannel(String channelId, String channelName, String channelDescription){
        CreateNotificationChannel(UnityPlayer.currentActivity,channelId,channelName,channelDescription);
    }

    public static void UnityRegisterPushNotification(String jsonData){
        RegisterPushNotification(UnityPlayer.currentActivity,jsonData);
    }

    public static void UnityClearAllShowingNotification(){
        ClearAllShowingNotification(UnityPlayer.currentActivity);
    }

    public static void UnitySetLog(boolean in_log){
        SetLog(in_log);
    }

    /**
     * Reports MIN_SDK_SUPPORT to Unity; nothing else in this class reads that value.
     */
    public static int UnityGetMinSdkSupport(){
        return MIN_SDK_SUPPORT;
    }

    /**
     * Cancels a scheduled alarm by its push id through the current Unity activity.
     */
    public static void UnityCancelNotificationById(int nPushId){
        CancelNotificationById(UnityPlayer.currentActivity,nPushId);
    }

    //Create Push Notification Here
    public static void RegisterPushNotification(Context context,String jsonData){

        // Silently returns, apart from a log line, for packages that CheckAllowBundleID rejects.
        // Nothing is scheduled or shown for them.
        if (!CheckAllowBundleID(context)) {
            ShowLog("Just Support for Welvolia Game");
            return;
        }

        try{
            Gson gson = new Gson();
            AmaNotificationData data = gson.fromJson(jsonData, AmaNotificationData.class);

            if (data.type <= 0){
                ShowLog("Can not push with type message is lower than 0 ");
            }

            // Each registration re-creates the payload's channel with fixed name and description
            // strings.
            CreateNotificationChannel(context,data.channel_id,"Push Notification", "Push In Game");

            Intent intent = new Intent(context, WelvoliaPushManager.class);
            intent.putExtra(NOTIFICATION_DATA, jsonData);
            // Built even for immediate pushes. With FLAG_CANCEL_CURRENT, any earlier PendingIntent
            // for this notification_id is cancelled, so registering an id replaces a delayed push
            // already pending under that id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, data.notification_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // A delay of zero or less builds on the calling thread through the singleton, with no
            // alarm.
            if (data.after_second <= 0) {
                WelvoliaPushManager.getInstance().OnProcessCreateNotification(context,jsonData);
            } else {

                long nowTime = System.currentTimeMillis();
                ShowLog("Time now:" + nowTime);

                // after_second is in seconds; for example, 60 gives nowTime plus 60000 ms.
                long invokeTime = nowTime + data.after_second * 1000;

                ShowLog("Time Invoke:" + invokeTime);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // RTC_WAKEUP fires at wall-clock time even if the device is asleep. set is inexact
                // from API 19 on, so delivery may be batched later than invokeTime.
                am.set(AlarmManager.RTC_WAKEUP, invokeTime, pendingIntent);

                ShowLog("CreateNormalLocalPush:Finish");
            }

        }catch (Exception e){
            // Malformed JSON or any other failure ends here: it is logged, and no push is shown or
            // scheduled.
            ShowLog("RegisterPushNotification exception:" + e.getMessage());
        }
    }

    /**
     * Receives the alarm broadcast set in RegisterPushNotification. An intent without the
     * NOTIFICATION_DATA extra, or with it empty, is ignored.
     */
    @Override
    public void onReceive(Context context, Intent in_intent) {
        ShowLog("WelvoliaPushManager onReceive");
        String nJsonData = in_intent.getStringExtra(NOTIFICATION_DATA);
        if (nJsonData != null && nJsonData.length() > 0){
            ShowLog("WelvoliaPushManager onReceive Begin");
            OnProcessCreateNotification(context,nJsonData);
        }
    }

    /**
     * Inner, non-static task, so it holds a reference to the outer manager while it runs.
     */
    public class RequestBitmap extends AsyncTask<String, String, ResultDownload> {

        private DownloadCallback downloadCallBack;

        /**
         * Downloads the image and then the logo, one after the other. Each is fetched only if it
         * is longer than five characters and contains "http". Any exception in either download
         * makes the whole result null, which drops even a bitmap already decoded.
         */
        private ResultDownload RequestBitmapData(String nImageUrl,String nLogoUrl){

            ResultDownload resultDownload = new ResultDownload();

            try{

                if (nImageUrl != null && nImageUrl.length() > 5 && nImageUrl.contains("http")){
                    URL urlConnect = new URL(nImageUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlConnect.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    resultDownload.bitmapImage = BitmapFactory.decodeStream( inputStream );
                    inputStream.close();
                    connection.disconnect();
                }

                if (nLogoUrl != null && nLogoUrl.length() > 5 && nLogoUrl.contains("http")){
                    URL urlConnect = new URL(nLogoUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlConnect.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    resultDownload.bitmapLogo = BitmapFactory.decodeStream( inputStream );
                    inputStream.close();
                    connection.disconnect();
                }

            }catch (Exception e){
                e.printStackTrace();
                return null;
            }

            return resultDownload;
        }

        @Override
        protected ResultDownload doInBackground(String... taskParams) {
            // Runs on a background thread, taking the image and logo values in the order
            // RequestDownloadBitmap passes them.
            return RequestBitmapData(taskParams[0],taskParams[1]);
        }

        @Override
        protected void onPostExecute(ResultDownload result) {
            // onPostExecute runs on the main thread, so the callback builds and posts the
            // notification there. It reads the callback set by RequestDownloadBitmap.
            if (downloadCallBack != null){
                downloadCallBack.onSuccess(result);
            }
        }
    }



}
