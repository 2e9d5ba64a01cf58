/*
 * Describes a battle between an inviter and an invited user over one gamelet. Gson names map the
 * server fields, and Java serialization lets the whole object travel. createNewBattle builds a
 * local battle before any server data exists, marking it new and filling the inviter with only the
 * stored name. getOtherUser picks the opponent by comparing public tokens.
 */
package com.fennenor.app.model;

import com.fennenor.app.storage.AppPreferences;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Battle implements Serializable {

    /**
     * Notification type codes; no method in this class reads them.
     */
    public static final int BATTLE_NOTIFICATION_TYPE_CHALLENGED = 0;
    public static final int BATTLE_NOTIFICATION_TYPE_ANSWERED = 1;

    private int status;

    private String title;

    @SerializedName("battle_token")
    private String battleToken;

    @SerializedName("gamelet_info")
    private Gamelet gameletInfo;

    @SerializedName("invited_info")
    private User invitedInfo;

    @SerializedName("inviter_info")
    private User inviterInfo;

    @SerializedName("battle_winner_info")
    private User battleWinnerInfo;

    @SerializedName("gamelet_id")
    private int gameletId;

    /**
     * Has no SerializedName, so Gson fills it only from a "newBattle" key. Otherwise it stays
     * false unless set locally, as createNewBattle does.
     */
    private boolean newBattle = false;

    /**
     * gamelet must be non-null because its id is read. The inviter gets only a name, so its public
     * token stays null, and no status, title, token or winner is set. The second
     * setNewBattle(true) call repeats the first and changes nothing.
     */
    public static final Battle createNewBattle(AppPreferences preferences, User user, Gamelet gamelet) {

        Battle battle = new Battle();
        battle.setNewBattle(true);

        battle.setInvitedInfo(user);
        battle.setGameletInfo(gamelet);
        battle.setGameletId(gamelet.getId());

        User inviter = new User();
        inviter.setName(preferences.getName());
        battle.setInviterInfo(inviter);

        battle.setNewBattle(true);

        return battle;
    }

    public void setGameletId(int gameletId) {
        this.gameletId = gameletId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Gamelet getGameletInfo() {
        return gameletInfo;
    }

    public void setGameletInfo(Gamelet gameletInfo) {
        this.gameletInfo = gameletInfo;
    }

    public void setInviterInfo(User inviterInfo) {
        this.inviterInfo = inviterInfo;
    }

    public User getInvitedInfo() {
        return invitedInfo;
    }

    public void setInvitedInfo(User invitedInfo) {
        this.invitedInfo = invitedInfo;
    }

    /**
     * If the given token equals the invited user's token, the inviter is returned. Any other
     * token, including one that matches neither user, returns the invited user. invitedInfo must
     * be non-null.
     */
    public User getOtherUser(String currentPublicToken){

        if(currentPublicToken.equals(getInvitedInfo().getPublicToken())) {
            return inviterInfo;
        }

        return invitedInfo;
    }

    public boolean isNewBattle() {
        return newBattle;
    }

    public void setNewBattle(boolean newBattle) {
        this.newBattle = newBattle;
    }
}
