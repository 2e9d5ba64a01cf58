package com.fennenor.app.events;

/**
 * Data structure for event emitted when the current mobile container has been disabled.
 * */
public class ContainerDisabledEvent {
    /**
     * The text passed in is stored unchanged in a public field.
     */
    public String message;

    public ContainerDisabledEvent(String message) {
        this.message = message;
    }
}
