/*
 * Opens the activity for a route's module name. The constructor fills a table from module keys to
 * activity classes, and openDeepLink hands a matching class and the route to
 * NavigationManager.openRoute. The keys missions and thermometer are handled by separate
 * NavigationManager calls instead. Every module name that DeepLinkFactory produces from a path
 * string has an entry in the table, and a module that matches none of these opens nothing.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.competitions.activities.CompetitionsActivity;
import com.fennenor.app.modules.contests.activities.ContestsActivity;
import com.fennenor.app.modules.contribute.activities.ContributeActivity;
import com.fennenor.app.modules.evaluation.activities.EvaluationActivity;
import com.fennenor.app.modules.exchange.activities.ExchangeActivity;
import com.fennenor.app.modules.feedback.activities.FeedbackActivity;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.hotornot.activities.HotOrNotActivity;
import com.fennenor.app.modules.innovation.activities.InnovationActivity;
import com.fennenor.app.modules.lean.activities.LeanActivity;
import com.fennenor.app.modules.myCareer.activities.MyCareerActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.modules.recognition.activities.RecognitionActivity;
import com.fennenor.app.modules.task_list.activities.TaskListActivity;
import com.fennenor.app.modules.users.activities.UsersActivity;

import java.util.HashMap;

public class ModuleDeepLink implements DeepLink {


    private Route mRoute;
    private String mTab;


    /**
     * Keys must match the routing values written by DeepLinkFactory, for example board_games
     * rather than boardgame.
     */
    private HashMap<String, Class> mClassHashMap;

    public ModuleDeepLink(Route route) {
        mRoute = route;

        mClassHashMap = new HashMap<>();
        mClassHashMap.put("home", HomeWebActivity.class);
        mClassHashMap.put("board_games", BoardGamesActivity.class);
        mClassHashMap.put("contests", ContestsActivity.class);
        mClassHashMap.put("competitions", CompetitionsActivity.class);
        mClassHashMap.put("contribute", ContributeActivity.class);
        mClassHashMap.put("evaluation", EvaluationActivity.class);
        mClassHashMap.put("exchange", ExchangeActivity.class);
        mClassHashMap.put("goals", GoalsActivity.class);
        mClassHashMap.put("innovation", InnovationActivity.class);
        mClassHashMap.put("lean", LeanActivity.class);
        mClassHashMap.put("learn", LearnWebActivity.class);
        mClassHashMap.put("recognition", RecognitionActivity.class);
        mClassHashMap.put("users", UsersActivity.class);
        mClassHashMap.put("hotornot",HotOrNotActivity.class);
        mClassHashMap.put("tasks", TaskListActivity.class);
        mClassHashMap.put("feedback", FeedbackActivity.class);
        mClassHashMap.put("my_career", MyCareerActivity.class);

    }

    String getTab() {
        return mTab;
    }

    @Override
    public void openDeepLink(BaseActivity context) {

        // The table lookup and the two name checks run independently. Neither missions nor
        // thermometer is a table key, so at most one branch opens something.
        if (mClassHashMap.containsKey(mRoute.getModule())) {
            NavigationManager.openRoute(context, mClassHashMap.get(mRoute.getModule()), mRoute);
        }



        // Missions is opened with the whole route, while thermometer below gets only the context,
        // so its route parameters are not passed on.
        if (mRoute.getModule().equals("missions")) {
            NavigationManager.openMission(context, mRoute);
        }
        if (mRoute.getModule().equals("thermometer"))
            NavigationManager.openThermometer(context);

    }

    /**
     * Accepts every route, so DeepLinkFactory's validation step always passes for this type.
     */
    @Override
    public void validate() throws DeepLinkException {
    }
}
