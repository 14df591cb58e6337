// Stand-in for the maker's push service: it handles the registration and message intents that
// Google Cloud Messaging delivers, and its default handling only logs what it got.
package net.zalvovan.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            GCMRegistrar.setRegistrationId(this, registrationId);
            onRegistered(this, registrationId);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onRegistered(Context context, String registrationId) {
        Log.i("GCMIntentService", "onRegistered " + registrationId);
    }

    protected void onMessage(Context context, Intent intent) {
        Log.i("GCMIntentService", "onMessage " + intent.getExtras());
    }

    protected boolean isInGamePush(Intent intent) {
        return "true".equals(intent.getStringExtra("ingame"));
    }
}
