/*
 * Badge data, covering its texts, image, earned flag and coin, win and point counts, that Android
 * can pass between components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle all twelve fields in the same order and with the same types, because a Parcel
 * carries no field names. CREATOR is the hook the platform calls to rebuild a Badge. There are no
 * setters; inside this class, only the parcel constructor assigns the fields.
 */
package com.fennenor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Badge implements Parcelable {

    private String name;
    private String title;
    private String description;
    private String slug;
    private String image;
    private String badge_user_title;
    private String earned_date;
    private String win_text;
    private boolean badge_earned;
    private int coins;
    private int won;
    private int points;

    public Badge() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A new field must be added at the
     * same position in both methods, or every later value is read into the wrong field.
     */
    private Badge(Parcel in) {
        name = in.readString();
        title = in.readString();
        description = in.readString();
        slug = in.readString();
        image = in.readString();
        badge_user_title = in.readString();
        earned_date = in.readString();
        win_text = in.readString();
        // The boolean travels as one byte, and any nonzero value reads as true, matching the 1 or
        // 0 written below.
        badge_earned = in.readByte() != 0x00;
        coins = in.readInt();
        won = in.readInt();
        points = in.readInt();
    }

    public boolean isBadgeEarned() {
        return badge_earned;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getImage() {
        return image;
    }

    public String getBadgeUserTitle() {
        return badge_user_title;
    }

    public String getEarnedDate() {
        return earned_date;
    }

    public String getWinText() {
        return win_text;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(slug);
        dest.writeString(image);
        dest.writeString(badge_user_title);
        dest.writeString(earned_date);
        dest.writeString(win_text);
        dest.writeByte((byte) (badge_earned ? 0x01 : 0x00));
        dest.writeInt(coins);
        dest.writeInt(won);
        dest.writeInt(points);
    }

    /**
     * The platform uses this to rebuild badges from a Parcel, singly or as typed arrays.
     */
    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    public int getCoins() {
        return coins;
    }

    public int getWon() {
        return won;
    }

    public int getPoints() {
        return points;
    }
}
