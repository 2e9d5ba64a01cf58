/*
 * Receives Firebase push messages and routes each one by the numeric "type" field in its data,
 * after flattening any JSON object sent as a string under "data". Control types reset stored
 * state, post EventBus events or send a local broadcast, and show nothing. Other types get a body
 * built from a localizable "alert" value. NotificationsHandler gets the first chance to take
 * these; goal reminders and plain messages are then shown directly. Battle messages, when the
 * feature is enabled, fetch the battle status and the opponent's photo before showing a
 * notification that opens the battle list.
 */
package com.fennenor.app.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.events.RequireAssetsUpdate;
import com.fennenor.app.events.RestartRequiredEvent;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.model.Battle;
import com.fennenor.app.model.BattleItem;
import com.fennenor.app.modules.boardGames.notifications.NotificationsHandler;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.goals.fragments.GoalsModuleFragment;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.modules.learn_web.fragments.LearnWebModuleFragment;
import com.fennenor.app.rest.dto.BattleStatusResponse;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.PushNotificationsUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsService extends FirebaseMessagingService {
    /**
     * Codes compared against the "type" data field; a message without a type gets -1, which
     * matches none of them.
     */
    private static final int TYPE_NOTIFICATION_PUSH_MESSAGE = 1000;
    private static final int TYPE_GOAL_REMINDER_PUSH_MESSAGE = 2000;
    private static final int TYPE_ASSETS_UPDATE_MESSAGE = 3000;

    private static final int TYPE_GENERIC_PUSH_MESSAGE = 4000;

    private static final int TYPE_LOGIN_REQUIRED = 5000;

    private static final int TYPE_GROUPS_UPDATED = 6000;

    /**
     * When a "data" key is present, its JSON object replaces the map's contents, e.g.
     * {"data":"{\"type\":\"1000\"}"} becomes {"type":"1000"}; otherwise the map is returned
     * unchanged.
     */
    private Map<String, String> getData(RemoteMessage remoteMessage) throws JSONException {
        final Map<String, String> data = remoteMessage.getData();
        if (!data.containsKey("data")) {
            return data;
        }
        final JSONObject dataObject = new JSONObject(data.get("data"));
        final Iterator<String> iterator = dataObject.keys();
        // The outer entries, including "data" itself, are cleared before copying, so only the
        // nested keys remain.
        data.clear();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            data.put(key, dataObject.getString(key));
        }
        return data;
    }

    /**
     * Looks up the string resource named by the given key and formats it with the arguments;
     * returns the key itself when no such resource exists.
     */
    private String format(final String key, final String... arguments) {
        // getIdentifier yields 0 when no string resource has this name.
        final int id = getResources().getIdentifier(key, "string", getPackageName());
        if (id == 0) {
            return key;
        }
        // The array is passed as varargs, so each argument fills one placeholder in order.
        return String.format(getResources().getString(id), (Object[]) arguments);
    }

    /**
     * Expects "alert" to be a JSON object like {"loc-key":"k","loc-args":["x"]}, which gives
     * resource k formatted with "x"; returns an empty string when there is no "alert".
     */
    private String getMessageBody(final Map<String, String> data, final RemoteMessage remoteMessage) {
        if(data != null && data.containsKey("alert")) {
            try {
                final JSONObject message = new JSONObject(data.get("alert"));

                // A missing "loc-args" or "loc-key", or an alert that is not JSON, throws
                // JSONException and goes to the fallback below.
                JSONArray localizersArgs = message.getJSONArray("loc-args");

                String[] arguments =new String[localizersArgs.length()];

                for (int i=0;i<localizersArgs.length();i++){
                    arguments[i]=localizersArgs.get(i).toString();
                }

                return format(message.get("loc-key").toString(), arguments);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // The fallback prefers the notification payload's body localization key and
                // otherwise returns the raw alert text.
                if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBodyLocalizationKey() != null) {
                    int stringId = getResources().getIdentifier(remoteMessage.getNotification().getBodyLocalizationKey(), "string", getPackageName());
                    String body = data.get("alert");
                    // When the key names no resource, the raw alert text becomes the format
                    // string.
                    if (stringId != 0) {
                        body = getResources().getString(stringId);
                    }
                    String[] args = remoteMessage.getNotification().getBodyLocalizationArgs();
                    // Formatting happens only when arguments exist; otherwise the text is returned
                    // as it is.
                    return args!=null&&args.length>0? String.format(body, (Object[]) args) :body;
                }
                return data.get("alert");
            }
        }
        else{
            return "";
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        final Context context = getApplicationContext();

        // Messages with neither a data nor a notification payload are dropped.
        if(remoteMessage.getData().size()==0 && remoteMessage.getNotification() == null)
            return;

        // A notification-only message shows its body and opens the landing screen.
        if(remoteMessage.getData().size()==0 ) {
            PushNotificationsUtil.showNotification(context,
                    PushNotificationsUtil.getNotificationBuilder(context, remoteMessage.getNotification().getBody()),
                    LandingActivity.getIntent(context));
            return;
        }


        final Map<String, String> data;
        try {
            data = getData(remoteMessage);
        } catch (JSONException e) {
            // Nested data that cannot be parsed drops the message without any notification.
            return;
        }
        // Messages carrying "parsePushId" are ignored by this service.
        if (data.containsKey("parsePushId")) {
            return;
        }

        final int messageType = data.containsKey("type") ? Integer.parseInt(data.get("type")) : -1;
        if (messageType==TYPE_LOGIN_REQUIRED){

            // The stored app preferences and push state are reset, and then an assets update is
            // requested.
            SeiMaisApplication.getInstance().getAppPreferences().reset();
            SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();

            EventBus.getDefault().post(new RequireAssetsUpdate());

            return;
        }

        if (messageType==TYPE_GROUPS_UPDATED){
            // A groups update only asks the app to restart; no notification is shown.
            EventBus.getDefault().post(new RestartRequiredEvent());
            return;
        }

        if (messageType==TYPE_ASSETS_UPDATE_MESSAGE){
            // An update is requested only when the pushed assets version differs from the stored
            // one.
            // A message without a version counts as a different one.
            if(!SeiMaisApplication.getInstance().getAssetsPreferences().getAssetsVersion().equals(data.get("assetsVersion")))
                EventBus.getDefault().post(new RequireAssetsUpdate());
            return;
        }

        // The body is built only after the control types have returned, because they need no text.
        final String messageBody = getMessageBody(data,remoteMessage);
        if(messageType==TYPE_GENERIC_PUSH_MESSAGE){
            // Generic messages are shown only when the body is non-empty.
            if(messageBody != null && !messageBody.isEmpty()) {
                PushNotificationsUtil.showNotification(context, PushNotificationsUtil.getNotificationBuilder(context, messageBody), LandingActivity.getIntent(context));
            }
            return;
        }


        // When the handler reports the message as module-managed, this service does nothing more
        // with it.
        if(new NotificationsHandler(getApplicationContext(),messageType,messageBody,data ).isModuleManagedMessage()) return;


        if(messageType==TYPE_NOTIFICATION_PUSH_MESSAGE){
            // Notification updates show nothing; they only broadcast the UPDATE_WEBMODULE_TAG
            // action.
            handleNotificationsUpdate();
            return;
        }

        if (messageType == TYPE_GOAL_REMINDER_PUSH_MESSAGE) {
            try {
                handleGoalReminderPushMessage(context, data);
            } catch (JSONException e) {
                // On a JSON error the trace is printed and the reminder is dropped.
                e.printStackTrace();
            }
            return;
        }



        // This builder, without an image, is reused on the pre-Lollipop path and the API failure
        // path.
        NotificationCompat.Builder notificationBuilder = PushNotificationsUtil.getNotificationBuilder(context, messageBody);

        final String battleId =data.get("battle");
        // Without a "battle" id the message is a plain notification that opens the landing screen.
        if( battleId==null){
            if(messageBody != null && !messageBody.isEmpty()) {
                PushNotificationsUtil.showNotification(context, notificationBuilder, LandingActivity.getIntent(context));
            }
            return;
        }

        // Battle messages are dropped when the ReceiveBattleNotifications feature is off.
        if (!SeiMaisApplication.getInstance().getAppPreferences().getFeatures().hasFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications)){
            return;
        }

        // The value stays -1 when the type matches neither battle case; the schema is then null.
        int battleDetailsType=-1;

        String schema;
        switch (messageType){
            case Battle.BATTLE_NOTIFICATION_TYPE_CHALLENGED:
                schema = data.get("battle");
                battleDetailsType=BattleItem.LIST_TYPE_NEED_ACCEPT;
                break;
            case Battle.BATTLE_NOTIFICATION_TYPE_ANSWERED:
                battleDetailsType=BattleItem.LIST_TYPE_FINISHED;
                schema = data.get("battle");
                break;
            default:
                schema = null;
        }

        // Built once and shared by every callback below, which is why each path sets its flag on
        // the same object.
        final Intent notificationIntent = NavigationManager.getIntent(context, LearnWebActivity.class, LearnWebModuleFragment.OPEN_LIST_TYPE,String.valueOf(battleDetailsType),schema);

        // Below Lollipop no status or photo is fetched; the notification is shown at once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PushNotificationsUtil.showNotification(context, notificationBuilder,  notificationIntent);
            return;
        }

        // The notification appears only after the status call returns, and on success only after
        // the photo loads or fails; null results show nothing.
        SeiMaisApplication.getInstance().getApi().getBattleStatus(schema, new Callback<BattleStatusResponse>() {
            @Override
            public void success(BattleStatusResponse battleStatusResponse, Response response) {
                if(battleStatusResponse.getResults()==null){
                    return;
                }
                final String invitedPhotoUrl = battleStatusResponse.getResults().invited.getPhoto_url();
                // The user's public token decides the side: if it marks them as inviter, the
                // invited player's photo is used, otherwise the inviter's.
                final String otherUserPhotoUrl =  ImageManager.getAbsolutePhotoUrl(battleStatusResponse.isInviter(SeiMaisApplication.getInstance().getAppPreferences().getPublicToken())?invitedPhotoUrl:battleStatusResponse.getResults().inviter.getPhoto_url());
                ImageManager.getUrlBitmap(context, otherUserPhotoUrl, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // A new builder carries the loaded bitmap; the outer builder has no image.
                        NotificationCompat.Builder notificationBuilder = PushNotificationsUtil.getNotificationBuilder(context, messageBody,bitmap);
                        PushNotificationsUtil.showNotification(context, notificationBuilder,  notificationIntent);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed image load still shows the notification, only without the
                        // picture.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        NotificationCompat.Builder notificationBuilder = PushNotificationsUtil.getNotificationBuilder(context, messageBody);
                        PushNotificationsUtil.showNotification(context, notificationBuilder,  notificationIntent);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // An API failure falls back to the prebuilt imageless builder.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PushNotificationsUtil.showNotification(context, notificationBuilder,  notificationIntent);
            }
        });
    }

    private void handleNotificationsUpdate() {
        Intent messageIntent = new Intent(ModuleInteractionListener.UPDATE_WEBMODULE_TAG);
        // LocalBroadcastManager delivers the intent only to receivers registered within this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
    }

    /**
     * Shows the fixed reminder text; the intent opens GoalsActivity at the goal details page for
     * "goal_id", which is null when the key is absent.
     */
    private void handleGoalReminderPushMessage(final Context context, final Map<String, String> jsonData) throws JSONException {
        final String goalId = jsonData.get("goal_id");

        PushNotificationsUtil.showNotification(context, PushNotificationsUtil.getNotificationBuilder(context, context.getString(R.string.TYPE_GOAL_REMINDER_PUSH_MESSAGE)), NavigationManager.getIntent(context, GoalsActivity.class, GoalsModuleFragment.GOALS_GOAL_DETAILS_PAGE, goalId));
    }


}
