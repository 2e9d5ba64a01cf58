/*
 * Carries a deep link request together with the activity: either a path string, or a parameter map
 * with an anchor. It receives the parse result through onSuccess or onError, which subclasses
 * implement. The constructor used decides which fields stay null, and DeepLinkFactory picks its
 * parser from that.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.util.Optional;

import java.util.Map;

public abstract class DeepLinkObservable<T> {


    private BaseActivity mContext;
    private String mLink;
    private Map<String,String> mParameters;
    private String mAnchor;

    public DeepLinkObservable(BaseActivity context, String link){
        mContext = context;
        mLink = link;
    }

    public DeepLinkObservable(BaseActivity context, Map<String,String> parameters, String anchor){
        mContext = context;
        mParameters = parameters;
        mAnchor = anchor;
    }

    public String getAnchor(){
        return mAnchor;
    }

    /**
     * Each call wraps the field in a new Optional, which is empty when the observable was built
     * from parameters.
     */
    public Optional<String> getLink(){
        return new Optional<String>(mLink);
    }

    public Optional<Map<String,String>> getParameters(){
        return new Optional<Map<String,String>>(mParameters);
    }

    public BaseActivity getContext(){
        return mContext;
    }

    public abstract void onSuccess(T o);
    public abstract void onError(Throwable e);
}
