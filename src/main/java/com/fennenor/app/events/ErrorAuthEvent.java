/*
 * Event that carries one message string, stored as given in a public field.
 */
package com.fennenor.app.events;

public class ErrorAuthEvent {
    public String message;

    public ErrorAuthEvent(String message) {
        this.message = message;
    }
}
