/*
 * Hosts the profile tab: child fragments declared in the inflated layout are looked up once in
 * onCreateView, and one overlay at a time (treatment_selection, take_note or fragment_graph) is
 * shown by making it visible and setting the tracked panel state to EXPANDED. setPanelState stores
 * that state and calls panelSlideListener itself, and the listener swaps the action bar buttons,
 * tab bar and view pager lock to match whichever overlay is visible. onABClose, okPressed and
 * onBackPressed close the overlays again, or close the camera first when one is open. The camera
 * path runs through a permission check, then adds a SelfieCameraFragment to a placeholder and
 * removes it once a photo is taken or the user closes it. Activity results go to the one child
 * whose container id was last registered through setChildFragmentId.
 */
package com.elvilor.effaclar.fragment.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.OnTreatmentSelected;
import com.elvilor.effaclar.activity.TabbedActivityInterface;
import com.elvilor.effaclar.fragment.AppointmentFragment;
import com.elvilor.effaclar.fragment.ContactFragment;
import com.elvilor.effaclar.fragment.GraphFragment;
import com.elvilor.effaclar.fragment.ParentFragmentInterface;
import com.elvilor.effaclar.fragment.ProgressFragment;
import com.elvilor.effaclar.fragment.TreatmentFragment;
import com.elvilor.effaclar.fragment.profile.ProgressNewFragment;
import com.elvilor.effaclar.fragment.profile.ScoreFragment;
import com.elvilor.effaclar.fragment.profile.TakeNoteFragment;
import com.elvilor.effaclar.fragment.profile.TreatmentSelectionFragment;
import com.elvilor.effaclar.fragment.selfie.SelfieCameraFragment;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;
import com.melrotia.carousel.controls.Carousel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import jack.easycamera.CameraFragment;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Besides its own screen, it takes callbacks from its child fragments (treatment, progress,
 * contact, score) and from the host activity's action bar (close, OK, bin, back).
 */
