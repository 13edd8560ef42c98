/*
 * Custom Application that stores itself in a static field during onCreate, which gives other code
 * a process-wide Context. Before onCreate runs, getContext and getInstance return null, and
 * getTreeUri cannot work because PrefsManager builds its preferences from that instance.
 */
package com.landaria.videotomp3.utils;

import android.content.Context;

import androidx.multidex.MultiDex;

public class Application extends android.app.Application {
    private static Application instance;

    public static Context getContext() {
        return instance;
    }

    /**
     * Yields null when nothing is stored under MediaUtils.TREE_URI_KEY, since null is the default
     * passed in.
     */
    public static String getTreeUri() {
        return PrefsManager.getInstance().getWithDefault(MediaUtils.TREE_URI_KEY, String.class, null);
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // once application code starts.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
