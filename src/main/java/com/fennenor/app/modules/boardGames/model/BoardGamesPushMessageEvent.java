/*
 * Push event for board games: a numeric type code with a message body and a string map of data.
 * isValidType accepts only the five TYPE_ codes, and BoardGamesActivity reads the data map by keys
 * such as "players" and "alert".
 */
package com.fennenor.app.modules.boardGames.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BoardGamesPushMessageEvent {

    public final static int TYPE_GAME_STATUS_CHANGED = 3500;
    public final static int TYPE_MY_TURN = 3501;
    public final static int TYPE_NEW_TURN = 3502;
    public final static int TYPE_PLAYER_ADDED = 3503;
    public final static int TYPE_PLAYER_REMOVED = 3504;
    private int type;
    private Map<String, String> data;
    private String body;


    /**
     * Stores the given map itself, so getData returns the same instance the caller passed in.
     */
    public BoardGamesPushMessageEvent(int type, String body, Map<String, String> data) {
        this.type = type;
        this.body = body;
        this.data = data;
    }

    public static boolean isValidType(int type) {
        // The list is rebuilt on every call, and the int argument is boxed so that contains can
        // compare it to the listed codes.
        List<Integer> listType = Arrays.asList(
                TYPE_GAME_STATUS_CHANGED,
                TYPE_MY_TURN,
                TYPE_NEW_TURN,
                TYPE_PLAYER_ADDED,
                TYPE_PLAYER_REMOVED);
        return listType.contains(type);
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getBody() {
        return body;
    }
}
