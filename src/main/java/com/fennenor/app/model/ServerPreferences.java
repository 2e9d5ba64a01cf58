/*
 * Holds the server-side choice of whether battle notifications are received.
 */
package com.fennenor.app.model;

public class ServerPreferences {
    private boolean receive_battle_notifications;

    public boolean isReceive_battle_notifications() {
        return receive_battle_notifications;
    }
}
