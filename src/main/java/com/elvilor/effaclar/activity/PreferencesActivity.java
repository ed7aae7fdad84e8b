/*
 * A settings screen built on the framework PreferenceActivity, with headers loaded from an XML
 * resource. An AppCompatDelegate supplies a support action bar, which ActionBarDecorator styles
 * with a coloured background, a title and a close button. Callers open the screen plainly or for a
 * result, and the result launch can jump straight to the notifications page with no header list. A
 * static flag is set on every pause and read on resume, so an event is tracked each time the
 * screen comes back after being paused.
 */
package com.elvilor.effaclar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.preferences.DisableProgressPreferenceFragment;
import com.elvilor.effaclar.fragment.preferences.NotificationsPreferenceFragment;
import com.elvilor.effaclar.fragment.preferences.ReinitialiseProgressPreferenceFragment;
import com.elvilor.effaclar.utils.ActionBarDecorator;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.mstv.factorics.Factorics;

import java.util.List;

import org.json.JSONObject;

public class PreferencesActivity extends PreferenceActivity {
    /**
     * startActivityForResult sets this action on every intent it builds. onCreate sets
     * loadNotification when the action matches.
     */
    public static final String LOAD_NOTIFICATION = "LOAD_NOTIFICATION";
    /**
     * Request code that startActivityForResult passes with its intent.
     */
    public static int NOTIFICATION_SETTINGS_RESULT = 1;

    /**
     * Created on first use by getDelegate and reused after that.
     */
    private AppCompatDelegate mDelegate;
    private boolean loadNotification = false;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PreferencesActivity.class));
    }

    public static void startActivityForResult(Activity context, boolean showNotificationPage) {
        // The action is set whether or not showNotificationPage is true. So loadNotification ends
        // up true for every launch made for a result.
        Intent i = new Intent(context, PreferencesActivity.class).setAction(LOAD_NOTIFICATION);
        if(showNotificationPage){
            // Together, EXTRA_SHOW_FRAGMENT and EXTRA_NO_HEADERS make the framework open the
            // notifications fragment directly, without the header list.
            i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    NotificationsPreferenceFragment.class.getName());
            i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        }
        context.startActivityForResult(i, NOTIFICATION_SETTINGS_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action is checked for null first, because a launch through the plain startActivity
        // carries no action.
        if(getIntent().getAction() != null && getIntent().getAction().equals(LOAD_NOTIFICATION))
             loadNotification = true;

        super.onCreate(savedInstanceState);

        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);

        setupInitialActionBar();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The framework calls this to fill the header list, and each header comes from the XML
        // resource.
        loadHeadersFromResource(R.xml.preferences_headers, target);
    }


    @Override
    public void onHeaderClick(Header header, int position) {
        // A page opens as its own screen, so going back leaves its fragment and title bar behind.
        if (header.fragment != null) {
            startWithFragment(header.fragment, header.fragmentArguments, null, 0);
        } else {
            super.onHeaderClick(header, position);
        }
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The framework checks this before it creates a fragment named by a header or an intent
        // extra. Any class name other than these three is rejected, so a new preference page must
        // be added here as well.
        return (DisableProgressPreferenceFragment.class.getName().equals(fragmentName) ||
                NotificationsPreferenceFragment.class.getName().equals(fragmentName) ||
                ReinitialiseProgressPreferenceFragment.class.getName().equals(fragmentName));
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // A null callback is passed, so the delegate reports no action-mode events back to
            // this activity.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    public void onABClose(View v) {
        super.onBackPressed();
    }

    public void setupInitialActionBar() {
        // When no support action bar exists, no styling is applied.
        if (getSupportActionBar() != null) {
            ActionBarDecorator decorator = ActionBarDecorator
                    .initialiseActionBar(this, getSupportActionBar())
                    .setBackgroundColor(Color.parseColor("#009ee6"))
                    .hideAll()
                    .showTitle(getString(R.string.settings_title))
                    .showClose();

            // The title and close button are recoloured after the decorator has created and shown
            // them.
            decorator.getTitleTextView().setTextColor(Color.WHITE);
            decorator.getCloseButton().setColorFilter(Color.WHITE);
        }
    }

    /**
     * The OK and back handlers both end in onBackPressed. onABClose calls the superclass version
     * directly, which has the same result because the override only calls super.
     */
    public void actionBarBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void okPressed(View v) {
        actionBarBack(v);
    }

    /**
     * This is static, so every instance shares one value. onPause sets it each time, and onResume
     * clears it after tracking.
     */
    public static boolean appWentToBackground = false;

    @Override
    protected void onPause() {
        super.onPause();
        appWentToBackground = true;
    }

    @Override
    protected void onResume(){
        super.onResume();

        // A resume that follows a pause tracks APP_WAKES_UP once and clears the flag. The first
        // resume after creation tracks nothing unless the flag was already set.
        if(appWentToBackground){
            appWentToBackground = false;

            Factorics.trackEvent(this, FactoricsTags.APP_WAKES_UP, new JSONObject());
        }
    }
}
