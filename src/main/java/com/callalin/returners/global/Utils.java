/*
 * Routes incoming push payloads either to the running Unity game or to the system notification
 * tray. scheduleJob copies the payload into job extras and hands it to NotifyJobService through
 * the JobScheduler. notify copies the payload into a fresh Bundle and then picks a path. If the
 * screen is on and the launcher activity is on top, the payload goes to Unity as JSON; otherwise
 * it is posted as a notification. Every path reads and writes the same seven keys: meta, msgType,
 * senderNPSN, message, notificationID, repeat and isLocalPush.
 */
package com.callalin.returners.global;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 유틸모음
 *
 */
public class Utils {
    public static final String TAG = "returners";
    /**
     * Process-wide counter that starts at 1 and goes up by one on each sendNotification call;
     * being static, it restarts at 1 whenever the process is recreated.
     */
    public static int NOTIFICATION_BAR_ID = 1;

    /**
     * Resolved by name as drawable resources of the app's own package each time a notification is
     * built.
     */
    private static final String largeIconName = "ic_returners";
    private static final String smallIconName = "ic_status";
    /**
     * Fully opaque (alpha 255) colour used both as the notification accent and as the channel
     * light colour.
     */
    private static final int notiColor = Color.argb(255,45,147,189);

    /**
     * On API 26 and up, schedules NotifyJobService with the payload as extras; below that the
     * payload is only logged as an error and dropped.
     */
    public static void scheduleJob(Context con, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 26) {
            ComponentName serviceComponent = new ComponentName(con, NotifyJobService.class);
            // The job id is fixed at 0, so a new call replaces any job of this service that is
            // still pending instead of queueing a second one.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            // The job may start no earlier than 1 s after scheduling, and the 3 s override
            // deadline forces it to run by then even if other constraints are unmet.
            builder.setMinimumLatency(1000);
            builder.setOverrideDeadline(3000);
            PersistableBundle extras = new PersistableBundle();
            // Only the seven push keys reach the job; any other extra in the incoming bundle is
            // lost here.
            Utils.copyBaseBundle(bundle, extras);
            builder.setExtras(extras);
            JobScheduler jobScheduler = con.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } else {
            Log.e(TAG, "Utils.scheduleJob:Invalid Version:" + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Copies only the seven push keys and drops any other key. A missing string becomes null and a
     * missing boolean false, so after a copy those keys are present even if the source lacked
     * them; a missing notificationID stays missing. Below API 26 the copy happens only when both
     * sides are Bundle; otherwise nothing is copied and nothing is logged.
     */
    public static void copyBaseBundle(BaseBundle src, BaseBundle tar) {
        if (Build.VERSION.SDK_INT >= 26) {
            // A null on either side ends the copy after logging, leaving the target untouched.
            if (src == null || tar == null) {
                Log.e(TAG, "copyBundle: src or tar is null");
                return;
            }
            String meta = src.getString("meta");
            String msgType = src.getString("msgType");
            String senderNPSN = src.getString("senderNPSN");
            String message = src.getString("message");
            int notificationID = src.getInt("notificationID");
            boolean repeat = src.getBoolean("repeat");
            boolean isLocalPush = src.getBoolean("isLocalPush");

            tar.putString("meta", meta);
            tar.putString("msgType", msgType);
            tar.putString("senderNPSN", senderNPSN);
            tar.putString("message", message);
            if (src.containsKey("notificationID")) tar.putInt("notificationID", notificationID);
            tar.putBoolean("repeat", repeat);
            tar.putBoolean("isLocalPush", isLocalPush);
        } else if (src instanceof Bundle && tar instanceof Bundle) {
            copyBundle((Bundle) src, (Bundle) tar);
        }
    }

    /**
     * Same key-by-key copy as copyBaseBundle, typed on Bundle, and used by it below API 26;
     * missing strings become null and missing booleans false.
     */
    public static void copyBundle(Bundle src, Bundle tar) {
        if (src == null || tar == null) {
            Log.e(TAG, "convertBundle: src or tar is null");
            return;
        }
        String meta = src.getString("meta");
        String msgType = src.getString("msgType");
        String senderNPSN = src.getString("senderNPSN");
        String message = src.getString("message");
        int notificationID = src.getInt("notificationID");
        boolean repeat = src.getBoolean("repeat");
        boolean isLocalPush = src.getBoolean("isLocalPush");

        tar.putString("meta", meta);
        tar.putString("msgType", msgType);
        tar.putString("senderNPSN", senderNPSN);
        tar.putString("message", message);
        if (src.containsKey("notificationID")) tar.putInt("notificationID", notificationID);
        tar.putBoolean("repeat", repeat);
        tar.putBoolean("isLocalPush", isLocalPush);
    }

    /**
     * Normalizes the payload first, so both branches see the same seven keys; for example, a
     * source without "repeat" yields extras with repeat=false.
     */
    public static void notify(Context con, BaseBundle bundle) {
        Bundle extras = new Bundle();
        Utils.copyBaseBundle(bundle, extras);
        // foreground 확인
        if (isRunningForeground(con)) {
            Log.v(TAG, "notify:[Foreground] !");
            // The JSON string is delivered to the Unity object "NPAccount" through its
            // "OnReceiveNotification" method.
            UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));
        } else {
            Log.v(TAG, "notify:[Backgroud] " + "sendNotification !");
            sendNotification(con, extras);
        }
    }

