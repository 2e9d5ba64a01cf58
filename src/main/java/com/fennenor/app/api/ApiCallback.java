/*
 * Handles a Retrofit reply with an optional cache. Given an ApiCache, the constructor reads the
 * cached value in the background for onFromCache. onResponse sends HTTP errors to onFailure, and
 * skips to onComplete when the Hash header is already cached. Otherwise it reads the body as a
 * DTO, routes failed ones to error handling, and passes successful ones to milestone handling,
 * onSuccess and onComplete before saving them with their hash.
 */
package com.fennenor.app.api;

import android.content.DialogInterface;

import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.util.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rx Api Callback which handles DTOs parsing automatically
 * */

public abstract class ApiCallback<T> implements Callback<T> {

    private final InteractionListener mListener;
    private final ApiCache mApiCache;
    private BaseCallback.OnMilestonesDismissListener mMilestonesDismissListener;
    /** Set once fresh data reached onSuccess; a cached value arriving later is dropped. */
    private boolean mAnswered;

    /**
     * A null apiCache turns off the cached read here and the hash check and save in onResponse.
     */
    public ApiCallback(InteractionListener listener, ApiCache apiCache) {
        this.mListener = listener;
        this.mApiCache = apiCache;

        if (mApiCache == null) {
            return;
        }

        // Reads the cached value on the io scheduler and delivers it on the main thread, unless
        // fresher data reached onSuccess first.
        Observable.fromCallable(() -> new Optional<>(apiCache.get()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tOptional -> {
                    // The cache read and the network call race, so the network reply may land
                    // first; an empty Optional means nothing was cached.
                    if (tOptional.isEmpty() || mAnswered) {return;}
                    onFromCache((T) tOptional.get());
                });
    }

    public ApiCallback<T> setOnDismissListener(BaseCallback.OnMilestonesDismissListener onMilestonesDismissListener) {
        this.mMilestonesDismissListener = onMilestonesDismissListener;
        return this;
    }

    @Override
    public final void onResponse(Call<T> call, final Response<T> response) {
        if (mListener.isFinishing()) return;
        // An HTTP error carries no DTO, so it is reported as a failure.
        if (!response.isSuccessful() && response.code() != 304) {
            // Retrofit counts only 2xx as successful, so a 404 or 500 goes through
            // onError(Throwable) and onComplete, while a 304 carries on to the hash check.
            onFailure(call, new retrofit2.HttpException(response));
            return;
        }

        // Null without a Hash header; exists() then returns false and nothing is saved.
        final String hash = response.headers().get("Hash");

        Observable.fromCallable(() -> {
            if (mApiCache == null) {
                return false;
            }
            return mApiCache.exists(hash);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(exist -> {
                    // The screen may have finished during the lookup.
                    if (mListener.isFinishing()) return;
                    if (exist) {
                        // Hash is same, no need to call onSuccess() or put() in db
                        onComplete();
                        return;
                    }

                    DTO dto;
                    try {
                        // Because T is erased, this is where the body is actually checked against
                        // DTO.
                        dto = (DTO)response.body();
                    } catch (ClassCastException e) {
                        return;
                    }

                    if (dto == null) {
                        onComplete();
                        return;
                    }


                    if (!dto.isSuccessful()) {
                        // onError(T) runs only if handleError returns false; onComplete runs
                        // either way.
                        boolean handled = BaseCallback.handleError(dto.getHeader());
                        if (!handled) {
                            onError(response.body());
                        }

                        onComplete();
                        return;
                    }

                    if (mMilestonesDismissListener == null) {
                        mListener.handleMilestonesAchieved(dto, null);
                    } else {
                        // The dismiss listener gets this DTO before it is handed to
                        // handleMilestonesAchieved.
                        mMilestonesDismissListener.dto = dto;
                        mListener.handleMilestonesAchieved(dto, mMilestonesDismissListener);
                    }

                    // call onSuccess
                    mAnswered = true;
                    onSuccess(response.body());
                    onComplete();

                    // save response to db
                    if (hash != null && mApiCache != null ) {
                        // Saving runs on the io scheduler after onComplete, so callers never wait
                        // on the database.
                        Observable.fromCallable(() -> {
                            mApiCache.put(hash, response.body());
                            return true;
                        }).subscribeOn(Schedulers.io())
                        .subscribe(bool -> {});
                    }
                });
    }

    @Override
    public final void onFailure(Call<T> call, Throwable ex) {
        onError(ex);
        onComplete();
    }

    public void onFromCache(T response) throws IllegalStateException {}

    public abstract void onSuccess(T response) throws IllegalStateException;

    public void onError(Throwable e) throws IllegalStateException {}

    public void onError(T response) throws IllegalStateException {}

    public abstract void onComplete();

    /**
     * isFinishing is checked before and after the hash lookup; handleMilestonesAchieved receives
     * each successful DTO.
     */
    public interface InteractionListener {

        boolean isFinishing();

        void handleMilestonesAchieved(DTO dto, DialogInterface.OnDismissListener
                onDismissListener);
    }

}
