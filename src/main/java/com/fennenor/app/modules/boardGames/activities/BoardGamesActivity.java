/*
 * Activity that hosts the board games web module. While it is in the foreground it listens on a
 * local broadcast receiver for board game push events. It turns each event into a JavaScript call
 * on the hosted BoardGamesModuleFragment, quoting every value as a JS string literal first. Routes
 * and section names either create the fragment or switch tabs in the one that already exists.
 */
package com.fennenor.app.modules.boardGames.activities;

import android.content.BroadcastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.boardGames.fragments.BoardGamesModuleFragment;
import com.fennenor.app.modules.boardGames.model.BoardGamesPushMessageEvent;
import com.fennenor.app.modules.boardGames.notifications.BoardGamesPushMessageReceiver;

import org.json.JSONObject;

public class BoardGamesActivity extends BaseWebviewModuleActivity {

    /** Display page PLAY */
    public static final String TAB_PLAY = "tabone";
    /** Display page ME */
    public static final String TAB_ME = "tabtwo";
    /** Display page OTHERS */
    public static final String TAB_OTHERS = "tabthree";
    /** Display page ACHIEVEMENTS */
    public static final String TAB_ACHIEVEMENTS = "tabfour";

    /**
     * Exists only between onResume and onPause. It is created anew on each resume and set to null
     * after it is unregistered.
     */
    private BroadcastReceiver currentActivityReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        currentActivityReceiver = new BoardGamesPushMessageReceiver(this);
        // Registering in onResume and unregistering in onPause means push events are delivered
        // only while this activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(currentActivityReceiver,
                BoardGamesPushMessageReceiver.CURRENT_ACTIVITY_RECEIVER_FILTER);
    }

    @Override
    protected void onPause() {
        // This must unregister the same instance that onResume registered, which is why the
        // reference is kept in a field.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(currentActivityReceiver);
        currentActivityReceiver = null;
        super.onPause();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.boardGames);
    }

    @Override
    public String getModuleName() {
        return "BoardGamesModule";
    }

    /**
     * Each handled type calls one JS function with values from the event data, each quoted so it
     * can be placed straight into a javascript: URL. TYPE_MY_TURN and any other type cause no
     * call. This relies on getWebviewModule() being a BoardGamesModuleFragment.
     */
    public void onMessagePushMessageReceived(BoardGamesPushMessageEvent event) {
        if (event.getType() == BoardGamesPushMessageEvent.TYPE_NEW_TURN) {
            ((BoardGamesModuleFragment) getWebviewModule()).newTurn
                    (JSONObject.quote(event.getData().get("next_player")),
                            JSONObject.quote(event.getData().get("players")),
                            JSONObject.quote(event.getData().get("board_game_code")));

            return;
        }

        // Player added and player removed are both reported to the page through the same
        // playersChanged call.
        if (event.getType() == BoardGamesPushMessageEvent.TYPE_PLAYER_ADDED
                || event.getType() == BoardGamesPushMessageEvent.TYPE_PLAYER_REMOVED) {
            ((BoardGamesModuleFragment) getWebviewModule()).playersChanged
                    (JSONObject.quote(event.getData().get("alert")),
                            JSONObject.quote(event.getData().get("players")));

            return;
        }

        if (event.getType() == BoardGamesPushMessageEvent.TYPE_GAME_STATUS_CHANGED) {
            ((BoardGamesModuleFragment) getWebviewModule()).gameStatusChanged
                    (JSONObject.quote(event.getData().get("alert")),
                            JSONObject.quote(event.getData().get("status")));

            return;
        }
    }

    @Override
    public void loadRoute(Route route) {
        // An existing module fragment is reused, and a new one is created only when none is
        // attached. Either one is then passed on with the route.
        BoardGamesModuleFragment moduleFragment = (BoardGamesModuleFragment) getWebviewModule();
        if (moduleFragment == null) {
            moduleFragment = new BoardGamesModuleFragment();
        }
        addWebViewModuleFragment(route, moduleFragment);
    }

    @Override
    public void loadSectionByName(String section, String... params) {
        // The section data is updated before the fragment branch, so both a new fragment and the
        // tab switch work from the new section.
        updateSectionData(section, params);

        BoardGamesModuleFragment fragment = (BoardGamesModuleFragment) getWebviewModule();
        // With no fragment yet, the section and params go into the new instance. Otherwise only
        // the four TAB_ names cause a change, and any other section leaves the current page as it
        // is.
        if (fragment == null) {
            fragment = (BoardGamesModuleFragment) BoardGamesModuleFragment.newInstance(section, params);
            addWebViewModuleFragment(fragment);
        } else {
            if (section.equals(TAB_PLAY)) {
                fragment.loadTab(TAB_PLAY);
            } else if (section.equals(TAB_ME)) {
                fragment.loadTab(TAB_ME);
            } else if (section.equals(TAB_OTHERS)) {
                fragment.loadTab(TAB_OTHERS);
            } else if (section.equals(TAB_ACHIEVEMENTS)) {
                fragment.loadTab(TAB_ACHIEVEMENTS);
            }
        }
    }
}
