package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

/**
 * The last result is kept in cachedData so that onStartLoading() can hand it over before, or instead of, a new
 * load.
 */
public abstract class CachingLoader extends android.support.v4.content.AsyncTaskLoader {

    //============================= MEMBER VARIABLES =====================================

    private Object cachedData = null;

    //========================== CONSTRUCTORS ====================================

    public CachingLoader(Context ctx) {
        super(ctx);
    }

    //==================================== OVERRIDDEN METHODS ================================

    /**
     * Cache the data unless the loader was reset and deliver it if started.
     *
     * @param data   Result data
     */
    @Override
    public void deliverResult(Object data) {
        if(!isReset()) {
            // cachedData is updated only when isReset() is false. The result is passed on only when isStarted()
            // is true as well.
            cachedData = data;
            if(isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    /**
     * Get the data.
     */
    @Override
    public Object loadInBackground() {
        // The subclass supplies the actual work through load().
        return load();
    }
    
    /**
     * Take result from cache and load again if there is none or the content changed.
     */
    @Override
    protected void onStartLoading() {
        // Cached data is delivered first. forceLoad() then runs when takeContentChanged() is true or nothing is cached yet,
        // so the first start always reaches forceLoad().
        if(cachedData != null) {
            deliverResult(cachedData);
        }
        if(takeContentChanged() || cachedData == null) {
        	forceLoad();
        }
    }

    /** Load the data */
    public abstract Object load();

}
