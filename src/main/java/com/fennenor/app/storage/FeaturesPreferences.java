/*
 * Stores one on/off flag per Feature constant in a private SharedPreferences file named
 * "Features", keyed by the enum constant name and falling back to the constant's built-in default
 * when nothing is stored. update copies a server features response into the store, then applies
 * any bool resource overrides through forceDefaults. It compares a string built from every flag
 * before and after to report whether anything changed. reset writes each constant's default back
 * explicitly.
 */
package com.fennenor.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.app.rest.dto.ContainerFeaturesResponse;

public class FeaturesPreferences{
    private final SharedPreferences mPreferences;
    private final Context mContext;

    /**
     * Package-private, so instances are created from within this package; the context is kept for
     * the resource lookups in forceDefaults.
     */
    FeaturesPreferences(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("Features", Context.MODE_PRIVATE);
    }

    /**
     * Concatenates each constant's name field, an underscore and its current flag in enum order
     * with no separator between entries, e.g. "badges_falsebattles_false…", so two calls give
     * equal strings exactly when every flag is the same.
     */
    public String getHash() {
        StringBuilder featuresHash = new StringBuilder();

        for(Feature feature : Feature.values()){
            featuresHash.append(feature.name +"_"+hasFeature(feature));
        }

        return featuresHash.toString();
    }

    // Bool resources named "enable_<feature>" override the stored values
    public void forceDefaults() {
        for(Feature feature : Feature.values()) {
            // The alias uses the name field ("board-games"), not the enum constant name
            // ("BoardGames") that the preference key uses.
            String featureAlias = "enable_"+feature.name;
            // getIdentifier returns 0 when no such bool resource exists, which the check below
            // relies on to leave the stored value untouched.
            int resId = mContext.getResources().getIdentifier(featureAlias, "bool", mContext.getPackageName());

            if(resId != 0){
                setFeature(feature, mContext.getResources().getBoolean(resId));
            }
        }
    }

    /**
     * True if either SSO flavour is on.
     */
    public boolean isSsoEnabled(){
        return hasFeature(Feature.SsoSaml) || hasFeature(Feature.SsoOauth2);
    }

    /**
     * Reads with the enum constant name as key, so a flag never written returns the constant's
     * enabled default.
     */
    public boolean hasFeature(Feature feature){
        return mPreferences.getBoolean(feature.name(), feature.enabled);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following hasFeature or getHash already sees the new value.
     */
    public void setFeature(Feature feature, boolean isEnabled){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(feature.name(), isEnabled);
        editor.apply();
    }

    /**
     * PaidHelps, QuizPdf and ReceiveBattleNotifications are not set here and keep their stored or
     * default values.
     */
    public boolean update(ContainerFeaturesResponse.FeaturesResults featuresResults){
        String startHash = getHash();

        setFeature(Feature.Badges, featuresResults.badges);
        setFeature(Feature.Battles, featuresResults.battles);
        setFeature(Feature.BoardGames, featuresResults.boardGames);
        setFeature(Feature.Coins, featuresResults.coins);
        setFeature(Feature.CompanyId, featuresResults.companyId);
        setFeature(Feature.Contribute, featuresResults.contribute);
        setFeature(Feature.Comments, featuresResults.comments);
        setFeature(Feature.Competitions, featuresResults.competitions);
        setFeature(Feature.Courses, featuresResults.courses);
        setFeature(Feature.EmailConfirmationSignup, featuresResults.emailConfirmationSignup);
        setFeature(Feature.Evaluation, featuresResults.evaluation);
        setFeature(Feature.Exchange, featuresResults.exchange);
        setFeature(Feature.Goals, featuresResults.goals);
        setFeature(Feature.GroupsExtraRegisterRequired, featuresResults.userGroupsExtraRegisterRequired);
        setFeature(Feature.HotOrNot, featuresResults.hotornot);
        setFeature(Feature.Innovation, featuresResults.innovation);
        setFeature(Feature.Lean, featuresResults.lean);
        setFeature(Feature.Learn, featuresResults.learn);
        setFeature(Feature.Missions, featuresResults.missions);
        setFeature(Feature.MyCareer, featuresResults.myCareer);
        setFeature(Feature.News, featuresResults.news);
        setFeature(Feature.PushNotifications, featuresResults.pushNotifications);
        setFeature(Feature.RankingsDisabled, featuresResults.rankingsDisabled);
        setFeature(Feature.Recognition, featuresResults.recognition);
        setFeature(Feature.SsoOauth2, featuresResults.ssoOauth2);
        setFeature(Feature.SsoSaml, featuresResults.ssoSaml);
        setFeature(Feature.Thermometer, featuresResults.thermometer);
        setFeature(Feature.TaskList, featuresResults.taskList);
        setFeature(Feature.Feedback, featuresResults.feedback);
        setFeature(Feature.Teams, featuresResults.teams);
        setFeature(Feature.TeamsExtraRegisterRequired, featuresResults.userTeamExtraRegisterRequired);
        setFeature(Feature.Tribes, featuresResults.tribes);
        setFeature(Feature.Vouchers, featuresResults.vouchers);
        setFeature(Feature.Whitelist, featuresResults.whitelist);

        // Runs after the server values so resource overrides win over them.
        forceDefaults();

        String endHash = getHash();

        // True when at least one flag differs from its value before the update.
        return !startHash.equals(endHash);
    }

    /**
     * Does not apply forceDefaults, so resource overrides are lost until the next update.
     */
    public void reset() {
        for(Feature feature : Feature.values()){
            setFeature(feature, feature.enabled);
        }
    }

    /**
     * The name field is the alias used for the hash and override resources, and enabled is the
     * default used before any value is stored and on reset.
     */
    public enum Feature {
        Badges ("badges", false),
        Battles ("battles", false),
        BoardGames("board-games", false),
        Coins ("coins", false),
        CompanyId("companyId", false),
        Contribute("contribute", false),
        Comments("comments", false),
        Competitions("competitions", false),
        Courses("courses", false),
        EmailConfirmationSignup("emailConfirmationSignup", false),
        Evaluation("evaluation", false),
        Exchange ("exchange", true),
        Feedback("feedback", false),
        Goals("goals", false),
        GroupsExtraRegisterRequired ("userGroupsExtraRegisterRequired", false),
        HotOrNot("hotornot", false),
        Innovation("innovation", false),
        Learn("learn", true),
        Lean("lean", false),
        Missions ("missions", false),
        MyCareer("my-career", false),
        News("news", false),
        PaidHelps("paidHelps", false),
        PushNotifications("pushNotifications", true),
        QuizPdf("quiz-pdf", true),
        RankingsDisabled("rankingsDisabled", false),
        ReceiveBattleNotifications("receiveBattleNotifications", false),
        Recognition ("recognition", false),
        TaskList("taskList", false),
        Teams ("teams", false),
        TeamsExtraRegisterRequired ("userTeamExtraRegisterRequired", false),
        Tribes("tribes", false),
        Vouchers("vouchers", false),
        Thermometer("thermometer", false),
        SsoOauth2("sso-oauth2", false),
        SsoSaml("sso-saml2", false),
        Whitelist("whitelist", true);

        String name;
        boolean enabled;

        Feature(String name, boolean enabled){
            this.name = name;
            this.enabled = enabled;
        }
    }
}
