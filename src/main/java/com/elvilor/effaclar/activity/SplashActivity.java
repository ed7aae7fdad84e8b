/*
 * Launch screen that chooses between the first-run tutorial and a normal start. With no saved
 * initial date it shows the tutorial; closing the tutorial or pressing back stores today's
 * midnight as that date and then initialises. Otherwise it initialises at once. Initialisation
 * loads the date offset, user history and product cards, and may ask for calendar access when an
 * appointment id is stored. It then runs fireInitialise on a background task, which can drop a
 * past appointment id, loads the cards and makes missing video thumbnails. Only when the caller is
 * a SplashActivity does the end of that task fade the progress view, open diagnosis or the main
 * tabs, and finish.
 */
package com.elvilor.effaclar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.LRPApplication;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.listener.TutorialListener;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.gson.VideoCard;
import com.elvilor.effaclar.gson.products.ProductCardsSingleton;
import com.elvilor.effaclar.model.dermatology.Appointment;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.EventUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.utils.VideoUtils;
import com.mstv.factorics.Factorics;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Launcher activity; shows the tutorial on first launch and initialises the app
 */
public class SplashActivity extends EBaseActivity implements TutorialListener {

    /**
     * Holds the tutorial fragment's container; onBackPressed also uses its visibility to tell
     * whether the tutorial is still showing.
     */
    private View tutorialContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Factorics.disableCampaignNotifications(getApplicationContext());

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash );
        this.tutorialContainer = findViewById(R.id.tutorial_fragment);

        // A stored initial date marks a user who has already finished the tutorial; here it is
        // saved in onTutorialComplete.
        if (SharedPreferencesUtils.getInitialDate(this) != null) {
            this.tutorialContainer.setVisibility(View.INVISIBLE);
            initialiseApp(this);
        } else {
            LRPApplication app = (LRPApplication)getApplication();
            // On first launch Factorics is started before the FIRST_LAUNCH event is tracked.
            app.initialiseFactorics();
            Factorics.trackEvent(this, FactoricsTags.FIRST_LAUNCH, new JSONObject());
            this.tutorialContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes any EBaseActivity; per onPostExecute, the load ends in navigation only when the
     * activity is a SplashActivity.
     */
    public static void initialiseApp(EBaseActivity activity) {
        // The offset is set first, so the time of day passed to the user history is computed with
        // it.
        DateUtils.setOffset(SharedPreferencesUtils.getOffset(activity));
        UserHistorySingleton.getInstance().init(activity, DateUtils.getTimeOfDay());
        try {
            // A failed product-card load is only printed, and start-up continues.
            ProductCardsSingleton.getInstance().init(activity);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A permission request is made only when calendar access is missing and an appointment id
        // of zero or more is stored. Every other case continues straight to fireInitialise with
        // the calendar check enabled.
        if (!PermissionUtils.hasPermissions(activity, PermissionUtils.getCalendarPermissions())
                && SharedPreferencesUtils.getAppointmentId(activity) >= 0) {
            // requestPermissions exists from API 23; the answer comes back to
            // onRequestPermissionsResult, which continues the start-up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(PermissionUtils.getCalendarPermissions(), CALENDAR_PERMISSIONS);
            }
        } else {
            fireInitialise(activity, true);
        }
    }

    /**
     * Request code that matches the permission answer to this request in
     * onRequestPermissionsResult.
     */
    private static final int CALENDAR_PERMISSIONS = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSIONS:
                // A single denied permission makes the whole set count as denied, and the
                // appointment check is then skipped. Empty result arrays, as after an interrupted
                // request, count as denied.
                boolean hasCalendarPermissions = grantResults.length > 0;
                // grantResults is indexed by position in permissions; the two arrays are paired
                // one to one.
                for(int i=0; i<permissions.length; i++){
                    if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                        hasCalendarPermissions = false;
                    }
                }
                // When access is denied, false is passed, so the stored appointment is not looked
                // up in the calendar.
                fireInitialise(this, hasCalendarPermissions);
                break;
        }
    }

    /**
     * When removeCalendarEntry is true, the task reads the stored appointment from the calendar
     * and clears its id once the appointment's start date is before today.
     */
    public static void fireInitialise(final EBaseActivity activity, final boolean removeCalendarEntry) {
        new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    if (removeCalendarEntry) {
                        Appointment appointment =  EventUtils.getAppointmentFrom(activity.getContentResolver(), SharedPreferencesUtils.getAppointmentId(activity));
                        Date today = DateUtils.getToday();
                        // Example: an appointment that started yesterday makes before() true and
                        // its id is removed; one set for next week keeps its id.
                        if (appointment!=null && appointment.fromDate.before(today)) {
                            SharedPreferencesUtils.removeAppointmentId(activity);
                        }
                    }
                    // CardsSingleton calls this back once the cards are loaded from local JSON;
                    // the thumbnail work is skipped if the activity has been destroyed by then.
                    CardsSingleton.getInstance().init(activity, new CardsSingleton.IsInitialised() {
                                @Override
                                public void isInitialised() {
                                    if(!activity.isDestroyed()) {
                                        for (VideoCard card : CardsSingleton.getInstance().getVideoUsageCards()) {
                                            if (!VideoUtils.isThumbnailCreated(activity, card)) {
                                                // Thumbnails are made only for cards that have none
                                                // stored yet, first for the usage videos and then
                                                // for the expert videos, with the same argument 10
                                                // in both loops.
                                                Bitmap bitmap = VideoUtils.getThumbnailFromVideoCard(activity, card, 10);
                                                VideoUtils.storeThumbnailToDevice(activity, card, bitmap);
                                            }
                                        }
                                        for (VideoCard card : CardsSingleton.getInstance().getVideoExpertCards()) {
                                            if (!VideoUtils.isThumbnailCreated(activity, card)) {
                                                Bitmap bitmap = VideoUtils.getThumbnailFromVideoCard(activity, card, 10);
                                                VideoUtils.storeThumbnailToDevice(activity, card, bitmap);
                                            }
                                        }
                                    }
                                }
                            }
                            , CardsSingleton.JsonLocation.LOCAL);
                } catch (IOException e) {
                    // An IOException from the appointment lookup or the card load is printed, and
                    // the task still ends, so start-up goes on.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread after the background work; other activities that call
                // fireInitialise get the loading without any navigation.
                if(activity instanceof SplashActivity) {
                    ((SplashActivity)activity).startApp();
                }
            }
        }.execute();
    }

    private void startApp() {
        // Fades the progress view over 100 ms and chooses the next screen only when the fade ends.
        findViewById(R.id.progress).animate().setDuration(100).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With no saved profile the user goes to diagnosis first. finish removes the
                // splash, so back does not return to it.
                if (Profile.getProfile(SplashActivity.this) == null) {
                    startActivity(new Intent(SplashActivity.this, DiagnosisActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, TabbedMainTabbedActivity.class));
                }
                finish();
            }
        });
    }

    private void onTutorialComplete() {
        // Hidden first, so a later back press falls through to normal back handling instead of
        // completing the tutorial again.
        this.tutorialContainer.setVisibility(View.INVISIBLE);
        new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                // Truncates the current time to midnight, so 15:42:10.500 becomes 00:00:00.000 of
                // the same day, and stores that as the first-use date.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                SharedPreferencesUtils.saveInitialDate(SplashActivity.this, cal.getTime());
                // Called here from the worker thread, unlike the call in onCreate. It reaches
                // startApp itself, through fireInitialise or the calendar permission's answer.
                SplashActivity.initialiseApp(SplashActivity.this);
                return null;
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // While the tutorial is showing, back completes it instead of leaving the activity.
        if (this.tutorialContainer.getVisibility() == View.VISIBLE) {
            onTutorialComplete();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTutorialClosed() {
        onTutorialComplete();
    }

    @Override
    public void skipPressed() {
        //no implementation required
    }
}
