package com.fennenor.app.modules.boardGames.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;
import com.fennenor.app.util.PushNotificationsUtil;

import java.util.Map;

/**
 * Routes a push message to the open board games screen through a local broadcast, or to a system
 * notification when no receiver takes it.
 */
public class NotificationsHandler {
    private Context context;
    private int type;
    private String body;
    private Map<String,String> data;

    public NotificationsHandler(Context context, int type, String body, Map<String,String> data) {
        this.context = context;
        this.type = type;
        this.body = body;
        this.data = data;
    }

    public boolean isModuleManagedMessage() {

        // Types outside the module's set are not handled here and report false.
        if (!BoardGamesPushMessageEvent.isValidType(type))
            return false;

        //Creates the intent data.
        Intent intent = BoardGamesPushMessageReceiver.getPushMessageEventIntent(type, body, data);

        //In case no receiver is registered, the notification is handled in the background.
        if (LocalBroadcastManager.getInstance(context).sendBroadcast(intent)) {
            return true;
        }
        else {
            handleBackground();
            // Returns true for every valid type, whether a receiver got it or it was shown in the
            // background.
            return true;
        }
    }

    /**
     * To be called when the application is in the background.
     *
     */
    private void handleBackground() {
        //Check if the message is gonna be shown in background
        switch (type) {
            // A new turn never produces a background notification.
            case BoardGamesPushMessageEvent.TYPE_NEW_TURN: { //Return if the message is one that should not be displayed to the user.
                return;
            }

        }
        //Gets a generic notification builder.
        NotificationCompat.Builder notificationBuilder = PushNotificationsUtil.getNotificationBuilder(context, "boardGamesChannel", body, null);
        // Tapping the notification opens BoardGamesActivity on its play tab.
        Intent backgroundHandlerIntent = NavigationManager.getIntent(context, BoardGamesActivity.class, BoardGamesActivity.TAB_PLAY);

        //If it's Oreo or above, we create a notification channel for the module.
        //Then, we create the notification with an Intent that starts an Activity of the module.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.boardGames);
            // The channel id must match the one given to the builder above, "boardGamesChannel".
            NotificationChannel notificationChannel = new NotificationChannel("boardGamesChannel", name, NotificationManager.IMPORTANCE_HIGH);
            PushNotificationsUtil.showNotification(context, notificationChannel, notificationBuilder, backgroundHandlerIntent);
        }
        else {
            PushNotificationsUtil.showNotification(context, notificationBuilder, backgroundHandlerIntent);
        }
    }
}
