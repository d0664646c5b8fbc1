/*
 * Starts Fabric with a Crashlytics kit at most once per process, through the shared instance
 * returned by getInstance.
 */
package com.raltalin.lamusica.handlers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class FabricHandler {

    private static final FabricHandler ourInstance = new FabricHandler();
    private boolean fabricInitialized = false;
    private Context context;

    public static FabricHandler getInstance() {
        return ourInstance;
    }

    private FabricHandler() {
    }

    public void initializeFabric(Context c) {
        // The flag turns repeat calls into no-ops, so only the first caller's Context reaches
        // Fabric.with.
        if (!fabricInitialized) {
            Fabric.with(c, new Crashlytics());
            this.fabricInitialized = true;
        }
    }
}
