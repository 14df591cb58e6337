/*
 * Drives GCMCustomIntentService under Robolectric with the registration and message intents that
 * Google Cloud Messaging delivers, then checks what reaches Unity and which notifications are
 * posted. Unity messages and service log lines are read back through the activity test's logged
 * helper. deliver builds, creates and starts a new service instance for each intent. push adds the
 * alert and the optional in-game flag, then returns every notification posted so far in the test,
 * not only the one from that push.
 */
package com.zalvovan.epic;

import static com.zalvovan.epic.MainUnityPlayerActivityTest.launch;
import static com.zalvovan.epic.MainUnityPlayerActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMCustomIntentServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        // startCommand passes flags 0 and start id 1, the id that the stub service hands to
        // stopSelf when it finishes.
        Robolectric.buildService(GCMCustomIntentService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> push(String alert, String ingame) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert);
        if (ingame != null) {
            message.putExtra("ingame", ingame);
        }
        deliver(message);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registrationIdReachesUnity() throws Exception {
        launch();
        // launch runs first so the activity exists when GetRegistrationID reads back the id that
        // the service stored.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        assertEquals("reg-42", MainUnityPlayerActivity.GetRegistrationID());
        MainUnityPlayerActivity.SendRegistrationID("reg-42");
        assertTrue(logged("Unity").contains("SDK_MANAGER.GetRegistrationID_callback(reg-42)"));
    }

    @Test
    public void inGamePushPostsOneNotificationThatOpensTheGame() {
        // The same push is sent twice, yet only one notification is expected, so a repeated push
        // replaces the earlier one instead of stacking.
        push("Hello+World%21", "true");
        List<Notification> posted = push("Hello+World%21", "true");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The alert is URL-decoded before it is shown: "+" becomes a space and "%21" becomes "!".
        assertEquals("Hello World!", shadowOf(notification).getContentText());
        assertEquals(app.getResources().getIdentifier("push_icon", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
        assertEquals(MainUnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Each of the two pushes leaves one line under this tag.
        assertEquals(2, logged("GCMIntentService").size());
    }

    @Test
    public void pushWithoutInGamePostsNothingAndUndecodableAlertIsShownAsItCame() {
        assertEquals(0, push("Hello", null).size());
        assertEquals(0, push("Hello", "false").size());
        // "100%" is not valid percent-encoding, so decoding fails and the alert is shown exactly
        // as it arrived.
        assertEquals("100%", shadowOf(push("100%", "true").get(0)).getContentText());
    }
}
