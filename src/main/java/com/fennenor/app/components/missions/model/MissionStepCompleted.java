package com.fennenor.app.components.missions.model;

/**
 * A mission step the user just completed, as a milestone of an API answer carries it.
 */
public class MissionStepCompleted {
    private Trigger trigger;

    public Trigger getTrigger() {
        return trigger;
    }
}
