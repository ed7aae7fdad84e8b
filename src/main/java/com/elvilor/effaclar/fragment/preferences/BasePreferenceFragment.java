/*
 * Gives each settings fragment a styled action bar on attach and restores the activity's initial
 * bar on detach. On attach it builds the bar from the host's support action bar with a blue
 * background, hidden default items, the subclass title and a back button, then tints the title and
 * back icon white. Subclasses supply the title through getTitle and can adjust the bar further
 * through getDecorator.
 */
package com.elvilor.effaclar.fragment.preferences;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceFragment;

import com.elvilor.effaclar.activity.PreferencesActivity;
import com.elvilor.effaclar.utils.ActionBarDecorator;

/**
 * Base class for a settings fragment
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
    //Reference to parent activity
    private PreferencesActivity activity;
    //Custom Action bar
    private ActionBarDecorator decorator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PreferencesActivity or this cast throws ClassCastException; the
        // reference is kept so onDetach can reach the activity.
        this.activity = ((PreferencesActivity) getActivity());
        decorator = ActionBarDecorator.initialiseActionBar(activity, this.activity.getSupportActionBar())
                .setBackgroundColor(Color.parseColor("#009ee6"))
                .hideAll()
                .showTitle(getTitle())
                .showBack();
        decorator.getTitleTextView().setTextColor(Color.WHITE);
        decorator.getBackButton().setColorFilter(Color.WHITE);
    }

    public ActionBarDecorator getDecorator() {
        return decorator;
    }


    @Override
    public void onDetach() {
        // Puts the host's own action bar back before the fragment detaches, while the stored
        // activity reference is still set.
        activity.setupInitialActionBar();
        super.onDetach();
    }

    /**
     * Called from onAttach, so implementations run before onCreate and can rely only on the
     * attached activity.
     */
    public abstract String getTitle();
}
