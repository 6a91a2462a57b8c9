/*
 * Sets the myPrefs and apiRest fields inherited from SyncService when the service is created, and
 * gives callers a builder for intents that start this subclass rather than SyncService itself.
 */
package com.eltavik.primme.service;

import android.content.Context;

import com.eltavik.primme.common.IPrefs_;
import com.eltavik.primme.rest.ApiRest_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Generated subclass that injects the preferences and the REST bean declared on SyncService.
 */
public final class SyncService_
    extends SyncService
{

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate, so SyncService's own onCreate already finds both
        // fields set.
        init_();
        super.onCreate();
    }

    private void init_() {
        myPrefs = new IPrefs_(this);
        apiRest = ApiRest_.getInstance_(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SyncService_.class);
        }

    }

}