    // 화면 켜져 있고, 메인 액티비티가 최상위에 있어야 함
    private static boolean isRunningForeground(Context context) {
        // The screen check runs first and short-circuits, so the activity lookups happen only
        // while the screen is on; the two full class names must match exactly.
        return isScreenOn(context) && getMainActivity(context).equals(getTopActivity(context));
    }

    // 화면이 켜져있는지 여부
    private static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    // 배경이 아닌 최상위 구성요소의 패키지 이름
    private static String getTopActivityPackageName(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        // With a limit of 1, the returned list holds only the most recent task, whose top activity
        // is read.
        ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
        ComponentName componentName = taskInfo.topActivity;
        return componentName.getPackageName();
    }

    // 배경이 아닌 최상위 구성요소의 클래스명
    private static String getTopActivity(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
        ComponentName componentName = taskInfo.topActivity;
        return componentName.getClassName();
    }

    // 메인 액티비티 클래스명
    private static String getMainActivity(Context ctx) {
        String pName = ctx.getPackageName();
        // The launch intent's component is the activity declared as the package's launcher entry,
        // which is what counts as the main activity.
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);
        return launchIntent.getComponent().getClassName();
    }

    /**
     * 가공된 bundle 을 통해 푸시 생성
     */
    private static void sendNotification(Context ctx, Bundle bundle) {
        // Every resource lookup below is made by name against this package.
        final String PKG_NAME = ctx.getPackageName();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The ++ runs on every call, even when the key exists. A push without notificationID
        // takes the counter value.
        int curNotiID = bundle.getInt("notificationID", NOTIFICATION_BAR_ID++);

        Intent intent = new Intent(ctx, MainActivity.class);
        // Using the notification id as request code gives each id its own PendingIntent; every one
        // of them opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID, intent, 0);

        int largeIconResID = ctx.getResources().getIdentifier(largeIconName, "drawable", PKG_NAME);
        int smallIconResID = ctx.getResources().getIdentifier(smallIconName, "drawable", PKG_NAME);
        Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), largeIconResID);
        // The builder is shared by both SDK branches; only the channel id differs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setLargeIcon(largeIcon)
                .setSmallIcon(smallIconResID)
                .setColor(notiColor)
                .setAutoCancel(true)
                .setContentTitle(ctx.getResources().getString(ctx.getResources().getIdentifier("app_name", "string", PKG_NAME)))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString("message")))
                .setContentText(bundle.getString("message"));
        builder.setContentIntent(contentIntent);

        try {
            Notification notification = null;
            // From API 26 a notification must name a channel, so the "returners" channel is
            // created on first use.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channel 존재 확인. 없을 경우 생성.
                if (mNotifyMgr.getNotificationChannel("returners") == null) {
                    Log.v(TAG, "Notification Channel is null. Creating ...");
                    // Create a NotificationChannel
                    NotificationChannel mChannel = new NotificationChannel("returners", "returners_notification", NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setDescription("Returners Notification");
                    mChannel.enableLights(true);
                    mChannel.setLightColor(notiColor);
                    // Pattern alternates off and on times in milliseconds: wait 100, vibrate 200,
                    // wait 100, vibrate 200.
                    mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
                    // On a secure lock screen the notification is shown with its content hidden.
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    mNotifyMgr.createNotificationChannel(mChannel);
                }
                builder.setChannelId("returners");
                notification = builder.build();
            } else {
                notification = builder.build();
            }

            Log.v(TAG, "sendNotification: notification id=" + curNotiID);
            // Posting with an id that is already shown replaces that notification rather than
            // adding another.
            notificationManager.notify(curNotiID, notification);
        } catch (Exception exc) {
            // Any failure in building or posting is only logged, and the notification is not
            // shown.
            Log.e(TAG, exc.toString());
        }
    }

    /**
     * Builds the JSON sent to Unity: null strings become "", a missing notificationID becomes 0,
     * and meta is nested as an object when it parses as JSON. For example, meta {"a":1} becomes an
     * object, meta abc stays the string "abc", and a null meta becomes "" because parsing ""
     * throws.
     */
    private static String convertBundleToJsonString(Bundle bundle) {
        JSONObject rootObject = new JSONObject();

        String meta = bundle.getString("meta");
        String msgType = bundle.getString("msgType");
        String senderNPSN = bundle.getString("senderNPSN");
        String message = bundle.getString("message");
        int notificationID = bundle.getInt("notificationID");
        boolean repeat = bundle.getBoolean("repeat");
        boolean isLocalPush = bundle.getBoolean("isLocalPush");

        try {
            rootObject.put("msgType", msgType != null ? msgType : "");
            rootObject.put("senderNPSN", senderNPSN != null ? senderNPSN : "");
            rootObject.put("message", message != null ? message : "");
            rootObject.put("notificationID", notificationID);
            rootObject.put("repeat", repeat);
            rootObject.put("isLocalPush", isLocalPush);

            meta = meta != null ? meta : "";
            try {
                JSONObject metaObject = new JSONObject(meta);
                rootObject.put("meta", metaObject);
            } catch (JSONException ex) {
                rootObject.put("meta", meta != null ? meta : "");
            }
        } catch (JSONException e) {
            // If a put fails, the keys already added are still returned in the partial object.
            e.printStackTrace();
        }

        return rootObject.toString();
    }
}
