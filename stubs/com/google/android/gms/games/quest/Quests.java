// Stand-in for Google Play Games' quests (a game service): each call is logged with its arguments.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Quests {
    public static final int SELECT_ALL_QUESTS = 0;

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        Log.i("Games", "Quests.registerQuestUpdateListener " + listener.getClass().getSimpleName());
    }

    /**
     * This only logs, while the real claim returns a PendingResult from Play Games.
     */
    public void claim(GoogleApiClient client, String questId, String milestoneId) {
        Log.i("Games", "Quests.claim " + questId + " " + milestoneId);
    }

    public Intent getQuestsIntent(GoogleApiClient client, int selector) {
        Log.i("Games", "getQuestsIntent " + selector);
        return new Intent("com.google.android.gms.games.SHOW_QUESTS");
    }
}
