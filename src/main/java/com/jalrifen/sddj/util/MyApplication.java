/*
 * Initializes the Baidu map SDK with the application context as soon as the process starts.
 */
package com.jalrifen.sddj.util;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
    }
}
