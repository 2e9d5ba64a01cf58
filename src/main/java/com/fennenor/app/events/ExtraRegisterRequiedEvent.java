/*
 * Event that carries one message string, stored as given in a public field.
 */
package com.fennenor.app.events;

public class ExtraRegisterRequiedEvent {
    public String message;

    public ExtraRegisterRequiedEvent(String message) {
        this.message = message;
    }
}
