/*
 * Gson model for the board games home data: user game totals and a status string.
 */
package com.fennenor.app.modules.boardGames.model;

import com.google.gson.annotations.SerializedName;

public class BoardGamesHome {

    @SerializedName("user_info")
    public Info info;

    @SerializedName("status")
    public String status;

    /**
     * True for any status other than "idle", including a null or missing status.
     */
    public boolean isPlaying(){
        return ! "idle".equals(status);
    }

    public static final class Info {

        @SerializedName("total_games")
        public int totalGames;

        @SerializedName("won_games")
        public int wonGames;
    }
}
