/*
 * A mission milestone with its name, slug, coin reward, earned flag and attached badge. The
 * "mission_milestones" key fills the step-completed object. The badge slug and the badge object
 * are separate fields, so one can be set while the other is null.
 */
package com.fennenor.app.model;

import com.fennenor.app.components.missions.model.MissionStepCompleted;
import com.google.gson.annotations.SerializedName;

public class Milestone {
    private String name;
    private String slug;

    @SerializedName("mission_milestones")
    private MissionStepCompleted mMissionStepCompleted;
    /**
     * Returned by getBadge; with no SerializedName, its JSON key is "badge_data".
     */
    private Badge badge_data;
    private int coins;
    private String badge_slug;
    private boolean milestone_earned;

    public MissionStepCompleted getMissionStepCompleted() {
        return mMissionStepCompleted;
    }

    public Badge getBadge() {
        return badge_data;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public int getCoins() {
        return coins;
    }

    public String getBadgeSlug() {
        return badge_slug;
    }

    public boolean isMilestoneEarned() {
        return milestone_earned;
    }
}
