/*
 * Shows a single settings button that, after confirmation, wipes the user's progress and restarts
 * the app. Confirming resets the date offset and removes the stored profile, routine history,
 * offset, historic cards, initial date, dermatologist id and appointment id. It also deletes the
 * files in the external morph directory, clears the default shared preferences and video
 * thumbnails, and launches SplashActivity in a fresh task. Cancelling only dismisses the dialog.
 */
package com.elvilor.effaclar.fragment.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.utils.VideoUtils;

import java.io.File;

/**
 * Fragment that shows the settings for resetting the user's progress
 */
public class ReinitialiseProgressPreferenceFragment extends BasePreferenceFragment {

    //The Reset progress button
    private Preference resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_reinitialise);

        //Init 'Reset progress' button
        resetButton = getPreferenceScreen().findPreference(getString(R.string.pref_reinitialise));
        resetButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Show alert dialog asking for confirmation.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.reinitialise_score_popup))
                        .setPositiveButton(getString(R.string.pref_reinitialise_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Reset profile and user histoy
                                DateUtils.resetOffset();
                                // These removals all run before the restart below, so the
                                // relaunched splash screen starts without the removed items.
                                SharedPreferencesUtils.removeProfile(getActivity());
                                SharedPreferencesUtils.removeUserRoutineHistory(getActivity());
                                // The offset is cleared twice: in memory by DateUtils.resetOffset
                                // above and in storage here.
                                SharedPreferencesUtils.removeOffset(getActivity());
                                SharedPreferencesUtils.removeHistoricCards(getActivity());
                                SharedPreferencesUtils.removeInitialDate(getActivity());
                                SharedPreferencesUtils.removeDermatologistId(getActivity());
                                SharedPreferencesUtils.removeAppointmentId(getActivity());
                                // getExternalFilesDir returns null when external storage is
                                // unavailable, in which case file deletion is skipped; the
                                // directory is looked up again for the loop.
                                if (getActivity().getExternalFilesDir("morph") != null) {
                                    File morphsDir = getActivity().getExternalFilesDir("morph");


                                    // Deletes each direct child of the morph directory;
                                    // File.delete leaves non-empty subdirectories in place.
                                    for (File f : morphsDir.listFiles()) {
                                        f.delete();
                                    }
                                }
                                //Clear all app preferences
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                // Clearing empties every key of the default preferences, including
                                // the notification settings, and apply writes the change
                                // asynchronously.
                                editor.clear();
                                editor.apply();
                                //Clear thumbnails
                                VideoUtils.removeVideoThumbnails(getActivity());
                                //Close all activities
                                startActivity(new Intent(getActivity(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        })
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }


    @Override
    public String getTitle() {
        return getString(R.string.reinitialse_title);
    }
}
