/*
 * Sends the broadcasts that the app's manifest-declared receivers handle, then checks the outcome
 * in the log. A connectivity change must reach Unity as a flag that is true only for wifi. One
 * install referrer must reach both the Tracker stub and the ReferralReceiver stub unchanged.
 * broadcast idles the main looper so that the queued delivery finishes before the assertions, and
 * connectivityChangesTo sets the active network first so the receiver sees the new state when it
 * runs.
 */
package com.zalvovan.epic;

import static com.zalvovan.epic.MainUnityPlayerActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectivityChangesTo(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A connected network as Android reports it, with the type name that it gives each type. */
    private static NetworkInfo network(int type, String typeName) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset, so it is set by reflection to what a device
        // would report for that type.
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        return network;
    }

    @Test
    public void networkChangeTellsUnityWhetherItIsWifi() {
        connectivityChangesTo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        connectivityChangesTo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        // With no active network at all, Unity must get false rather than an exception.
        connectivityChangesTo(null);
        assertEquals(Arrays.asList("SDK_MANAGER.ReceiveNetworkChange(true)", "SDK_MANAGER.ReceiveNetworkChange(false)",
                "SDK_MANAGER.ReceiveNetworkChange(false)"), logged("Unity"));
    }

    @Test
    public void installReferrerReachesBothTrackers() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // Each receiver logs under its own tag, which proves that both got the same referrer.
        assertEquals(Collections.singletonList("referrer utm_source=ad"), logged("Tracker"));
        assertEquals(Collections.singletonList("referrer utm_source=ad"), logged("ReferralReceiver"));
    }
}
