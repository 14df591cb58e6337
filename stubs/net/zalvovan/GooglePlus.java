// Stand-in for the maker's Google sign-in: signing in connects at once, with no account or server.
package net.zalvovan;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GooglePlus {
    private static GoogleApiClient client;

    public static GoogleApiClient getGoogleAPIClient() {
        return client;
    }

    static void signIn(Activity activity) {
        Log.i("GooglePlus", "signIn " + activity.getClass().getSimpleName());
        client = new GoogleApiClient();
        client.connect();
        if (activity instanceof GoogleApiClient.ConnectionCallbacks) {
            ((GoogleApiClient.ConnectionCallbacks) activity).onConnected(null);
        }
    }
}
