/*
 * The profile screen. In portrait it shows name, avatar, treatment, progress, note, contact and
 * appointment sections, and in landscape it hides the action bar and skips looking up the
 * portrait-only views. A sliding-up panel holds either treatment selection or note editing.
 * onTreatmentSelected and onTakeNoteSelected open it with one pane visible, and okPressed and
 * onABClose check which pane is visible to save or dismiss it, then hide the panel and restore the
 * header action bar. An intent action, or a profile with no frequency, locks the orientation. The
 * two actions also scroll to and click the appointment or photo control once layout has finished.
 */
package com.elvilor.effaclar.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvilor.effaclar.EBaseActivity;
import com.elvilor.effaclar.R;
import com.elvilor.effaclar.fragment.ContactFragment;
import com.elvilor.effaclar.fragment.GraphFragment;
import com.elvilor.effaclar.fragment.ProgressFragment;
import com.elvilor.effaclar.fragment.TreatmentFragment;
import com.elvilor.effaclar.fragment.profile.ProgressNewFragment;
import com.elvilor.effaclar.fragment.profile.TakeNoteFragment;
import com.elvilor.effaclar.fragment.profile.TreatmentSelectionFragment;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.ActionBarDecorator;
import com.elvilor.effaclar.utils.ContactUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;

public class ProfileActivity extends EBaseActivity
        implements OnTreatmentSelected,
        ProgressFragment.OnUpdateProgress, ContactFragment.OnContactAdded {

    private TreatmentFragment treatmentFragment;
    private ActionBarDecorator decorator;
    private TextView mNameTextView;
    private ImageView mAvatar;
    private TreatmentSelectionFragment treatmentSelectionFragment;
    private TakeNoteFragment takeNoteFragment;
    private LinearLayout fragmentContainer;
    private SlidingUpPanelLayout umanoSliding;
    private ProgressNewFragment progFragment;
    private View progFragmentView;
    private EditText editNoteText;
    private GraphFragment graphFragment;
    private View profileNoScoreContainer;
    private View treatmentButt;
    /**
     * In onCreate, ADD_CALENDAR_ENTRY_ACTION and TAKE_PHOTO_ACTION pick which control is scrolled
     * to and clicked after layout.
     */
    public static final String ADD_CONTACT_ACTION = "ADD_CONTACT_ACTION", ADD_CALENDAR_ENTRY_ACTION = "ADD_CALENDAR_ENTRY_ACTION", TAKE_PHOTO_ACTION = "TAKE_PHOTO_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments"); //don't restore saved fragments
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        decorator = ActionBarDecorator.initialiseActionBar(this, getSupportActionBar());

        Profile profile = Profile.getProfile(this);
        graphFragment = (GraphFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_graph);

        profileNoScoreContainer = (findViewById(R.id.score_not_active));

        // Any intent action locks the orientation. The later NOSENSOR request is the one that
        // stays in effect, until a posted runnable below sets SENSOR.
        if(getIntent().getAction() != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        // A profile whose overall frequency is NOTHING or null shows the no-score container and
        // gets the same orientation lock. Comparing with == means the null value does not throw.
        if(profile.getOverallFrequency() == MedicineFrequency.NOTHING || profile.getOverallFrequency() == null) {
            profileNoScoreContainer.setVisibility(View.VISIBLE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }else{
            // In landscape with a frequency set, the container keeps the visibility the layout
            // gave it.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                profileNoScoreContainer.setVisibility(View.GONE);
        }

        // Only the portrait branch looks up the fragments and views. In landscape these fields
        // stay null, so the panel, note and contact handlers below work only in portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //in landscape
            getSupportActionBar().hide();
        }else{
            getSupportActionBar().show();
            decorator.hideAll()
                    .showHeader().showSettings()
                    .showBack();

            progFragment = ((ProgressNewFragment) (getSupportFragmentManager().findFragmentById(R.id.fragment_progress)));
            progFragmentView = findViewById(R.id.fragment_progress);
            editNoteText = ((EditText) findViewById(R.id.note_edit_text));
            treatmentSelectionFragment = ((TreatmentSelectionFragment) (getSupportFragmentManager().findFragmentById(R.id.treatment_selection)));
            takeNoteFragment = ((TakeNoteFragment) getSupportFragmentManager().findFragmentById(R.id.take_note));
            treatmentFragment = (TreatmentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_treatment);
            treatmentButt = findViewById(R.id.add_treatment_butt);
            mNameTextView = (TextView) findViewById(R.id.name);
            mAvatar = (ImageView) findViewById(R.id.avatar);

            mNameTextView.setText(profile.getName());
            mAvatar.setImageResource(profile.getAvatar());

            // The add button opens the same panel as the OnTreatmentSelected callback.
            treatmentButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTreatmentSelected();
                }
            });

            //set up sliding panel
            umanoSliding.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelCollapsed(View panel) {
                    decorator.hideAll().showHeader().showSettings().showBack();
                }

                @Override
                public void onPanelExpanded(View panel) {
                    // The expanded title matches whichever pane is visible. If neither pane is
                    // visible, the action bar is left unchanged.
                    if (findViewById(R.id.treatment_selection).getVisibility() == View.VISIBLE)
                        decorator.hideAll().showClose().showTitle("MON TRAITEMENT").showOK();
                    else if (findViewById(R.id.take_note).getVisibility() == View.VISIBLE)
                        decorator.hideAll().showClose().showTitle("NOTE").showOK();
                }

                @Override
                public void onPanelAnchored(View panel) {

                }

                @Override
                public void onPanelHidden(View panel) {
                    // Hiding the panel restores the header bar and dismisses the soft keyboard
                    // left open by note editing.
                    decorator.hideAll().showHeader().showSettings().showBack();

                    //hide keyboard
                    View tmpView = getCurrentFocus();
                    if (tmpView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
                    }

                }
            });

            fragmentContainer = ((LinearLayout) findViewById(R.id.fragments_container));

            //move contact after the appointment if a stored dermatologist contact still exists
            String contactId = SharedPreferencesUtils.getDermatologistId(this);
            // The contact must be stored and must still resolve to a contact. onContactAdded needs
            // fragmentContainer, which was assigned just above.
            if (contactId != null && ContactUtils.getContactFromId(this, contactId) != null) {
                onContactAdded();
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //keep the keyboard hidden on start

            if (getIntent().getAction() != null && getIntent().getAction().equals(ADD_CALENDAR_ENTRY_ACTION)) {
                // Posting delays the scroll and the click until the view has been laid out, so
                // fullScroll and getTop work with real positions. Setting SENSOR afterwards lifts
                // the orientation lock applied because an action was present.
                findViewById(R.id.fragment_scroll).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView) findViewById(R.id.fragment_scroll)).fullScroll(View.FOCUS_DOWN);  //scroll to appointment panel
                        findViewById(R.id.add_appointment_small).performClick(); //emulate click on add appointment
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                });
            } else if (getIntent().getAction() != null && getIntent().getAction().equals(TAKE_PHOTO_ACTION)) {
                findViewById(R.id.fragment_scroll).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView) findViewById(R.id.fragment_scroll)).smoothScrollTo(0, progFragmentView.getTop());   //scroll to progress
                        findViewById(R.id.take_photo).performClick(); //emulate click on take photo
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                });
            }
        }

    }

    @Override
    public void actionBarBack(View view) {
        // Back finishes this screen and starts MainActivity explicitly.
        finish();
        MainActivity.startActivity(this);
    }

    @Override
    public void onContactAdded() {
        View contactView = findViewById(R.id.fragment_contact);
        View appView = findViewById(R.id.fragment_appointment);
        // -1 marks a view that is not found. For children [contact, graph, appointment],
        // contactInd is 0 and appInd is 2. Removing index 0 shifts the appointment to index 1, and
        // adding at 2 puts the contact right after it. If the contact already follows the
        // appointment, or neither view is found, nothing moves.
        int contactInd = -1;
        int appInd = -1;

        for (int i = 0; i < fragmentContainer.getChildCount(); i++) {
            if (fragmentContainer.getChildAt(i).equals(contactView)) {
                contactInd = i;
            } else if (fragmentContainer.getChildAt(i).equals(appView)) {
                appInd = i;
            }
        }

        if (contactInd < appInd) {
            fragmentContainer.removeViewAt(contactInd);
            fragmentContainer.addView(contactView, appInd);
        }
    }

    /**
     * Interface callback that is called when the user clicks to select a different treatment
     */
    @Override
    public void onTreatmentSelected() {
        // The carousel is refilled from the stored profile each time the panel opens.
        treatmentSelectionFragment.setupCarousel(Profile.getProfile(this));
        umanoSliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        findViewById(R.id.treatment_selection).setVisibility(View.VISIBLE);
        // The other pane is made INVISIBLE, not removed, so exactly one pane stays VISIBLE. The
        // panel listener, okPressed and onABClose all rely on that visibility check.
        findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        decorator.hideAll().showClose().showTitle("MON TRAITEMENT").showOK();
    }

    /**
     * Interface callback that is called when the user clicks to add a note to a progress bar
     */
    @Override
    public void onTakeNoteSelected(int halfDayNote) {
        umanoSliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Factorics.trackEvent(getBaseContext(), FactoricsTags.NOTES_VIEW, new JSONObject());
        // Fills the note pane for the given half-day index before it is shown.
        takeNoteFragment.populateNote(halfDayNote);
        findViewById(R.id.treatment_selection).setVisibility(View.INVISIBLE);
        findViewById(R.id.take_note).setVisibility(View.VISIBLE);
        decorator.hideAll().showClose().showTitle("NOTE").showOK();

        editNoteText.requestFocus();
        //show keyboard when editText receives focus
        editNoteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This listener replaces any listener set by an earlier call. It makes the
                // keyboard visible on any focus change, whether focus is gained or lost.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

    }

    /**
     * Interface callback that is called when the user clicks to take a photo
     */
    @Override
    public void onTakePhotoSelected() {

    }

    public void onABClose(View v) {
        // Only an expanded panel is closed.
        if (umanoSliding.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (findViewById(R.id.take_note).getVisibility() == View.VISIBLE) {
                View tmpView = getCurrentFocus();
                if (tmpView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
                }

                // For the note pane, the panel is hidden 500 ms after the keyboard hide request.
                // The treatment pane is hidden at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        umanoSliding.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        decorator.hideAll().showHeader().showSettings().showBack();
                    }
                }, 500);
            } else {
                umanoSliding.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                decorator.hideAll().showHeader().showSettings().showBack();
            }
        } //else if panel not expanded, do nothing
    }

    public void okPressed(View v) {
        if (umanoSliding.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Any OK on an expanded panel hides the no-score container, including when a note is
            // saved.
            profileNoScoreContainer.setVisibility(View.GONE);
            Profile profile = Profile.getProfile(this);

            if(findViewById(R.id.treatment_selection).getVisibility() == View.VISIBLE) {
                decorator.hideAll().showHeader().showSettings().showBack();
                umanoSliding.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                // The carousel choice is written into the profile first, and then the graph and
                // the treatment table are rebuilt from that updated profile.
                treatmentSelectionFragment.storeFromCarousel(profile);
                graphFragment.setupGraphForProfile(profile);
                treatmentFragment.populateTableFromProfile(profile);
            }else if (findViewById(R.id.take_note).getVisibility() == View.VISIBLE) {
                // saveNote returns the edited half day. The whole history from
                // UserHistorySingleton is saved before the progress view is updated with that half
                // day.
                HalfDay halfDay = takeNoteFragment.saveNote();

                SharedPreferencesUtils.saveUserRoutineHistory(ProfileActivity.this, UserHistorySingleton.getInstance().getHalfDays());
                progFragment.setCurrentHalfDayProgress(halfDay);

                View tmpView = getCurrentFocus();
                if (tmpView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        umanoSliding.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        decorator.hideAll().showHeader().showSettings().showBack();
                    }
                }, 500);
            }
        } //else if panel not expanded, do nothing
    }

    @Override
    public void onBackPressed() {
        // Back on an expanded panel closes it the same way the close button does, instead of
        // leaving the screen.
        if(umanoSliding != null && umanoSliding.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            onABClose(null);
        }else
            super.onBackPressed();
    }

}
