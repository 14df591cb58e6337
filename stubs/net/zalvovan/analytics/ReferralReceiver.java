// Stand-in for the maker's analytics referral receiver: it logs the install referrer it gets.
package net.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ReferralReceiver", "referrer " + intent.getStringExtra("referrer"));
    }
}
