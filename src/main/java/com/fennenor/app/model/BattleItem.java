/*
 * Summary row for one battle list, giving its name, how many battles it holds and which list type
 * it is.
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BattleItem implements Serializable {

    /**
     * Values expected in listType, which is read from the "list_type" key.
     */
    public static final int LIST_TYPE_PENDING = 0;
    public static final int LIST_TYPE_NEED_ACCEPT = 1;
    public static final int LIST_TYPE_FINISHED = 2;

    @SerializedName("battle_count")
    private int battleCount;

    @SerializedName("list_type")
    private int listType;

    private String name;

    public int getListType() {
        return listType;
    }

    public String getName() {
        return name;
    }

    public int getBattleCount() {
        return battleCount;
    }

}
