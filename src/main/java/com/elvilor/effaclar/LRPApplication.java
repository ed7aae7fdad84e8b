/*
 * Application class that starts crash reporting, registers the Factorics SDK for push with itself
 * as listener, and watches activity resumes. When the calendar day has changed since launch, it
 * restarts the app at the splash screen. Full Factorics init is left to initialiseFactorics, which
 * activities call. Its flag lets init run once per process, while campaign notifications are
 * re-enabled on every call. The push listener methods do nothing.
 */
package com.elvilor.effaclar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.elvilor.effaclar.activity.SplashActivity;
import com.mstv.factorics.Factorics;
import com.mstv.factorics.gcm.GcmListener;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Date;

/**
 * Can be used to initialise the Factorics SDK with the "enablePush" configuration option.
 */
public class LRPApplication extends Application implements GcmListener, Application.ActivityLifecycleCallbacks {

    private boolean factoricsInitialised;
    private Date launchedDate;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        Factorics.enablePushWithSenderId(this, "YOUR_GCM_SENDER_ID", R.mipmap.ic_launcher, this);

        // This registration makes onActivityResumed below run on every activity resume.
        registerActivityLifecycleCallbacks(this);

        //Used to compare current date between objects
        if (launchedDate == null) {
            // onCreate runs once per process, so this is the process start time that the resume
            // check compares against.
            launchedDate = new Date();
        }

    }

    @Override
    public void onMessageReceived(Intent intent) {
    }

    @Override
    public boolean onFactoricsMessageReceived(Intent intent, String title, String message, String campaign) {
        return false;
    }

    @Override
    public void onDeleteMessageReceived(Intent intent) {

    }

    @Override
    public void onSendErrorMessageReceived(Intent intent) {
    }

    @Override
    public void onGcmRegistrationIdReceived(String gcmRegistrationToken) {
    }

    /**
     * synchronized together with the flag so two callers cannot both run Factorics.init.
     */
    public synchronized void initialiseFactorics() {
        if (!factoricsInitialised) {
            Factorics.init(this);
            factoricsInitialised = true;
        }
        Factorics.enableCampaignNotifications(getApplicationContext());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        //Check if current date is DIFFERENT then the date of last time that the app was launched - if yes, then restart App (go to SplashActivity)
        Date currentDate = new Date();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        Calendar launchCal = Calendar.getInstance();
        launchCal.setTime(launchedDate);

        // Only DAY_OF_YEAR is compared: launched at 23:59 on day 40 and resumed at 00:01 on day 41
        // restarts, while a resume on day 40 of the next year does not.
        if (!(currentCal.get(Calendar.DAY_OF_YEAR) == launchCal.get(Calendar.DAY_OF_YEAR))) {
            // Reset before starting the splash so the splash's own resume does not trigger a
            // second restart.
            launchedDate = new Date();
            Intent intentSplash = new Intent(this, SplashActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task so the splash becomes its only
            // activity, and NEW_TASK is also needed when starting from an Application context.
            intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentSplash);
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
