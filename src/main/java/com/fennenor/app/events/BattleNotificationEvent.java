/*
 * Mutable event value that carries a battle token string and an integer type, with a one-line
 * toString.
 */
package com.fennenor.app.events;

public class BattleNotificationEvent {
    private String battleToken;
    private int type;

    public BattleNotificationEvent(String battleToken, int type) {
        this.battleToken = battleToken;
        this.type = type;
    }

    public String getBattleToken() {
        return battleToken;
    }

    public void setBattleToken(String battleToken) {
        this.battleToken = battleToken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // For token "abc" and type 2 this yields "BT: abc | Type: 2".
        return "BT: " + battleToken + " | Type: " + type;
    }
}
