// Stand-in for Google Play services' API client (a sign-in service): it only keeps whether it is connected.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.util.Log;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private boolean connected;

    public void connect() {
        Log.i("GoogleApiClient", "connect");
        // Connects at once here, while the real client's connect() is asynchronous and completes
        // later.
        connected = true;
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect");
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
