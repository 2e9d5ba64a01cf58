/*
 * Carries board game push events from the sender to an open BoardGamesActivity.
 * getPushMessageEventIntent wraps type, body and data into a BoardGamesPushMessageEvent,
 * serializes it to JSON with Gson and stores it under the TAG key in an intent with the
 * CURRENT_ACTIVITY_ACTION action. onReceive reads the same key, deserializes the event and hands
 * it to the activity given at construction. Both sides must use the same key and action, or the
 * round trip fails.
 */
package com.fennenor.app.modules.boardGames.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Module managed BroadcastReceiver.
 */
public class BoardGamesPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "BoardGamesPushMessageEvent";

    public static final String CURRENT_ACTIVITY_ACTION = "current.activity.action";
    /**
     * Matches exactly the intents built by getPushMessageEventIntent, for use when this receiver
     * is registered.
     */
    public final static IntentFilter CURRENT_ACTIVITY_RECEIVER_FILTER = new IntentFilter(CURRENT_ACTIVITY_ACTION);

    private BoardGamesActivity boardGamesActivity;

    public BoardGamesPushMessageReceiver(BoardGamesActivity boardGamesActivity) {
        this.boardGamesActivity = boardGamesActivity;
    }

    /**
     * Responsible for creating an Intent with the required data.
     */
    public static Intent getPushMessageEventIntent (int type, String body, Map<String, String> data) {
        BoardGamesPushMessageEvent event = new BoardGamesPushMessageEvent(type, body, data);
        Intent intent = new Intent(CURRENT_ACTIVITY_ACTION);
        intent.putExtra(TAG, new Gson().toJson(event));
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        BoardGamesPushMessageEvent event = new Gson().fromJson(data.getString(TAG), BoardGamesPushMessageEvent.class);

        //Callback to the Activity.
        boardGamesActivity.onMessagePushMessageReceived(event);
    }
}
