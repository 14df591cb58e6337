/*
 * Receiver that handles two actions independently. Connectivity changes are reduced to a Wi-Fi
 * flag and sent to Unity through MainUnityPlayerActivity.SendNetworkChange. Install referrer
 * broadcasts are handed unchanged to both the tracker and the referral receiver.
 */
package com.zalvovan.epic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobileapptracker.Tracker;

import net.zalvovan.analytics.ReferralReceiver;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                MainUnityPlayerActivity.SendNetworkChange(false);
                return;
            }

            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // False when there is no active network or when its type name is anything other than
            // WIFI, such as MOBILE.
            boolean isWiFi =  activeNetwork != null && (activeNetwork.getTypeName().equals("WIFI"));

            MainUnityPlayerActivity.SendNetworkChange(isWiFi);
        }

        if( intent.getAction().equals("com.android.vending.INSTALL_REFERRER") ) {
            Tracker tracker = new Tracker();
            tracker.onReceive(context, intent);

            ReferralReceiver referralReceiver = new ReferralReceiver();
            referralReceiver.onReceive(context, intent);

        }
    }
}
