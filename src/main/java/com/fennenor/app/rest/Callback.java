/*
 * Non-caching callback. success checks that the screen is alive and forwards milestone data. It
 * then calls onSuccess, or onError for an unsuccessful DTO the global handler did not claim,
 * followed by onComplete. Non-DTO bodies and a gone screen produce no callbacks, and an
 * IllegalStateException from any handler is swallowed.
 */
package com.fennenor.app.rest;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.rest.dto.DTO;

import retrofit.client.Response;

public abstract class Callback<T> extends BaseCallback<T> {

    @SuppressWarnings("unused")
    private static final String TAG = CachedCallback.class.getSimpleName();

    public Callback(BaseActivity activity) {
        super(activity);
    }

    public Callback(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public Callback<T> setOnDismissListener(OnMilestonesDismissListener listener) {
        // Overridden only to narrow the return type, so chained calls keep the Callback type.
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    public final void success(T dto, Response response) {

        mResponse = response;

        if (!(dto instanceof DTO)) {
            return;
        }

        try {

            if (abort()) {
                return;
            }

            handleMilestonesAchieved((DTO) dto);

            if (!((DTO) dto).isSuccessful()) {

                // A claimed error skips both onError and onComplete.
                if (handleError(((DTO) dto).getHeader())) {
                    return;
                }

                onError(dto);

            } else {
                onSuccess(dto);
            }

            onComplete();

        } catch (IllegalStateException e) {
            // do nothing
        }
    }

}
