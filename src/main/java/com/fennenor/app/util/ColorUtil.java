/*
 * Supplies the app's theme colors and applies them to views. Instance getters ask the
 * application's colors manager for an AppColor and parse its string, or use a color resource when
 * the manager returns null. Static helpers do color arithmetic and hex formatting and recolor a
 * single view by its class. replaceColorsByTag picks a color from a view's tag using the
 * application-wide ColorUtil. updateBottomMenuColors and updateContainerColors find tagged views
 * through ViewUtil.getViewsByTag and recolor them; the latter recurses through the tree.
 */
package com.fennenor.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.ui.view.ContainerAwareView;

import java.util.ArrayList;

public class ColorUtil {
    /**
     * Source of the tag strings and of the fallback resource colors in the instance getters.
     */
    private final Context ctx;
    /**
     * Read once in the constructor and matched by updateContainerColors.
     */
    private String headerBackgroundColorTag;
    private String headerTextColorTag;

    /**
     * A percentage from 0 to 100 that getTransparencyHexString turns into the alpha byte: 40 gives
     * (int)(0.4 × 255) = 102, hex 66.
     */
    public static final float DEFAULT_SHADOW_TRANSPARENCY = 40.f;
    public static final float DEFAULT_BUTTON_PRESSED_OPACITY = 80.f;
    /**
     * An absolute amount subtracted from HSV saturation, whose range is 0 to 1, not a fraction of
     * the current value.
     */
    public static final float DEFAULT_SATURATION_PERCENTAGE = 0.4f;
    private static final int COLOR_NOT_DEFINED = -1;

    public ColorUtil(Context context){
        ctx = context;
        headerBackgroundColorTag = ctx.getResources().getString(R.string.tag_header_background_color);
        headerTextColorTag = ctx.getResources().getString(R.string.tag_header_text_color);
    }

    /**
     * Weights RGB by 0.299, 0.587 and 0.114 and ignores alpha; darkness is 1 minus that luma over
     * 255, and 0.5 or more counts as dark. Grey 128 gives darkness 0.498, so light; pure red gives
     * luma 76.2 and darkness 0.70, so dark.
     */
    public static boolean isColorDark(int color){
        double darkness = 1-(0.299* Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    /**
     * Weights color1 by ratio and color2 by 1 − ratio per channel and truncates to int. The result
     * is always opaque because Color.rgb sets alpha to 255. Red channels 200 and 100 with ratio
     * 0.25 give 50 + 75 = 125.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        final float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        final float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * StateListDrawable uses the first state spec that matches, so the pressed spec must be added
     * before the empty catch-all; otherwise the pressed color would never show.
     */
    public static StateListDrawable getBackgroundColor(int color, int pressedColor) {

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[] {}, new ColorDrawable(color));
        return drawable;
    }

    /**
     * DrawableCompat.wrap may hand back a different object, so callers must use the returned
     * drawable for the tint to appear.
     */
    public static Drawable setTint(Drawable icon, int tint) {

        Drawable wrapped = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(wrapped, tint);
        return wrapped;
    }

    /**
     * Builds a new four-color array on each call; PullToRefreshLayout passes it as the refresh
     * spinner's colors.
     */
    public static int[] getLoadingColors() {
        return new int[] {
                Color.parseColor("#e5567a"),
                Color.parseColor("#00b3db"),
                Color.parseColor("#eeb553"),
                Color.parseColor("#4fbd91")};
    }

    /**
     * Moves each RGB channel toward 255 by factor, c × (1 − factor) + 255 × factor, and keeps
     * alpha. Channel 100 with factor 0.2 gives 80 + 51 = 131; factor 0 leaves the color unchanged
     * and factor 1 gives white.
     */
    public static int lighter (int color, float factor) {
        float r = Color.red( color );
        float g = Color.green( color );
        float b = Color.blue( color );

        return Color.argb(
                Color.alpha(color),
                (int) ( ( r * (1 - factor) / 255 + factor ) * 255 ),
                (int) ( ( g * (1 - factor) / 255 + factor ) * 255 ),
                (int) ( ( b * (1 - factor) / 255 + factor ) * 255 ) );
    }

    public static int reduceSaturationByPercentage(int color) {
        return reduceSaturationByPercentage(color, DEFAULT_SATURATION_PERCENTAGE);
    }

    /**
     * Works in HSV and clamps saturation at 0, so 0.4 takes a saturation of 0.9 to 0.5 and one of
     * 0.3 to 0. Color.HSVToColor without an alpha argument returns an opaque color, so the input's
     * alpha is lost.
     */
    public static int reduceSaturationByPercentage(int color, float percentage) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.max(hsv[1] - percentage, 0.f);
        return Color.HSVToColor(hsv);
    }

    public static String getHexString(int color) {

        return getHexString(color, false);
    }

    /**
     * Masking with 0xFFFFFF drops alpha, and %06X left-pads to six uppercase digits. So 0x800000FF
     * becomes #0000FF, or 0000FF when noHash is true.
     */
    public static String getHexString(int color, boolean noHash) {

        color = color & 0xFFFFFF;
        String format = noHash ? "%06X" : "#%06X";
        return String.format(format, color);
    }

