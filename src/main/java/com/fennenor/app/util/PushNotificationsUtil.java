/*
 * Keeps the app's Firebase Cloud Messaging topic subscriptions in step with a list persisted in
 * AppPreferences, and builds and posts local notifications. init loads the stored list and drops
 * every stored topic when the stored version differs from the one given to the constructor. It
 * then subscribes the user, container and assets-update topics. subscribe and unsubscribe turn a
 * channel into a version-prefixed topic name and write the list back after each change, while
 * clear unsubscribes everything and subscribes the base topics again. The static builder and show
 * methods share the "default" channel id, so built notifications land in the channel that
 * showNotification creates.
 */
package com.fennenor.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.storage.AppPreferences;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages channel subscriptions and offers base methods for notification creation and display
 */
public class PushNotificationsUtil {
    private static final String TAG = "PushNotificationsUtil";

    private final String mVersion;
    private final AppPreferences mAppPreferences;
    private final FirebaseMessaging mFirebaseMessaging;
    /**
     * In-memory copy of the persisted topic names, already prefixed and sanitized; every change is
     * written back through setSubscribedChannels.
     */
    private final List<String> mSubscribedChannels;

    public PushNotificationsUtil(String version, AppPreferences appPrefs, FirebaseMessaging firebaseMessaging) {
        mVersion = version;
        mAppPreferences = appPrefs;
        mFirebaseMessaging = firebaseMessaging;
        mSubscribedChannels = new ArrayList<>();
    }

    public void init() {
        init(false);
    }

    /**
     * The list is reloaded before the version check so that clear() unsubscribes the topics stored
     * under the old version. After clear() these three base topics are subscribed once more;
     * subscribe adds no duplicate to the list and only repeats the Firebase request.
     */
    public void init(boolean register) {
        mSubscribedChannels.clear();
        mSubscribedChannels.addAll(mAppPreferences.getSubscribedChannels());

        // Drop all stored subscriptions when the version changed
        if (!mAppPreferences.getPushNotificationsVersion().equals(mVersion)) {
            clear();
            mAppPreferences.setPushNotificationsVersion(mVersion);
        }
        subscribeUser();
        subscribe(SeiMaisApplication.getInstance().getContainerToken());
        subscribeAssetsUpdate();
    }

    private void subscribeAssetsUpdate() {
        // Container token "c7" gives the channel "c7-assets-version-update", which subscribe then
        // prefixes with the version.
        subscribe(SeiMaisApplication.getInstance().getContainerToken() + "-assets-version-update");
    }

    /**
     * Without an auth token no per-user topic is made. Auth token "t9" under container token "c7"
     * gives the channel "c7-t9".
     */
    public void subscribeUser() {
        if (!mAppPreferences.hasAuthToken()) {
            return;
        }
        subscribe(SeiMaisApplication.getInstance().getContainerToken() + "-" + mAppPreferences.getAuthToken());
    }

    /**
     * A null list is ignored; each entry goes through subscribe, so the names are prefixed and
     * sanitized one by one.
     */
    public void subscribe(List<String> channels) {
        if (channels == null) {
            return;
        }
        for (String channel : channels) {
            subscribe(channel);
        }
    }

    /**
     * Topic names are prefixed with the version, and every character that is not a word character
     * becomes a hyphen, as a topic name holds no whitespace. For example, version "2.1" and channel "a.b" give "2-1-a-b".
     * The list is persisted only when it changes, but Firebase is asked to subscribe every time.
     */
    public void subscribe(String channel) {
        channel = (mVersion + "-" + channel).replaceAll("[^\\w]", "-");
        if (!mSubscribedChannels.contains(channel)) {
            mSubscribedChannels.add(channel);
            mAppPreferences.setSubscribedChannels(mSubscribedChannels);
        }
        mFirebaseMessaging.subscribeToTopic(channel);
    }

    public void unsubscribe(String channel) {
        // The name is built exactly as in subscribe, so the same channel maps to the same topic. A
        // channel missing from the list returns early without any Firebase request.
        channel = (mVersion + "-" + channel).replaceAll("[^\\w]", "-");
        if (!mSubscribedChannels.contains(channel)) {
            return;
        }
        mSubscribedChannels.remove(channel);
        mAppPreferences.setSubscribedChannels(mSubscribedChannels);
        mFirebaseMessaging.unsubscribeFromTopic(channel);
    }

    /**
     * Stored names are already sanitized, so the replace here leaves them unchanged. The empty
     * list is persisted before the base topics are subscribed again, so only those topics remain
     * stored.
     */
    public void clear() {
        for (String channel : mSubscribedChannels) {
            channel = channel.replaceAll("[^\\w]", "-");
            mFirebaseMessaging.unsubscribeFromTopic(channel);
        }
        mSubscribedChannels.clear();
        mAppPreferences.setSubscribedChannels(mSubscribedChannels);

        subscribeUser();
        subscribe(SeiMaisApplication.getInstance().getContainerToken());
        subscribeAssetsUpdate();
    }

    public static void showNotification(Context context, NotificationChannel notificationChannel, NotificationCompat.Builder notificationBuilder, Intent intent) {
        // Create notification channel in system
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on. On older systems, or with a null channel, none is
        // created.
        if (notificationChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Create intent for notification click with unique id
        int uniqueId = (int) System.currentTimeMillis();
        // The millisecond clock, truncated to int, serves as both the request code and the
        // notification id. Each call therefore posts a new notification with its own PendingIntent
        // rather than replacing the last one, but two calls in the same millisecond share an id
        // and the second replaces the first.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(uniqueId, notificationBuilder.build());
    }

    /**
     * Shows the notification in the default channel; a click opens the intent.
     */
    public static void showNotification(Context context, NotificationCompat.Builder notificationBuilder, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String defaultChannelId = getDefaultChannelId();
            String defaultChannelDescription = context.getString(R.string.PUSH_DEFAULT_CHANNEL_DESCRIPTION);
            // The description string becomes the channel's user-visible name. Creating a channel
            // whose id already exists does not reset the importance the user chose for it.
            NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, defaultChannelDescription, NotificationManager.IMPORTANCE_HIGH);
            showNotification(context, notificationChannel, notificationBuilder, intent);
        } else {
            showNotification(context, null, notificationBuilder, intent);
        }
    }

    /**
     * Set up basic settings for notification.
     *
     * @return NotificationCompat.Builder
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String payload) {
        return getNotificationBuilder(context, getDefaultChannelId(), payload, null);
    }

    /**
     * Set up basic settings for notification.
     *
     * @return NotificationCompat.Builder
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelID, String payload, @Nullable Bitmap logo) {
        // On Lollipop and later, the small icon is tinted with the app's highlight color and a
        // given logo becomes the large icon; older versions show the launcher icon. The title is
        // the stored container name, and BigTextStyle lets a long payload expand past one line.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor());
            if (logo != null) {
                notificationBuilder.setLargeIcon(logo);
            }
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setContentTitle(SeiMaisApplication.getInstance().getAppPreferences().getContainerName());
        notificationBuilder.setContentText(payload);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(payload));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setChannelId(channelID);
        return notificationBuilder;
    }

    /**
     * Set up basic settings for notification.
     *
     * @return NotificationCompat.Builder
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String payload, @Nullable Bitmap logo) {
        return getNotificationBuilder(context, getDefaultChannelId(), payload, logo);
    }

    /**
     * Shared by the builder overloads and the default showNotification, so the channel created
     * there matches the builder's channel id.
     */
    private static String getDefaultChannelId() {
        return "default";
    }
}
