/*
 * Builds and shows the reward dialogs for one activity: a badge dialog and a milestone dialog.
 * Each one inflates a layout into a title-less dialog with a transparent window background and
 * full-width layout, and closes when its close icon is tapped. Both can play the bonus sound and
 * count a coin label upward through animateCoinsTextView. showCircle hides a circle group when its
 * value is zero, or else fills in its number and recolours its layered background from the
 * app-wide colours. The only state kept between calls is the activity.
 */
package com.fennenor.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.Badge;
import com.squareup.picasso.Picasso;

/**
 * Helper methods for common usage dialogs.
 *
 */
public class DialogManager {
    private static final int MAX_EDIT_SIDE_INFO_LENGTH = 500;

    private final Activity mActivity;

    public DialogManager(Activity activity) {
        mActivity = activity;
    }

    // region AWARDS.

    /**
     * Shows an achievement dialog.
     */
    public void showBadgeDialog(Badge badge, DialogInterface.OnDismissListener listener, int bonusCoins, boolean showEvents) {
        if (mActivity == null) {
            return;
        }

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The default window frame is replaced by a transparent drawable, so only the inflated
        // layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater i = mActivity.getLayoutInflater();
        View v = i.inflate(R.layout.dialog_badge, null);
        dialog.setContentView(v);

        // Get references.
        TextView tv_title = v.findViewById(R.id.tv_name);
        TextView tv_description = v.findViewById(R.id.tv_description);
        TextView tv_date = v.findViewById(R.id.tv_date);
        ImageView iv_pic = v.findViewById(R.id.iv_pic);
        ImageView iv_close = v.findViewById(R.id.iv_close);

        // Setup the coin circle.
        tv_title.setText(badge.getTitle());
        // A badge that gives zero coins hides the coins circle, and the singular label is used
        // only for exactly 1.
        showCircle((ViewGroup) v.findViewById(R.id.badgeCoinsLayout), badge.getCoins(), true);
        if (badge.getCoins() == 1) {
            ((TextView) v.findViewById(R.id.badgeCoinsLayout).findViewById(R.id.label)).setText(R.string.coin);
        } else {
            ((TextView) v.findViewById(R.id.badgeCoinsLayout).findViewById(R.id.label)).setText(R.string.coins);
        }

        // setup the points circle
        showCircle((ViewGroup) v.findViewById(R.id.badgePointsLayout), badge.getPoints(), false);
        if (badge.getPoints() == 1) {
            ((TextView) v.findViewById(R.id.badgePointsLabel)).setText(R.string.point);
        } else {
            ((TextView) v.findViewById(R.id.badgePointsLabel)).setText(R.string.points);
        }

        // Times won, shown only when requested.
        ViewGroup won_container = v.findViewById(R.id.badgeEventsLayout);
        if (showEvents) {
            // The won count shows only above 1: won 1 passes 0 and hides the container, while won
            // 3 shows "3".
            showCircle(won_container,
                    (TextView) won_container.findViewById(R.id.value),
                    badge.getWon() > 1 ? badge.getWon() : 0,
                    true);
        } else {
            won_container.setVisibility(View.GONE);
        }

        if (badge.getEarnedDate() == null) {
            tv_date.setVisibility(View.GONE);
        } else {
            // The earned date is put into the localised format string; with no date, the line is
            // hidden.
            tv_date.setText(String.format(mActivity.getString(R.string.conquered_badge_at),
                    badge.getEarnedDate()));
        }

        // An earned badge shows its win text, and any other badge shows its plain description.
        if (badge.isBadgeEarned()) {
            tv_description.setText(badge.getWinText());
        } else {
            tv_description.setText(badge.getDescription());
        }

        // The sound plays once, and the player releases itself on completion. The coin counter
        // starts from whatever text tv_coins already holds, so that text must parse as an integer.
        if (bonusCoins > 0) {
            MediaPlayer player = MediaPlayer.create(mActivity, R.raw.bonus);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
            v.findViewById(R.id.ll_circle).setVisibility(View.VISIBLE);
            animateCoinsTextView((TextView) v.findViewById(R.id.tv_coins), bonusCoins);
        }

        // Picasso loads the image asynchronously and shows the same drawable while loading and on
        // error.
        Picasso.with(mActivity)
                .load(ImageManager.getAbsolutePhotoUrl(badge.getImage()))
                .placeholder(R.drawable.ic_gamelet_no_image)
                .error(R.drawable.ic_gamelet_no_image)
                .into(iv_pic);

        // The animation style is set before show() so that the opening uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BadgeDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows an achievement dialog with the events circle visible.
     */
    public void showBadgeDialog(Badge badge, DialogInterface.OnDismissListener listener, int bonusCoins) {
        showBadgeDialog(badge, listener, bonusCoins, true);
    }

    /**
     * Counts a label upward one step per message, with 5 ms between steps, on the looper of the
     * calling thread.
     */
    private void animateCoinsTextView(final TextView tv_coins, final int coinsGained) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message reads the current text, adds one, and queues the next step only
                // while the new value is below the target. With text "0" and a target of 3, it
                // writes 1, 2 and 3, then stops. If the text is already at or above the target,
                // one step still happens.
                final int nextCoins = Integer.valueOf(tv_coins.getText().toString()) + 1;
                if (nextCoins < coinsGained) {
                    sendEmptyMessageDelayed(0, 5);
                }
                // setText goes through runOnUiThread, so the view is only changed on the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_coins.setText(nextCoins + "");
                    }
                });
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Unlike showBadgeDialog, this method has no null-activity check, leaves cancelability at its
     * default, and always plays the sound.
     */
    public void showMilestoneDialog(String milestoneName, DialogInterface.OnDismissListener listener, int coins) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater i = mActivity.getLayoutInflater();

        View v = i.inflate(R.layout.dialog_milestone, null);
        dialog.setContentView(v);

        // Get references.
        ImageView iv_close = v.findViewById(R.id.iv_close);
        TextView tv_description = v.findViewById(R.id.tv_description);

        TextView badgeCoins = v.findViewById(R.id.tv_coins);
        // The counter starts before the dialog is shown. Its 5 ms steps run on the looper, after
        // this method returns.
        animateCoinsTextView(badgeCoins, coins);

        dialog.getWindow().getAttributes().windowAnimations = R.style.BadgeDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        // With zero coins, the coin circle is hidden and the text leaves out the coin sentence.
        if (coins == 0) {
            v.findViewById(R.id.ll_circle).setVisibility(View.GONE);
            tv_description.setText("Conquista: " + milestoneName + "\n\nParabéns!");
        } else {
            tv_description.setText("Conquista: " + milestoneName + "\n\nParabéns! Acabaste de ganhar " + coins + " moedas.");
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // The sound is started after show(), so it plays as the dialog opens.
        MediaPlayer player = MediaPlayer.create(mActivity, R.raw.bonus);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Finds the value text under the fixed id inside the group, then delegates to the overload
     * below.
     */
    private void showCircle(ViewGroup v, int value, boolean bigOutline) {
        TextView tv = v.findViewById(R.id.value);
        showCircle(v, tv, value, bigOutline);
    }

    /**
     * A zero value hides the group and returns before any text or colour is touched. The
     * background must be a LayerDrawable with a GradientDrawable layer with id circle, and a null
     * background skips the recolouring. The outline stroke is 10 pixels when bigOutline is set,
     * otherwise 5.
     */
    private void showCircle(ViewGroup v, TextView tv, int value, boolean bigOutline) {
        if (value == 0) {
            v.setVisibility(View.GONE);
            return;
        }

        v.setVisibility(View.VISIBLE);

        tv.setText(String.valueOf(value));

        final LayerDrawable ld = (LayerDrawable) v.getBackground();
        if (ld == null) {
            return;
        }

        GradientDrawable circle = (GradientDrawable)ld.findDrawableByLayerId(R.id.circle);
        circle.setColor(
                SeiMaisApplication.getInstance().getColorUtil().getMenuBackgroundColor());
        circle.setStroke(bigOutline ? 10 : 5,
                SeiMaisApplication.getInstance().getColorUtil().getHighlightColor());
    }
}