    public static String getTransparencyHexString(int color) {

        return getTransparencyHexString(color, DEFAULT_SHADOW_TRANSPARENCY);
    }

    /**
     * Produces #AARRGGBB, where AA comes from transparency read as a percentage: 40 gives 102, hex
     * 66, so opaque red becomes #66FF0000.
     */
    public static String getTransparencyHexString(int color, float transparency) {

        String hex = getHexString(color, true);
        String alpha = Integer.toHexString((int) (transparency / 100.f * 255.f));

        // Integer.toHexString gives a single digit below 16; 2 percent, for example, gives 5. The
        // padding keeps AA at two characters so the result stays eight hex digits.
        if (alpha.length() == 1) {
            alpha = "0" + alpha;
        }

        return String.format("#%s%s", alpha, hex);
    }

    /**
     * A view with no tag, or with a tag that matches none of the resource strings, is left
     * untouched. Colors come from the application's shared ColorUtil, not from an instance the
     * caller holds.
     */
    public static void replaceColorsByTag(View view) {

        Object viewTag = view.getTag();

        if (viewTag == null) {
            return;
        }

        ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();

        if (viewTag.equals(view.getResources().getString(R.string.tag_app_text_color))) {
            replaceForegroundColor(view, colorUtil.getAppTextColor());
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_highlight_color))) {
            replaceForegroundColor(view, colorUtil.getHighlightColor());
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_bottom_menu_text_color))) {
            replaceForegroundColor(view, colorUtil.getMenuTextColor());
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_button_text_color))) {
            replaceForegroundColor(view, colorUtil.getButtonTextColor());
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color))) {
            replaceBackgroundColor(view, colorUtil.getMenuBackgroundColor());
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color_light))) {
            // The light variants pass the menu background through lighter: 0.2 here, then 0.1 and
            // 0.3 in the next two branches.
            replaceBackgroundColor(view, ColorUtil.lighter(colorUtil.getMenuBackgroundColor(), 0.2f));
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color_light_10))) {
            replaceBackgroundColor(view, ColorUtil.lighter(colorUtil.getMenuBackgroundColor(), 0.1f));
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color_lighter))) {
            replaceBackgroundColor(view, ColorUtil.lighter(colorUtil.getMenuBackgroundColor(), 0.3f));
        } else if (viewTag.equals(view.getResources().getString(R.string.tag_bottom_menu_colors))) {
            // Foreground goes first so that for a LinearLayout, whose foreground color lands on
            // its background, the menu background color set next wins.
            replaceForegroundColor(view, colorUtil.getMenuTextColor());
            replaceBackgroundColor(view, colorUtil.getMenuBackgroundColor());
        }
    }

    /**
     * Picks how to apply the color from the view's class, and the order of checks matters.
     * AppCompatEditText is a TextView, so it is caught first and only its text changes, while
     * other TextViews also get their compound drawables tinted.
     */
    public static void replaceForegroundColor(View view, int color) {

        if (view instanceof AppCompatEditText) {
            ((AppCompatEditText) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(color);
            // getCompoundDrawables returns four slots with null for unset ones, hence the null
            // check; SRC_IN recolors only the opaque pixels of each icon.
            Drawable[] drawables = textView.getCompoundDrawables();
            for (Drawable d : drawables) {
                if (d != null) {
                    d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        } else if (view instanceof LinearLayout) {
            replaceBackgroundColor(view, color);
        } else {
            // Any other view is treated as in replaceBackgroundColor: an existing shape or
            // gradient drawable is recolored in place, and otherwise a flat color replaces the
            // background.
            Drawable background = view.getBackground();

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(color);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(color);
            } else {
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * Recoloring a ShapeDrawable's paint or a GradientDrawable keeps its shape and corners; any
     * other background, or none, is replaced through setBackgroundColor.
     */
    public static void replaceBackgroundColor(View view, int color){

        Drawable background = view.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Handles five tags. Any other tag, including the lightened menu tags and the header tags,
     * falls back to the app text color.
     */
    public int getColorByTag(String tag) {

        if (tag.equals(ctx.getResources().getString(R.string.tag_app_text_color))) {
            return getAppTextColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_highlight_color))) {
            return getHighlightColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_bottom_menu_text_color))) {
            return getMenuTextColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_button_text_color))) {
            return getButtonTextColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_bottom_menu_background_color))) {
            return getMenuBackgroundColor();
        }

        return getAppTextColor();
    }

    /**
     * The single-color getters below repeat this pattern. A null AppColor means the resource
     * default is used; otherwise the stored string goes to Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public int getAppTextColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getAppTextColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.app_text);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    /**
     * Never returns null: a null list from the manager becomes a new empty list.
     */
    public ArrayList<AppColor> getListColors(){
        ArrayList<AppColor> appColor = SeiMaisApplication.getInstance().getAppColorsManager().getListColors();

        if (appColor == null) {
            return new ArrayList<>();
        } else {
            return appColor;
        }
    }


    /**
     * Not random: it cycles through the manager's list by position modulo size, so position 7 with
     * 3 colors picks index 1. It needs a non-negative position and a non-empty list, since size 0
     * makes the modulo throw ArithmeticException.
     */
    public int getRandomColor(int position){
        ArrayList<AppColor> appColor = SeiMaisApplication.getInstance().getAppColorsManager().getListColors();

        if(appColor == null){
            return ContextCompat.getColor(ctx,R.color.home_see_more_bg);
        }else{
            return Color.parseColor(appColor.get(position % appColor.size()).getColor());
        }
    }


    public int getMenuBackgroundColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getMenuBackgroundColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.bottom_menu_background_color);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    public int getMenuTextColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getMenuTextColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.bottom_menu_text_color);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    /**
     * Composites the transparent_black resource over the header color, giving a status bar color
     * darkened by that overlay's alpha.
     */
    public int getStatusBarColor(){
        return ColorUtils.compositeColors(ContextCompat.getColor(ctx,R.color.transparent_black),getHeaderColor());
    }

    public int getHeaderColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getHeaderBackgroundColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.header_menu_background_color);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    public int getHighlightColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getHighlightColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.primary_color);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    public int getHeaderTextColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getHeaderTextColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.header_menu_text_color);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    public int getSeeMoreColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getButtonBackgroundColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.home_see_more_text);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    public int getButtonTextColor() {

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getButtonTextColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.button_text);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    /**
     * The pressed color ignores the button background and instead lightens the highlight color by
     * 0.2.
     */
    public int getButtonBackgroundColor(boolean pressed) {

        if (pressed) {
            return ColorUtil.lighter(getHighlightColor(), 0.2f);
        }

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getButtonBackgroundColor();

        if (appColor == null) {
            return ContextCompat.getColor(ctx, R.color.button_background);
        } else {
            return Color.parseColor(appColor.getColor());
        }
    }

    /**
     * An oval whose shader runs vertically from the header color at y = 0 to white at y =
     * heightPx. REPEAT tiling restarts the gradient when the drawable is taller than heightPx.
     */
    public Drawable getPictureGradientBackground(float heightPx){

        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setShader(new LinearGradient(
                0,0,
                0,heightPx,
                getHeaderColor(),
                ContextCompat.getColor(ctx,R.color.white),
                Shader.TileMode.REPEAT));

        return drawable;
    }

    /**
     * Makes two passes over container: first views with the menu text tag, then views with the
     * menu background tag. Each color is read once before its pass.
     */
    public void updateBottomMenuColors(ViewGroup container) {

        String tag = ctx.getResources().getString(R.string.tag_bottom_menu_background_color);
        ArrayList<View> views = ViewUtil.getViewsByTag(container, ctx.getResources().getString(R.string.tag_bottom_menu_text_color));
        int textColor = this.getMenuTextColor();

        for (View view: views) {
            // A ViewGroup with the text tag gets the text color as its background;
            // setColorFilter(int) on an ImageView tints with SRC_ATOP.
            if (view instanceof ViewGroup) {
                Drawable background = view.getBackground();
                if (background instanceof ShapeDrawable) {
                    ((ShapeDrawable) background).getPaint().setColor(textColor);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(textColor);
                } else {
                    view.setBackgroundColor(textColor);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(textColor);
            }
        }

        views = ViewUtil.getViewsByTag(container, tag);
        int backgroundColor = this.getMenuBackgroundColor();

        // Only ViewGroups take the background color; other views with this tag are skipped.
        for (View view: views) {
            if (view instanceof ViewGroup) {
                Drawable background = view.getBackground();
                if (background instanceof ShapeDrawable) {
                    ((ShapeDrawable) background).getPaint().setColor(backgroundColor);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(backgroundColor);
                } else {
                    view.setBackgroundColor(backgroundColor);
                }
            }
        }
    }

    /**
     * Colors the tagged views in v, then visits each direct child. ContainerAwareView children are
     * notified through onContainerUpdated, and child ViewGroups get the same treatment
     * recursively, so the walk reaches every nested group.
     */
    public void updateContainerColors(ViewGroup v){

        ArrayList<View> views = ViewUtil.getViewsByTag(v, headerTextColorTag);

        for (View view: views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(this.getHeaderTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(this.getHeaderTextColor());
            }
        }

        // Header background tags affect only ViewGroups, and setBackgroundColor replaces any
        // existing drawable rather than recoloring it.
        views = ViewUtil.getViewsByTag(v, headerBackgroundColorTag);

        for (View view: views) {
            if (view instanceof ViewGroup) {
                view.setBackgroundColor(this.getHeaderColor());
            }
        }

        for(int i = 0; i<v.getChildCount(); i++){
            View child = v.getChildAt(i);
            if(child instanceof ContainerAwareView){
                ((ContainerAwareView)child).onContainerUpdated();
            }
            if(child instanceof ViewGroup){
                updateContainerColors((ViewGroup)child);
            }
        }
    }
}
