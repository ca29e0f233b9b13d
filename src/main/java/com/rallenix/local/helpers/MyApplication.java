package com.rallenix.local.helpers;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.rallenix.local.R;

import io.fabric.sdk.android.Fabric;

/**
 * Application entry point; it also holds four process-wide flags.
 */
public class MyApplication extends Application {

    /**
     * These flags are plain statics. They start false in every new process and are not persisted.
     */
    private static boolean primaryFlag;
    private static boolean secondaryFlag;
    private static boolean tertiaryFlag;
    private static boolean quaternaryFlag;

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
            // Logging is switched off before init, so the setting applies from the first Flurry
            // call.
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, getResources().getString(R.string.flurry_key));
        }
    }

    public static boolean getPrimaryFlag() {
        return primaryFlag;
    }

    public static void enablePrimaryFlag() {
        primaryFlag = true;
    }

    public static void disablePrimaryFlag() {
        primaryFlag = false;
    }

    public static boolean getSecondaryFlag() {
        return secondaryFlag;
    }

    public static void enableSecondaryFlag() {
        secondaryFlag = true;
    }

    public static void disableSecondaryFlag() {
        secondaryFlag = false;
    }

    public static boolean getTertiaryFlag() {
        return tertiaryFlag;
    }

    public static void setTertiaryFlag(boolean flag) {
        tertiaryFlag = flag;
    }

    public static boolean getQuaternaryFlag() {
        return quaternaryFlag;
    }

    public static void setQuaternaryFlag(boolean flag) {
        quaternaryFlag = flag;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }



}
