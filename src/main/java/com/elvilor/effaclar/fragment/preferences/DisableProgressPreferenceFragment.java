/*
 * Shows a single settings button that turns off progress tracking after a confirmation dialog.
 * Confirming stores the current half-day index as the profile's offset and resets the routine
 * state of the newest stored half-day to NOT_SET. It then saves that history, sets both medicine
 * frequencies to NOTHING and saves the profile. Cancelling only dismisses the dialog.
 */
package com.elvilor.effaclar.fragment.preferences;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

/**
 * Fragment that shows the settings for disabling / enabling progress tracking
 */
public class DisableProgressPreferenceFragment extends BasePreferenceFragment {

    //The Disable progress button
    private Preference disableButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_deactivate);

        //Init 'Disable progress' button
        disableButton = getPreferenceScreen().findPreference(getString(R.string.pref_disable_progress));
        disableButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Show alert dialog asking for confirmation.
                AlertDialog dialog =  new AlertDialog.Builder(getActivity())
                        .setTitle("Ton score de suivi sera désactivé.")
                        .setPositiveButton(getString(R.string.pref_disable_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Disable all goals in the user's profile
                                Profile profile = Profile.getProfile(getActivity());
                                // The offset is derived from the stored initial date and the
                                // current time of day; it is only set in memory here and reaches
                                // storage through profile.save below.
                                profile.setHalfDayOffset(UserHistorySingleton.getHalfDayIndex(SharedPreferencesUtils.getInitialDate(getActivity()), DateUtils.getTimeOfDay()));
                                // Takes the newest half-day, which is the last list element; an
                                // empty history gives index -1, which List.get rejects.
                                HalfDay last = UserHistorySingleton.getInstance().getHalfDays().get(UserHistorySingleton.getInstance().getHalfDays().size() - 1);
                                last.setRoutineCompleted(HalfDay.RoutineState.NOT_SET);
                                // Persists the whole history list so the NOT_SET state is stored,
                                // separately from the profile saved below.
                                SharedPreferencesUtils.saveUserRoutineHistory(getActivity(), UserHistorySingleton.getInstance().getHalfDays());

                                profile.setAntibioticFrequency(MedicineFrequency.NOTHING);
                                profile.setCremeFrequency(MedicineFrequency.NOTHING);
                                // One save after all three profile changes writes the offset and
                                // both frequencies together.
                                profile.save(getActivity());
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
        return getString(R.string.disable_title);
    }

}
