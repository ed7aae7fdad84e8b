/*
 * Shows the treatment summary from the stored profile: when the user takes it and what kind it is,
 * each as text with an icon. It also sets the label of an edit button according to whether a
 * treatment is set. The view is filled in onCreateView, and populateTableFromProfile can be called
 * again with a newer profile to refresh it. Taps on the button go to the parent fragment through
 * OnTreatmentSelected, which onAttach takes from getParentFragment.
 */
package com.elvilor.effaclar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.OnTreatmentSelected;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;

public class TreatmentFragment extends BaseFragment {

    private OnTreatmentSelected listener;
    private ImageView treatmentTimeImage;
    private TextView treatmentTimeText;
    private ImageView treatmentTypeImage;
    private TextView treatmentTypeText;
    private View tableContainer;
    private TextView edit;
    private View routine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treatment, container, false);

        edit = (TextView) v.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTreatmentSelected();
            }
        });

        tableContainer = v.findViewById(R.id.table_container);

        treatmentTimeText = (TextView) v.findViewById(R.id.treatment_times_text);
        treatmentTimeImage = (ImageView) v.findViewById(R.id.treatment_times_image);
        treatmentTypeText = (TextView) v.findViewById(R.id.treatment_type_text);
        treatmentTypeImage = (ImageView) v.findViewById(R.id.treatment_type_image);


        Profile profile = Profile.getProfile(getActivity());

        populateTableFromProfile(profile);
        return v;
    }

    /**
     * A null frequency or NOTHING hides the table and labels the button to add a treatment. Any
     * other frequency shows the table and labels the button to view the protocol. This needs
     * onCreateView to have run, because it writes to the views found there.
     */
    public void populateTableFromProfile(Profile profile) {
        if (profile.getOverallFrequency() != null && profile.getOverallFrequency() != MedicineFrequency.NOTHING) {
            edit.setText("VOIR LE PROTOCOLE".toUpperCase());
            tableContainer.setVisibility(View.VISIBLE);
            // A frequency not listed here leaves the time text and image as they were, either from
            // the layout or from an earlier call.
            switch (profile.getOverallFrequency()) {
                case MORNING_AND_EVENING:
                    treatmentTimeText.setText(getString(R.string.treatment_both_times));
                    treatmentTimeImage.setImageResource(R.drawable.day_and_night);
                    break;
                case MORNING:
                    treatmentTimeText.setText(getString(R.string.treatment_mornings));
                    treatmentTimeImage.setImageResource(R.drawable.mornings);
                    break;
                case EVENING:
                    treatmentTimeText.setText(getString(R.string.treatment_evenings));
                    treatmentTimeImage.setImageResource(R.drawable.evenings);
                    break;

            }

            // A medicine type not listed here leaves the type text and image unchanged, just as
            // the frequency switch does.
            switch (profile.getDermatologistMedicine()) {
                case ANTIBIOTIC:
                    treatmentTypeText.setText(getString(R.string.treatment_antibiotics));
                    treatmentTypeImage.setImageResource(R.drawable.pill);
                    break;
                case BOTH:
                    treatmentTypeText.setText(getString(R.string.treatment_both));
                    treatmentTypeImage.setImageResource(R.drawable.pill_and_tube);
                    break;
                case CREME:
                    treatmentTypeText.setText(getString(R.string.treatment_cream));
                    treatmentTypeImage.setImageResource(R.drawable.tube_large);
                    break;
            }

            int time = 0;
            if (profile.getDermatologistMedicine() == DermatologistMedicine.ANTIBIOTIC) {
                time += 1;

            } else if (profile.getDermatologistMedicine() == DermatologistMedicine.BOTH) {
                time += 3;

            } else if (profile.getDermatologistMedicine() == DermatologistMedicine.CREME) {
                time += 2;
            }

            if (profile.getOverallFrequency() == MedicineFrequency.MORNING_AND_EVENING) {
                if (profile.getDermatologistMedicine() == DermatologistMedicine.BOTH) {
                    time += 2;
                } else {
                    time *= 2;
                }
            }

        } else {
            tableContainer.setVisibility(View.GONE);
            edit.setText("Ajouter un traitement".toUpperCase());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement OnTreatmentSelected or the cast throws. With no
        // parent the listener is null, and edit taps are ignored.
        listener = (OnTreatmentSelected) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
