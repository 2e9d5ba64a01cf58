/*
 * Turns Joda-Time DateTime values into display text through localized string resources.
 * getMonthString maps the month to a full or short name, and the ranking and feed helpers insert
 * that name and other date fields into format strings taken from resources.
 */
package com.fennenor.app.util;

import android.content.Context;

import com.fennenor.app.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateUtil {

    // Returns the month by its name to display in the interface, according to current language locale
    public static String getMonthString(Context ctx, DateTime date, boolean useLargeNames){
        // January is handled by the final else branch; Joda months run from 1 to 12, so only 1
        // reaches it.
        String month = "";

        int currentMonth = date.getMonthOfYear();

        if(currentMonth == 2){
            month = ctx.getString(useLargeNames?R.string.february:R.string.february_small);
        }else if(currentMonth == 3){
            month = ctx.getString(useLargeNames?R.string.march:R.string.march_small);
        }else if(currentMonth == 4){
            month = ctx.getString(useLargeNames?R.string.april:R.string.april_small);
        }else if(currentMonth == 5){
            month = ctx.getString(useLargeNames?R.string.may:R.string.may_small);
        }else if(currentMonth == 6){
            month = ctx.getString(useLargeNames?R.string.june:R.string.june_small);
        }else if(currentMonth == 7){
            month = ctx.getString(useLargeNames?R.string.july:R.string.july_small);
        }else if(currentMonth == 8){
            month = ctx.getString(useLargeNames?R.string.august:R.string.august_small);
        }else if(currentMonth == 9){
            month = ctx.getString(useLargeNames?R.string.september:R.string.september_small);
        }else if(currentMonth == 10){
            month = ctx.getString(useLargeNames?R.string.october:R.string.october_small);
        }else if(currentMonth == 11){
            month = ctx.getString(useLargeNames?R.string.november:R.string.november_small);
        }else if(currentMonth == 12){
            month = ctx.getString(useLargeNames?R.string.december:R.string.december_small);
        }else{
            month = ctx.getString(useLargeNames?R.string.january:R.string.january_small);
        }

        return month;
    }

    public static String format(DateTime date){
        // Joda's medium date-time style, printed with the default locale and the date's own time
        // zone.
        return DateTimeFormat.mediumDateTime().print(date);
    }

    /**
     * Used for the leaderboard/ranking lists
     */
    public static String getRankingMonthDate(Context ctx, DateTime date, boolean useLargeNames){

        String month = getMonthString(ctx, date, useLargeNames);

        // The full or short format resource follows useLargeNames, as the month name does, and
        // receives the month name and then the year as an int.
        return String.format(ctx.getString(useLargeNames?R.string.ranking_date_format_large:R.string.ranking_date_format_small),month,date.getYear());
    }

    public static String getFeedItemTimestampDate(Context ctx, DateTime date) {

        // Always uses the short month name; the format receives the day of month, the month name
        // and the year, in that order.
        return String.format(ctx.getString(R.string.feed_item_date_format), date.getDayOfMonth(), DateUtil.getMonthString(ctx, date, false), date.getYear());
    }

}
