/*
 * Concrete ApiRest built through its static getInstance_ factories, which store the context and
 * fill the inherited myPrefs from it so getRetrofit can read preferences.
 */
package com.eltavik.primme.rest;

import android.content.Context;

import com.eltavik.primme.common.IPrefs_;

public final class ApiRest_
    extends ApiRest
{

    private Context context_;
    private Object rootFragment_;

    private ApiRest_(Context context) {
        context_ = context;
        init_();
    }

    private ApiRest_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ApiRest_ getInstance_(Context context) {
        return new ApiRest_(context);
    }

    public static ApiRest_ getInstance_(Context context, Object rootFragment) {
        return new ApiRest_(context, rootFragment);
    }

    /**
     * A new IPrefs_ is built on each call, wrapping the current context.
     */
    private void init_() {
        myPrefs = new IPrefs_(context_);
    }

    /**
     * Swaps in a new context and rebuilds the preferences from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
