package com.melvevo.app;

import android.app.Application;

import app.tracking.ActivityTracker;

/** Registers the screen tracker once for the whole process. */
public final class App extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }
}
