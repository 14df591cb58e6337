// Stand-in for Google Play Games (a game service): each call is logged with its arguments, and each
// screen call returns an intent for that screen.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.Quests;

public final class Games {
    public static final Quests Quests = new Quests();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final EventsApi Events = new EventsApi();

    public static final class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            Log.i("Games", "getAchievementsIntent");
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        /**
         * The client argument is ignored and only a log line is written, while real Play Games
         * calls go through the connected client.
         */
        public void increment(GoogleApiClient client, String id, int numSteps) {
            Log.i("Games", "Achievements.increment " + id + " " + numSteps);
        }

        public void unlock(GoogleApiClient client, String id) {
            Log.i("Games", "Achievements.unlock " + id);
        }
    }

    public static final class LeaderboardsApi {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Log.i("Games", "getAllLeaderboardsIntent");
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i("Games", "Leaderboards.submitScore " + leaderboardId + " " + score);
        }
    }

    public static final class EventsApi {
        public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            Log.i("Games", "Events.increment " + eventId + " " + incrementAmount);
        }
    }
}
