/*
 * Robolectric tests of the push service, driven by handing intents straight to
 * GCMIntentService.onHandleIntent. Registration intents update the device token kept in the stats
 * SharedPreferences. A received message must post exactly one notification. Its tap intent is then
 * followed through the splash into RootActivity, and from there to the outside viewer for the
 * message's URL.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SplashscreenActivity;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.Utils;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh service and the
     * same notification manager lookup.
     */
    private final Context context = GBApplication.getAppContext();
    private final GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private static Intent registration(String extra, String value) {
        return new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(extra, value);
    }

    /**
     * Adds the receive action to the message and returns the single notification it produced; any
     * other count of notifications fails the test.
     */
    private Notification receive(Intent message) {
        service.onHandleIntent(message.setAction(GCMBaseIntentService.ACTION_RECEIVE));
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(0);
    }

    /** The token is kept, a message posts its notification, and its tap opens the splash, then the section. */
    @Test
    public void registrationAndMessageOpenTheSection() throws Exception {
        SharedPreferences stats = context.getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Each registration intent carries one extra naming its outcome: registration_id stores
        // the value as the token, and unregistered empties the kept token.
        service.onHandleIntent(registration("registration_id", "token-1"));
        assertEquals("token-1", stats.getString(StatsManager.DEVICE_TOKEN, null));
        service.onHandleIntent(registration("unregistered", "token-1"));
        assertEquals("", stats.getString(StatsManager.DEVICE_TOKEN, null));
        service.onHandleIntent(registration("registration_id", "token-2"));
        // A registration followed by an error must leave the kept token empty.
        service.onHandleIntent(registration("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("", stats.getString(StatsManager.DEVICE_TOKEN, null));

        // The extras give the message text, a sound number, a URL, the section to open and a
        // notification id.
        Notification notification = receive(new Intent().putExtra("body", "A new museum").putExtra("sound", "03")
                .putExtra("url", "http://www.m1.example").putExtra("id_section", "1001").putExtra("id_notif", "7"));
        assertEquals("A new museum", shadowOf(notification).getContentText());
        assertEquals("Obvizo Maps", shadowOf(notification).getContentTitle());
        // Masking checks FLAG_AUTO_CANCEL alone, since other flags may also be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // The sound is compared by content: the notification's sound URI must read the same bytes
        // as the raw resource android_gcm_03, which the sound extra selects.
        assertEquals(Utils.readStream(context.getResources().openRawResource(R.raw.android_gcm_03)),
                Utils.readStream(context.getContentResolver().openInputStream(notification.sound)));

        // The intent saved in the PendingIntent is read directly, so nothing has to be launched to
        // inspect the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("notif_id"));
        // The splash reads the tap intent, and the section id must reach the RootActivity intent
        // it starts.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, tap).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent rootIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals("1001", rootIntent.getStringExtra(RootActivity.EXTRA_SECTION_ID));
        RootActivity root = Robolectric.buildActivity(RootActivity.class, rootIntent).setup().get();
        // RootActivity must start the viewer for the message's URL as soon as setup returns.
        Intent viewer = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("http://www.m1.example"), viewer.getData());
    }

    /** A message without a sound plays the default one. */
    @Test
    public void noSoundPlaysTheDefault() {
        Notification notification = receive(new Intent().putExtra("body", "Hello"));
        // Without a sound extra, the system's default notification sound is used.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
    }
}
