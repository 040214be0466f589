/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * until the platform has created the application object.
 */
package com.android.flutter;

import android.app.Application;
import android.content.Context;

public class FlutterApp extends Application {

    private static FlutterApp instance;

    public static FlutterApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Context getContext() {
        return getApplicationContext();
    }
}