public class ProfileFragment extends MainFragment implements OnTreatmentSelected,
        ProgressFragment.OnUpdateProgress, ContactFragment.OnContactAdded,
        ScoreFragment.ScoreFragmentInterface, ParentFragmentInterface
{
    /**
     * These three action strings are the only values performAction responds to; it compares them
     * with equals, so an action only matches on the exact same text.
     */
    public static final String TAKE_PHOTO_ACTION = "TAKE_PHOTO_ACTION";
    public static final String ADD_CONTACT_ACTION = "ADD_CONTACT_ACTION";
    public static final String ADD_CALENDAR_ENTRY_ACTION = "ADD_CALENDAR_ENTRY_ACTION";
    private TabbedActivityInterface tabbedActivityInterface;
    private TreatmentFragment treatmentFragment;
    private SelfieCameraFragment cameraFragment;
    private View contactView;
    private ContactFragment contactFragment;
    private View appView;
    private AppointmentFragment appointmentFragment;
    private GraphFragment graphFragment;
    private EditText editNoteText;
    private ScoreFragment scoreFragment;
    private Carousel carousel1;
    private Carousel carousel2;
    private View treatmentButt;
    private View progFragmentView;
    /**
     * Stays null until the first setPanelState call, so every EXPANDED comparison is false before
     * then.
     */
    private SlidingUpPanelLayout.PanelState panelState;

    private TreatmentSelectionFragment treatmentSelectionFragment;
    private LinearLayout fragmentContainer;
    private View profileNoScoreContainer;
    private TakeNoteFragment takeNoteFragment;
    private ProgressNewFragment progFragment;
    /**
     * A value of -1 means no child is waiting for an activity result.
     */
    private int childId = -1;



    /**
     * The graph is made visible before setPanelState runs, because onPanelExpanded checks which
     * overlay is visible; with the graph showing, it hides the action bar completely.
     */
    @Override
    public void onGraphClicked(){
        graphFragment.setupGraphForProfile(Profile.getProfile(getActivity()));
        getView().findViewById(R.id.treatment_selection).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.fragment_graph).setVisibility(View.VISIBLE);
        setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View v =  inflater.inflate(R.layout.activity_profile,container,false);
        v.findViewById(R.id.treatment_selection).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.fragment_graph).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        Profile.getProfile(getActivity());
        contactView = v.findViewById(R.id.fragment_contact);
        appView = v.findViewById(R.id.fragment_appointment);
        // Child fragments are found by id in the child fragment manager, so each must be declared
        // in the activity_profile layout under that id.
        graphFragment = (GraphFragment) getChildFragmentManager().findFragmentById(R.id.fragment_graph);
        progFragment = (ProgressNewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_progress);
        treatmentSelectionFragment = (TreatmentSelectionFragment)
                getChildFragmentManager().findFragmentById(R.id.treatment_selection);
        takeNoteFragment = (TakeNoteFragment)
                getChildFragmentManager().findFragmentById(R.id.take_note);
        treatmentFragment = (TreatmentFragment) getChildFragmentManager().findFragmentById(R.id
                .fragment_treatment);
        profileNoScoreContainer = v.findViewById(R.id.score_not_active);
        contactFragment = (ContactFragment) getChildFragmentManager().findFragmentById(R.id
                .fragment_contact);
        appointmentFragment = (AppointmentFragment) getChildFragmentManager().findFragmentById(R.id
                .fragment_appointment);
        scoreFragment = (ScoreFragment) getChildFragmentManager().findFragmentById(R.id
                .fragment_score);
        // Any intent action pins the activity to portrait.
        if(getActivity().getIntent().getAction() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

        }
        // These fields are only set outside landscape and stay null otherwise, so the note,
        // treatment button and take-photo paths that use them rely on this layout.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            progFragmentView = v.findViewById(R.id.fragment_progress);
            editNoteText = v.findViewById(R.id.note_edit_text);
            treatmentButt = v.findViewById(R.id.add_treatment_butt);
            // The button first logs the add-treatment event through Factorics with an empty JSON
            // payload and then opens the same overlay as the treatment callback.
            treatmentButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Factorics.trackEvent(getContext(), FactoricsTags.AJOUTER_TRAITEMENT, new JSONObject());
                    onTreatmentSelected();
                }
            });
            fragmentContainer = v.findViewById(R.id.fragments_container);
            // The keyboard starts hidden, and onTakeNoteSelected switches it back to visible once
            // the note field's focus changes.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each action is posted to the scroll view, so it runs on the UI thread after the current
     * layout pass, when the scroll offsets are known. A null or unknown action does nothing, and
     * getView() must already exist.
     */
    public void performAction(String action) {
        if (action != null && action.equals(ADD_CONTACT_ACTION)) {
            getView().findViewById(R.id.fragment_scroll).post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) getView().findViewById(R.id.fragment_scroll)).fullScroll(ScrollView.FOCUS_DOWN);
                    // The contact chooser's click listener is called directly with a null view, as
                    // if its button had been tapped.
                    contactFragment.chooseContactListener.onClick(null);
                }
            });
        }
        else if (action != null && action.equals(ADD_CALENDAR_ENTRY_ACTION)) {
            getView().findViewById(R.id.fragment_scroll).post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) getView().findViewById(R.id.fragment_scroll)).fullScroll(ScrollView.FOCUS_DOWN);
                    appointmentFragment.clickMethod();
                }
            });
        }
        else if (action != null && action.equals(TAKE_PHOTO_ACTION)) {
            getView().findViewById(R.id.fragment_scroll).post(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) getView().findViewById(R.id.fragment_scroll)).smoothScrollTo(0, progFragmentView.getTop());
                    getView().findViewById(R.id.take_photo).performClick();
                }
            });
        }
    }

    /**
     * Contacts need no follow-up here.
     */
    @Override
    public void onContactAdded() {
    }

    @Override
    public void onTreatmentSelected() {
        // The carousel is rebuilt from the stored profile every time the overlay opens, so it
        // shows the saved treatment again rather than the last edits.
        treatmentSelectionFragment.setupCarousel(Profile.getProfile(getActivity()));
        View frag = getView().findViewById(R.id.treatment_selection);
        setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        frag.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.treatment_selection).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.fragment_graph).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        tabbedActivityInterface.getActionBarDecorator().hideAll().showClose().showTitle("MON TRAITEMENT").showOK();
    }

    @Override
    public void onTakeNoteSelected(int halfDayNote) {
        View frag = getView().findViewById(R.id.take_note);
        frag.setVisibility(View.VISIBLE);
        setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        takeNoteFragment.populateNote(halfDayNote);
        getView().findViewById(R.id.treatment_selection).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.fragment_graph).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.take_note).setVisibility(View.VISIBLE);
        tabbedActivityInterface.getActionBarDecorator().hideAll().showClose().showTitle("NOTE").showOK().showBin();
        editNoteText.requestFocus();
        // A new focus listener replaces the old one on every call, and it makes the keyboard
        // visible on any focus change, whether focus is gained or lost.
        editNoteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });
    }

    /**
     * With the camera permission already granted, the camera opens at once; otherwise the request
     * comes back through onRequestPermissionsResult under PermissionUtils.CAMERA_PERMISSION.
     */
    @Override
    public void onTakePhotoSelected() {
        String[] permissions = {Manifest.permission.CAMERA};
        if (PermissionUtils.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            showCamera();
        } else {
            requestPermissions(permissions, PermissionUtils.CAMERA_PERMISSION);
        }
    }

    /**
     * Creates a new camera fragment on each call and stores it in cameraFragment, which onABClose
     * and onBackPressed use to tell whether the camera is open.
     */
    private void showCamera() {
        cameraFragment = new SelfieCameraFragment();
        cameraFragment.setupPhotoTaking(getActivity().getExternalFilesDir("morph"), 1);
        // onPhotoTaken removes the camera and restores the pager, action bar and tab bar.
        // onFinished passes the file that SelfieFragment.lastFileModified returns for the morph
        // directory to the progress fragment, and closes an expanded panel.
        cameraFragment.listener = new CameraFragment.CameraListener() {
            @Override
            public void onPhotoTaken(int i, Bitmap bitmap) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(cameraFragment);
                cameraFragment = null;
                ft.commitAllowingStateLoss();
                tabbedActivityInterface.enableViewPager();
                tabbedActivityInterface.showActionBar();
                tabbedActivityInterface.showTabBar();
            }

            @Override
            public void onFinished() {

                try {
                    progFragment.onPhotoTaken(SelfieFragment.lastFileModified(getActivity().getExternalFilesDir("morph")));
                    if (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        onABClose(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                progFragment.refresh();
            }
        };
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, but the change can be lost if that state is restored.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.camera_fragment_placeholder, cameraFragment);
        ft.commitAllowingStateLoss();
        // The view pager lock and the hiding of the action bar and tab bar run 50 ms after the add
        // is committed, not within this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabbedActivityInterface.disableViewPager();
                tabbedActivityInterface.hideActionBar();
                tabbedActivityInterface.hideTabBar();
            }
        },50);

    }

    /**
     * An open camera takes priority: only the camera is removed and the panel state is left
     * unchanged. Otherwise an expanded panel is hidden. In every case the three overlays are made
     * invisible at the end of this call.
     */
    @Override
    public void onABClose(View view) {
        if (cameraFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(cameraFragment);
            cameraFragment = null;
            ft.commitAllowingStateLoss();
            tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                    .showAddDays().showSelfie();
            tabbedActivityInterface.enableViewPager();
            tabbedActivityInterface.showActionBar();
            tabbedActivityInterface.showTabBar();
        } else if (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (getView().findViewById(R.id.take_note).getVisibility() == View.VISIBLE) {
                // Hide keyboard
                View tmpView = getActivity().getCurrentFocus();
                if (tmpView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
                }
                // With the note open, hiding the panel runs 500 ms after the keyboard hide
                // request, while the take_note overlay is already invisible from the end of this
                // method.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                                .showAddDays().showSelfie();
                    }
                }, 500);
            } else {
                setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                        .showAddDays().showSelfie();
            }
        }
        getView().findViewById(R.id.treatment_selection).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.fragment_graph).setVisibility(View.INVISIBLE);

    }

    /**
     * Only does something while the panel is EXPANDED. The treatment branch writes the carousel
     * choice into the profile and then redraws the treatment table from that same profile object.
     */
    @Override
    public void okPressed(View view) {
        if (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            Profile profile = Profile.getProfile(getActivity());
            if (getView().findViewById(R.id.treatment_selection).getVisibility() == View.VISIBLE) {
                tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                        .showAddDays().showSelfie();
                setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                treatmentSelectionFragment.storeFromCarousel(profile);
                treatmentFragment.populateTableFromProfile(profile);
            } else if (getView().findViewById(R.id.take_note).getVisibility() == View.VISIBLE) {
                // The edited half-day comes back from the note fragment; then the full half-day
                // list from UserHistorySingleton is saved to shared preferences and the progress
                // view is pointed at that half-day.
                HalfDay halfDay = takeNoteFragment.saveNote();
                SharedPreferencesUtils.saveUserRoutineHistory(getActivity(), UserHistorySingleton.getInstance().getHalfDays());
                progFragment.setCurrentHalfDayProgress(halfDay);
                // Hide keyboard
                View tmpView = getActivity().getCurrentFocus();
                if (tmpView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
                }

                setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                        .showAddDays().showSelfie();
                progFragment.refresh();

            }
        }
        getView().findViewById(R.id.treatment_selection).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.take_note).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.fragment_graph).setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true when the press was used to close the camera or an expanded panel, and false so
     * the caller can handle back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                cameraFragment != null) {
            onABClose(null);
            return true;
        }
        return false;
    }

    /**
     * The host activity must implement TabbedActivityInterface, or the cast throws a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabbedActivityInterface = (TabbedActivityInterface) context;
    }

    /**
     * setPanelState calls this listener's hidden and expanded callbacks directly; slide and
     * anchored do nothing.
     */
    SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        // Restores the tab bar, pager and default buttons and hides the keyboard, then shows the
        // action bar and requests a layout 100 ms later instead of right away.
        @Override
        public void onPanelCollapsed(View panel) {
            tabbedActivityInterface.showTabBar();
            tabbedActivityInterface.enableViewPager();
            tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                    .showAddDays().showSelfie();
            View tmpView = getActivity().getCurrentFocus();
            if (tmpView != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabbedActivityInterface.showActionBar();
                    getView().requestLayout();
                }
            }, 100);
        }

        // panel is the fragment root when called from setPanelState. Overlays are checked in the
        // order treatment, note, graph, and the first visible one picks the bar; with none visible
        // the decorator is left as it was, while the pager is always locked and the tab bar always
        // hidden.
        @Override
        public void onPanelExpanded(View panel) {
            tabbedActivityInterface.disableViewPager();
            if (panel.findViewById(R.id.treatment_selection).getVisibility() == View.VISIBLE) {
                tabbedActivityInterface.getActionBarDecorator().hideAll().showClose()
                        .showTitle("MON TRAITEMENT").showOK();
            } else if (panel.findViewById(R.id.take_note).getVisibility() == View.VISIBLE) {
                tabbedActivityInterface.getActionBarDecorator().hideAll().showClose()
                        .showTitle("NOTE").showOK();
            } else if (panel.findViewById(R.id.fragment_graph).getVisibility() == View.VISIBLE) {
                tabbedActivityInterface.hideActionBar();
            }
            tabbedActivityInterface.hideTabBar();
        }

        @Override
        public void onPanelAnchored(View panel) {

        }

        // The reverse of expansion: default buttons, keyboard hidden, and tab bar, action bar and
        // pager all restored at once.
        @Override
        public void onPanelHidden(View panel) {
            tabbedActivityInterface.getActionBarDecorator().hideAll().showHeader().showHamburger()
                    .showAddDays().showSelfie();
            View tmpView = getActivity().getCurrentFocus();
            if (tmpView != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tmpView.getWindowToken(), 0);
            }
            tabbedActivityInterface.showTabBar();
            tabbedActivityInterface.showActionBar();
            tabbedActivityInterface.enableViewPager();
        }
    };

    /**
     * The stored id is used by the next onActivityResult only.
     */
    @Override
    public void setChildFragmentId(int childId) {
        this.childId = childId;
    }

    /**
     * Forwarding happens at most once: childId goes back to -1 before dispatch, and if no fragment
     * sits at that id the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (childId != -1) {
            Fragment fragment = getChildFragmentManager().findFragmentById(childId);
            childId = -1;
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The camera opens only if the result arrays are non-empty and every entry is
     * PERMISSION_GRANTED; the loop reads grantResults by the permissions index, so both arrays
     * must be the same length.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.CAMERA_PERMISSION:
                // Any denied permission stops here, as do empty arrays after an interrupted request.
                if (grantResults.length == 0) return;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                showCamera();
                break;
        }
    }

    /**
     * Returns the value last set here, not one read from a layout.
     */
    public SlidingUpPanelLayout.PanelState getPanelState() {
        return panelState;
    }

    /**
     * The argument must not be null, since a switch on a null enum throws a NullPointerException.
     * Only HIDDEN and EXPANDED call the listener, with getView() as the panel; any other state is
     * just stored.
     */
    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        this.panelState = panelState;
        switch (panelState) {

            case HIDDEN:
                panelSlideListener.onPanelHidden(getView());
                break;
            case EXPANDED:
                panelSlideListener.onPanelExpanded(getView());
                break;
        }
    }

    /**
     * The value that takeNoteFragment.deleteNote() returns is passed on to
     * progFragment.deleteNote; then progress is redrawn and the overlay is closed through the
     * normal close path.
     */
    @Override
    public void onBinClicked(View view) {
        super.onBinClicked(view);
        progFragment.deleteNote(takeNoteFragment.deleteNote());
        progFragment.refresh();
        onABClose(view);
    }

    /**
     * Refreshes only the progress and score sections.
     */
    @Override
    public void populate() {
        progFragment.refresh();
        scoreFragment.refresh();
    }
}
