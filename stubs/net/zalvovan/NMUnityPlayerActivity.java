// Stand-in for the maker's Unity player activity: it makes itself Unity's current activity, signs in
// to Google Play Games while started and keeps a session whose game token is made once per run.
package net.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public class NMUnityPlayerActivity extends Activity {
    private static final String gameToken = UUID.randomUUID().toString().replace("-", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GooglePlus.signIn(this);
    }

    @Override
    protected void onStop() {
        GooglePlus.getGoogleAPIClient().disconnect();
        super.onStop();
    }

    public static String nm_session_getGameToken() {
        return gameToken;
    }
}
