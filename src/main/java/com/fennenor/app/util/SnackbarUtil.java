/*
 * Shows Material snackbars with an optional action, tinted with the app's highlight color. Every
 * helper ends in the five-argument showSnackbarWithAction, which builds and shows the snackbar.
 * The activity overloads pick the anchor view first, and the view overloads pass it in directly.
 */
package com.fennenor.app.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    public static void showTaskChecked(Activity activity, boolean isChecked, View.OnClickListener onClickListener) {
        // The message follows isChecked, and the undo action runs onClickListener.
        int messageRes = isChecked ? R.string.user_task_checked : R.string.user_task_unchecked;
        showSnackbarWithAction(activity, activity.getString(messageRes), activity.getString(R.string.undo), onClickListener);
    }

    public static void showConnectionNotAvailableWithRetry(Activity activity, View.OnClickListener onClickListener) {
        showSnackbarWithAction(activity, activity.getString(R.string.connection_not_available), activity.getString(R.string.retry), onClickListener);
    }

    public static void showConnectionNotAvailableWithRetry(View view, View.OnClickListener onClickListener) {
        showSnackbarWithAction(view, view.getContext().getString(R.string.connection_not_available), view.getContext().getString(R.string.retry), onClickListener, false);
    }

    /**
     * With no action title the snackbar gets no action and times out after LENGTH_LONG.
     */
    public static void showSnackbarWithAction(View view, String message) {
        showSnackbarWithAction(view, message, null, null, false);
    }

    public static void showSnackbarWithAction(Activity activity, String message, String actionTitle, View.OnClickListener onClickListener) {
        // Anchors to the view with id coordinator when the activity has one, and otherwise falls
        // back to the window's content view.
        int anchorViewId = android.R.id.content;
        if (activity.findViewById(R.id.coordinator) != null) {
            anchorViewId = R.id.coordinator;
        }
        View anchorView = activity.findViewById(anchorViewId);
        showSnackbarWithAction(anchorView, message, actionTitle, onClickListener, false);
    }

    public static void showSnackbarWithAction(View view, String message, String actionTitle, View.OnClickListener onClickListener, boolean largeMessage) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        if (actionTitle != null) {
            snackbar.setAction(actionTitle, onClickListener);
        }
        // largeMessage lifts the line limit on the text so that long messages are not cut off.
        if (largeMessage) {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(Integer.MAX_VALUE);
        }
        // With an action this replaces the LENGTH_LONG given to make(), so the snackbar stays
        // until it is dismissed or replaced. Without one it times out.
        if (actionTitle != null) {
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        }
        // The action color is set even when there is no action, where it has no visible effect.
        snackbar.setActionTextColor(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor());
        snackbar.show();
    }
}
