/*
 * Application subclass that sets up crash reporting, the Facebook SDK and Flurry analytics when
 * the process starts, after MultiDex has been installed. It also keeps four static flags that
 * activities and fragments set through the methods below and that other code reads to learn what
 * is running or on screen. The flags start false in each new process and are plain static fields
 * without synchronization.
 */
package com.rallenix.local.helpers;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.rallenix.local.R;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    /**
     * Changed only by the paired setters below, so each flag is only as accurate as the callers
     * that report resume and pause, or create and destroy, events.
     */
    private static boolean chatActivityVisible;
    private static boolean mainActivityRunning;
    private static boolean matchFragmentVisible;
    private static boolean viewFragmentVisible;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        DebugLog.log("ZAQ-MyApplication", "onCreate()");

        //Initialize Facebook SDK
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        if (!FlurryAgent.isSessionActive()) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, getResources().getString(R.string.flurry_key));
        }
    }

    public static boolean isChatActivityVisible() {
        return chatActivityVisible;
    }

    public static void chatActivityResumed() {
        chatActivityVisible = true;
    }

    public static void chatActivityPaused() {
        chatActivityVisible = false;
    }

    public static boolean isMainActivityRunning() {
        return mainActivityRunning;
    }

    public static void mainActivityCreated() {
        mainActivityRunning = true;
    }

    public static void mainActivityDestroyed() {
        mainActivityRunning = false;
    }

    public static boolean isMatchFragmentVisible() {
        return matchFragmentVisible;
    }

    public static void setMatchFragmentVisible(boolean visible) {
        matchFragmentVisible = visible;
    }

    public static boolean isViewFragmentVisible() {
        return viewFragmentVisible;
    }

    public static void setViewFragmentVisible(boolean visible) {
        viewFragmentVisible = visible;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can
        // already be loaded by the SDK setup there.
        MultiDex.install(this);
    }



}
