/*
 * Holds shared constants: ARG_ string keys, two integer codes, locale identifiers and four
 * play-mode integers.
 */
package com.fennenor.app.util;

public class Constants {

    public static final String ARG_CONTEST = "ARG_CONTEST";
    public static final String ARG_FEATURED_GAMELET = "ARG_FEATURED_GAMELET";
    public static final String ARG_GAMELET = "ARG_GAMELET";
    public static final String ARG_GAMELETS = "ARG_GAMELETS";

    public static final String ARG_PLAYING_GAMELETS = "ARG_PLAYING_GAMELETS";
    public static final String ARG_PLAYING_GAMELET = "ARG_PLAYING_GAMELET";
    /**
     * The value is EXTRA_COINS_BOUGHT, not the constant's own name, so anything matching the
     * literal string must use that spelling.
     */
    public static final String ARG_COINS_BOUGHT = "EXTRA_COINS_BOUGHT";
    public static final String ARG_BADGES = "ARG_BADGES";
    public static final String ARG_BADGE_RESULTS = "ARG_BADGE_RESULTS";
    public static final String ARG_USER = "ARG_USER";
    public static final String ARG_WEBSITE = "ARG_WEBSITE";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_BATTLE = "ARG_BATTLE";
    public static final String ARG_BATTLE_ITEM = "ARG_BATTLE_ITEM";
    public static final String ARG_PUBLIC_TOKEN = "ARG_PUBLIC_TOKEN";
    public static final String ARG_BATTLE_TOKEN = "ARG_BATTLE_TOKEN";
    public static final String ARG_BATTLE_LIST_TYPE = "ARG_BATTLE_LIST_TYPE";
    public static final String ARG_LOGIN_OPTIONS = "ARG_LOGIN_OPTIONS";
    public static final String ARG_HTML = "ARG_HTML";

    public static final int FORCE_REGULAR_LOGIN = 666;
    public static final int FORCE_REGISTRATION = 668;

    /**
     * Most locales are bare language codes; LOCALE_PT alone carries a region, written with an
     * underscore as pt_PT, so it only matches strings in that form.
     */
    public static final String LOCALE_EN = "en";
    public static final String LOCALE_DE = "de";
    public static final String LOCALE_ES = "es";
    public static final String LOCALE_PT = "pt_PT";
    public static final String LOCALE_FR = "fr";
    public static final String LOCALE_IT = "it";

    /**
     * Play modes are distinct consecutive integers from 1000 to 1003, and none of them equals the
     * two codes above.
     */
    public static final int PLAY_MODE_STANDARD = 1000;
    public static final int PLAY_MODE_GENIUS = 1001;
    public static final int PLAY_MODE_LADDER = 1002;
    public static final int PLAY_MODE_BATTLE = 1003;
}
