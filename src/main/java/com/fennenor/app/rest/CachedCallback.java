/*
 * Callback that keeps the last delivered DTO and saves successful ones to the app's API database,
 * keyed by the response's Hash header and the args strings. On success the save runs in an
 * AsyncTask. Afterwards, if the screen is still alive, onFromCache or onSuccess is called
 * depending on the save result, then onComplete. When the screen is already gone, the DTO is still
 * saved and no callback runs.
 */
package com.fennenor.app.rest;

import android.os.AsyncTask;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.rest.dto.DTO;

import retrofit.client.Header;
import retrofit.client.Response;

public abstract class CachedCallback<T> extends BaseCallback<T> {

    private static final String TAG = CachedCallback.class.getSimpleName();

    /**
     * Description to diferentiate API HTTP calls
     */
    final String[] args;

    /**
     * Set to every DTO reaching success, unsuccessful ones included; setCached can also preset it.
     */
    T mDto;

    public CachedCallback(BaseActivity activity, String... args) {
        super(activity);
        this.args = args;
    }

    public CachedCallback(BaseFragment fragment, String... args) {
        super(fragment);
        this.args = args;
    }

    public String[] getArgs() {
        return args;
    }

    /**
     * Returns true only when a header named exactly "Hash" has a non-empty value and saveOrUpate
     * returns false for it. Every header is scanned, and a later Hash header can still return
     * true.
     */
    private boolean cache(DTO dto, Response response) {

        // Unsuccessful DTOs are never saved and yield false.
        if (!dto.isSuccessful()) {
            return false;
        }

        for (final Header header : response.getHeaders()) {

            if ("Hash".equals(header.getName())) {

                final String hash = header.getValue();

                if (hash != null && hash.length() > 0) {
                    if (!SeiMaisApplication.getInstance().getApiDbHelper().saveOrUpate(dto.getClass(), dto, hash, args)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public T getCached() {
        return mDto;
    }

    public void setCached(T dto) {
        this.mDto = dto;
    }

    @Override
    public final void success(final T dto, final Response response) {

        mResponse = response;

        // A body that is not a DTO ends here with no callback at all, not even onComplete.
        if (!(dto instanceof DTO)) {
            return;
        }

        mDto = dto;

        // When the screen is gone, the DTO is still saved in the background and the result is
        // ignored.
        if (abort()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    cache((DTO) dto, response);
                    return null;
                }
            }.execute();
            return;
        }

        try {

            handleMilestonesAchieved((DTO) dto);

            // For a failing DTO, an error claimed by handleError skips both onError and
            // onComplete.
            if (!((DTO) dto).isSuccessful()) {

                if (handleError(((DTO) dto).getHeader())) {
                    return;
                }

                onError(dto);

            } else {

                // Saving runs off the main thread; callbacks follow in onPostExecute after the
                // save, unless the screen is gone by then.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return cache((DTO) dto, response);
                    }

                    @Override
                    protected void onPostExecute(Boolean fromCache) {
                        // The screen may have gone during the save, so abort is checked again
                        // before any callback.
                        if (abort()) {
                            return;
                        }

                        try {
                            // fromCache is cache's return value, true only in the Hash and
                            // saveOrUpate-false case described above.
                            if (fromCache) {
                                onFromCache(dto);
                            } else {
                                onSuccess(dto);
                            }
                            onComplete();
                        } catch (IllegalStateException e) {
                            // do nothing
                        }
                    }
                }.execute();

                return;
            }

            // Reached only on the unsuccessful path, since the successful path returns early and
            // completes in onPostExecute.
            onComplete();

        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    public abstract void onFromCache(T model) throws IllegalStateException;
}
