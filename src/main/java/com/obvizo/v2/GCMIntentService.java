/*
 * Handles Google Cloud Messaging callbacks for this app. Registration stores the device token in
 * StatsManager, while an error or unregistration replaces it with an empty string. Each incoming
 * message has its extras read and turned into a system notification whose tap opens
 * SplashscreenActivity carrying the url, section id and notification id. A two-digit sound code
 * from the message picks one of sixteen bundled sounds; anything else uses the default
 * notification sound.
 */
package com.obvizo.v2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Read during static initialization; Android runs Application.onCreate before creating a
     * service, so GBApplication's context is already set here.
     */
    private static final String mSenderId = GBApplication.getAppContext().getString(R.string.gcm_id);

    public GCMIntentService() {
        super(mSenderId);
    }

    @SuppressLint("NewApi")
    private static void generateNotification(Context context, String textMessage, String id_notif, String sound, String url, String sectionId,
            String itemId) {
        GBLog.important("GCMIntentService", "generating notification with this data: " + textMessage + " SOUND " + sound + " URL " + url
                + " SECTION_ID " + sectionId + " ITEM_ID " + itemId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, SplashscreenActivity.class);

        if (url != null) {
            notificationIntent.putExtra("url", url);
        }

        if (sectionId != null) {
            notificationIntent.putExtra("sectionId", sectionId);
        }
        notificationIntent.putExtra("notif_id", id_notif);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message,
        // replacing its extras with the newest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon_notif);
        builder.setTicker(textMessage);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(context.getString(R.string.application_name));
        builder.setContentText(textMessage);
        builder.setContentIntent(pendingIntent);

        // BigTextStyle lets the expanded notification show the whole message instead of one
        // truncated line.
        Notification notification = new NotificationCompat.BigTextStyle(builder).bigText(textMessage).build();

        // Code "05" gives R.raw.android_gcm_05 and a resource URI ending in that id; a null or
        // unknown code gives -1 and the default ringtone.
        int soundId = getSoundId(sound);
        if (soundId == -1) {
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/com.obvizo.v2/" + soundId);
        }

        // Dismisses the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        GBLog.i("GCMIntentService", notification.toString());
        // Assigned rather than or-ed, and DEFAULT_SOUND is left out so the sound chosen above
        // stays in effect.
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

        // Id 0 is fixed, so each new message replaces the previous notification rather than adding
        // another.
        nm.notify(0, notification);
    }

    @Override
    protected void onError(Context context, String error) {
        GBLog.important("GCMIntentService", "On Error = " + error);
        // An empty string stands for having no valid token.
        StatsManager.getInstance().setDeviceToken("");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        GBLog.d("GCM", "RECIEVED A MESSAGE");
        // Bundle.getString returns null for any key absent from the message, and
        // generateNotification copes with a null url or section id.
        Bundle extras = intent.getExtras();

        String textMessage = extras.getString("body");
        String id_notif = extras.getString("id_notif");
        String sound = extras.getString("sound");
        String url = extras.getString("url");
        String sectionId = extras.getString("id_section");
        String itemId = extras.getString("id_item");
        generateNotification(context, textMessage, id_notif, sound, url, sectionId, itemId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        StatsManager.getInstance().setDeviceToken(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        StatsManager.getInstance().setDeviceToken("");
    }

    /**
     * Only exact, case-sensitive codes "01" through "16" match; "1", "17" and null all return -1.
     */
    private static int getSoundId(String data) {
        if (data != null) {
            if (data.contentEquals("01"))
                return R.raw.android_gcm_01;
            else if (data.contentEquals("02"))
                return R.raw.android_gcm_02;
            else if (data.contentEquals("03"))
                return R.raw.android_gcm_03;
            else if (data.contentEquals("04"))
                return R.raw.android_gcm_04;
            else if (data.contentEquals("05"))
                return R.raw.android_gcm_05;
            else if (data.contentEquals("06"))
                return R.raw.android_gcm_06;
            else if (data.contentEquals("07"))
                return R.raw.android_gcm_07;
            else if (data.contentEquals("08"))
                return R.raw.android_gcm_08;
            else if (data.contentEquals("09"))
                return R.raw.android_gcm_09;
            else if (data.contentEquals("10"))
                return R.raw.android_gcm_10;
            else if (data.contentEquals("11"))
                return R.raw.android_gcm_11;
            else if (data.contentEquals("12"))
                return R.raw.android_gcm_12;
            else if (data.contentEquals("13"))
                return R.raw.android_gcm_13;
            else if (data.contentEquals("14"))
                return R.raw.android_gcm_14;
            else if (data.contentEquals("15"))
                return R.raw.android_gcm_15;
            else if (data.contentEquals("16"))
                return R.raw.android_gcm_16;
        }

        return -1;

    }
}
