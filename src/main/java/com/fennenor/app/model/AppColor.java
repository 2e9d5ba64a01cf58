/*
 * Holds a color string that Gson reads from the "value" key, and expands three-digit shorthand to
 * six digits. Both setColor and getColor do the expansion, because Gson fills the field directly
 * without calling the setter.
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class AppColor {

    private String description;
    @SerializedName("value")
    private String color;

    public static AppColor get(String color){
        AppColor c = new AppColor();
        c.color = color;
        return c;
    }

    public String getColor() {

        // A length of four is taken as "#" plus one digit per channel. For example, "#1af" becomes
        // "#11aaff", and that result is written back to the field.
        if(color.length() == 4){

            String red = Character.toString(color.charAt(1));
            String green = Character.toString(color.charAt(2));
            String blue = Character.toString(color.charAt(3));

            color = "#"+red+red+green+green+blue+blue;
        }

        return color;
    }

    public void setColor(String color) {

        if(color.length() == 4){

            String red = Character.toString(color.charAt(1));
            String green = Character.toString(color.charAt(2));
            String blue = Character.toString(color.charAt(3));

            color = "#"+red+red+green+green+blue+blue;
        }

        this.color = color;

    }

    /**
     * Removes every "#", so "#11aaff" gives "11aaff". This reads the field as stored, so shorthand
     * is expanded only if getColor or setColor ran first.
     */
    public String getColorWithoutHash() {
        return color.replace("#","");
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
