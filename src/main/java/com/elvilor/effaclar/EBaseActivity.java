/*
 * Base activity that carries two app-wide singletons, the cards and the user history, across
 * activity re-creation by writing them into the saved-state bundle and reading them back in
 * onCreate. It also sends an app-wake-up analytics event on the first resume after any pause,
 * keeps its own destroyed flag, and offers click handlers that layouts can name.
 */
package com.elvilor.effaclar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvilor.effaclar.activity.PreferencesActivity;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PopupHelper;
import com.mstv.factorics.Factorics;

import org.json.JSONObject;

public abstract class EBaseActivity extends AppCompatActivity{

    //--------------------------------
    // Class declarations
    //--------------------------------

    public static final String USER_HISTORY_SINGLETON = "USER_HISTORY";
    public static final String CARDS_SINGLETON = "CARDS_SINGLETON";

    private boolean isDestroyed;
    /**
     * Static, so every subclass shares it: a pause in one activity makes the next resume of any
     * subclass send the wake-up event, even when that activity was opened from inside the app.
     */
    public static boolean appWentToBackground = false;

    //--------------------------------
    // Lifecycle
    //--------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDestroyed() {
        // Returns the field set in onDestroy, so it stays false until onDestroy has run.
        return isDestroyed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Restore the singletons from the saved instance state upon re-creation:
        if(savedInstanceState != null){
            // getSerializable returns null for a missing key, so a bundle saved without these
            // entries hands null to setInstance.
            CardsSingleton.setInstance((CardsSingleton) savedInstanceState.getSerializable(CARDS_SINGLETON));
            UserHistorySingleton.setInstance((UserHistorySingleton) savedInstanceState.getSerializable(USER_HISTORY_SINGLETON));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored on every save so onCreate can restore them, which means both instances must be
        // Serializable for the bundle.
        outState.putSerializable(CARDS_SINGLETON, CardsSingleton.getInstance());
        outState.putSerializable(USER_HISTORY_SINGLETON, UserHistorySingleton.getInstance());
    }

    @Override
    protected void onPause(){
        super.onPause();
        appWentToBackground = true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (appWentToBackground) {
            // Cleared before tracking, so each pause leads to at most one event.
            appWentToBackground = false;
            Factorics.trackEvent(this, FactoricsTags.APP_WAKES_UP, new JSONObject());
        }
    }


    //--------------------------------
    // Click Listeners
    //--------------------------------

    //-- Nav Bar:

    public void hamburgerClicked(View v) {
    }

    public void workInProgress(View view){
        PopupHelper.showWorkInProgressHelper(this);
    }

    public void actionBarBack(View view){

    }

    public void actionBarSettings(View view) {
        PreferencesActivity.startActivity(this);
    }

    //-- Other Listeners:

    public void addHalfDay(View view) {
    }
}
