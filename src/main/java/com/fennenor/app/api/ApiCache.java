/*
 * Reads and writes one response type through ApiDbHelper, always passing the stored API class and
 * the key from the subclass's getCacheKey(), so a subclass only has to supply that key.
 */
package com.fennenor.app.api;

import com.fennenor.app.db.ApiDbHelper;

public abstract class ApiCache <T> {


    private final Class mApiClass;
    private final ApiDbHelper mApiDbHelper;

    public ApiCache(Class apiClass, ApiDbHelper apiDbHelper) {
        this.mApiClass = apiClass;
        this.mApiDbHelper = apiDbHelper;
    }


    public T get() {
        return (T)mApiDbHelper.getApiResponse(mApiClass, getCacheKey());
    }

    public boolean exists(String hash) {
        // A null hash, as when a reply has no Hash header, counts as absent without touching the
        // database.
        if (hash == null) {
            return false;
        }
        return mApiDbHelper.getApiResponse(hash, mApiClass, getCacheKey()) != null;
    }

    public void put(String hash, T object) {
        mApiDbHelper.saveOrUpate(mApiClass, object, hash, getCacheKey());
    }

    public abstract String getCacheKey();

}
