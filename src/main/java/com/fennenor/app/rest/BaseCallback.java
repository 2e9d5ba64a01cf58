/*
 * Base for Retrofit callbacks bound to an activity or a fragment. It turns three server error
 * conditions into EventBus events. abort() drops results once the bound screen is gone. Milestone
 * data goes to the activity, optionally with a dismiss listener that is handed the DTO. failure
 * runs the global error handling, then onError and onComplete only for a live screen; success is
 * implemented by the subclasses, which also set mResponse.
 */
package com.fennenor.app.rest;

import android.content.DialogInterface;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.events.ContainerDisabledEvent;
import com.fennenor.app.events.ErrorAuthEvent;
import com.fennenor.app.events.ExtraRegisterRequiedEvent;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.rest.dto.HeaderDTO;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseCallback<T> implements retrofit.Callback<T> {

    protected Response mResponse;

    BaseActivity activity;

    BaseFragment fragment;

    OnMilestonesDismissListener onMilestonesDismissListener;

    /**
     * Returns true when the header code was turned into an event, telling callers to skip their
     * own error path. For example, code 1 posts ErrorAuthEvent and returns true, while code 7
     * posts nothing and returns false.
     */
    public static boolean handleError(HeaderDTO header) {

        if (header.getCode() == ApiErrors.ERROR_AUTH) {
            EventBus.getDefault().post(new ErrorAuthEvent(header.getDescription()));
            return true;
        } else if (header.getCode() == ApiErrors.ERROR_EXTRA_REGISTER_REQUIRED) {
            EventBus.getDefault().post(new ExtraRegisterRequiedEvent(header.getDescription()));
            return true;
        } else if (header.getCode() == ApiErrors.ERROR_CONTAINER_DISABLED) {
            EventBus.getDefault().post(new ContainerDisabledEvent(header.getDescription()));
            return true;
        } else {
            return false;
        }
    }

    public static boolean handleError(RetrofitError error) {

        // With no HTTP response at all, the RetrofitError itself is posted and false is returned,
        // so the callback still reports it.
        if (error.getResponse() == null) {
            EventBus.getDefault().post(error);
            return false;
        }

        if (error.getResponse().getStatus() == ApiErrors.ERROR_CONTAINER_DISABLED) {
            // Only status 423 reads the body as EmptyResponse, to take the header description for
            // the event. Any other status posts nothing.
            final EmptyResponse dto = (EmptyResponse) error.getBodyAs(EmptyResponse.class);
            EventBus.getDefault().post(new ContainerDisabledEvent(dto.getHeader().getDescription()));
            return true;
        } else {
            return false;
        }
    }

    public BaseCallback(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseCallback(BaseFragment fragment) {
        this.fragment = fragment;
        // The activity is captured from the fragment at construction. A fragment not yet attached
        // gives null here, and abort() then always returns true.
        this.activity = (BaseActivity) fragment.getActivity();
    }

    public BaseCallback<T> setOnDismissListener(OnMilestonesDismissListener listener) {
        this.onMilestonesDismissListener = listener;
        return this;
    }

    /**
     * True means the result must be dropped. With a fragment: no activity, fragment no longer
     * added, or activity finishing. With only an activity: the activity is finishing. With neither
     * set, always true.
     */
    boolean abort() {

        if (fragment != null) {

            if (activity == null) {
                return true;
            }

            return !fragment.isAdded() || activity.isFinishing();

        } else if (activity != null) {
            return activity.isFinishing();
        }

        return true;
    }

    @Override
    public final void failure(RetrofitError error) {

        // Global handling runs before the abort check, so events are posted even when the screen
        // is already gone.
        handleError(error);

        if (abort()) {
            return;
        }

        onError(error);

        onComplete();
    }

    /**
     * Acts only for a live screen and a successful DTO. A set listener gets the DTO stored on it
     * first, so its onDismiss can pass that DTO on.
     */
    final void handleMilestonesAchieved(DTO dto) {

        if (abort()) {
            return;
        }

        if (!dto.isSuccessful()) {
            return;
        }

        if (onMilestonesDismissListener == null) {

            activity.handleMilestonesAchieved(dto, null);

        } else {

            onMilestonesDismissListener.dto = dto;
            activity.handleMilestonesAchieved(dto, onMilestonesDismissListener);
        }
    }

    /**
     * Callback and CachedCallback swallow an IllegalStateException thrown from these on their
     * success paths; failure does not catch it.
     */
    public abstract void onSuccess(T model) throws IllegalStateException;

    public abstract void onError(T model) throws IllegalStateException;

    public abstract void onError(RetrofitError error) throws IllegalStateException;

    public void onComplete() {

    }

    /**
     * Adapts the platform dismiss callback to one that also receives the DTO. dto stays null until
     * handleMilestonesAchieved sets it.
     */
    public static abstract class OnMilestonesDismissListener implements DialogInterface.OnDismissListener {

        public DTO dto;

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            onDismiss(dialogInterface, dto);
        }

        public abstract void onDismiss(DialogInterface dialogInterface, DTO response);
    }
}
