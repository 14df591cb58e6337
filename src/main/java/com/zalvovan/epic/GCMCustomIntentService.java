/*
 * Extends the push service so that, after the base class has handled each message, pushes it
 * classifies as in-game also post a system notification. The notification text is the URL-decoded
 * alert extra, and tapping it opens MainUnityPlayerActivity.
 */
package com.zalvovan.epic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.net.URLDecoder;

import net.zalvovan.push.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		super.onRegistered(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		if (isInGamePush(intent)) {			
			showInGameNotification(context, intent);
		}
	}
	
	private void showInGameNotification(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String message = extras.getString("alert");
	    // The icon is looked up by resource name at run time, and getIdentifier returns 0 when no
	    // drawable named push_icon exists.
	    int icon = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
	    
		Intent intent_for_pending = new Intent(context, MainUnityPlayerActivity.class);
        intent_for_pending.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and flags 0, tapping opens the main activity, or brings it forward
        // and clears the activities above it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent_for_pending, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(pi)
                .setContentText(urlDecode(message))
                .setSmallIcon(icon)
                .setDefaults(NotificationCompat.DEFAULT_SOUND
                 | NotificationCompat.DEFAULT_VIBRATE);


        final Notification notification = builder.build();
        notification.contentIntent = pi;

        // A fixed ID of 0 means each new in-game push replaces the one still showing instead of
        // stacking beside it.
        int GCMNotifyId = 0;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(GCMNotifyId, notification);
	}
	
	// Returns the input unchanged when it cannot be decoded
	private String urlDecode(String str) {
		String result = str;
		try {
			// For example, Hello%20World%21 becomes Hello World!, and a plus sign becomes a space.
			result = URLDecoder.decode(str, "UTF-8");
		} catch (Exception ex) {
		}

		return result;
	}
}
