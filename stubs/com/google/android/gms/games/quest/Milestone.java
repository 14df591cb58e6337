// Stand-in for a Google Play Games quest milestone (a game service).
package com.google.android.gms.games.quest;

public class Milestone {
    private final String milestoneId;

    Milestone(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public String getMilestoneId() {
        return milestoneId;
    }
}
