// Stand-in for a Google Play Games quest (a game service), made as the service would deliver it.
package com.google.android.gms.games.quest;

public class Quest {
    private final String questId;
    private final Milestone currentMilestone;

    /**
     * A public constructor exists here, while the real Quest is an interface.
     */
    public Quest(String questId, String milestoneId) {
        this.questId = questId;
        this.currentMilestone = new Milestone(milestoneId);
    }

    public String getQuestId() {
        return questId;
    }

    public Milestone getCurrentMilestone() {
        return currentMilestone;
    }
}
