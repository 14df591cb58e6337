// Stand-in for MobileAppTracking's referral receiver (an ad-tracking service): it logs the install
// referrer it gets.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tracker", "referrer " + intent.getStringExtra("referrer"));
    }
}
