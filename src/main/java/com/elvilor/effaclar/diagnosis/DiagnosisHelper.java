/*
 * Runs the diagnosis questionnaire as a small state machine. mCurrentStep holds the current step,
 * and getNextView and getPreviousView move it along branches chosen from the shared Profile's
 * dermatologist and medicine answers, each returning a newly built question view for the host to
 * show. Some moves instead act on the current question, showing or hiding an inline response or
 * requesting calendar permission, and return null with the step unchanged. The context must be an
 * Activity, and the listener and max width should be set before navigating, since every builder
 * reads them. saveProfile stamps the creation date and half-day offset, then persists the profile.
 */
package com.elvilor.effaclar.diagnosis;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.diagnosis.view.DiagnosisAgeQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisAvatarQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisDermatologistQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisFrequencyQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisGenderQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisMedicineQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisNameQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisNextVisitQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisReminderQuestion;
import com.elvilor.effaclar.diagnosis.view.DiagnosisSkinQuestion;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.mstv.factorics.Factorics;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DiagnosisHelper {

    /**
     * Must be an Activity: it is cast to Activity for permission requests and for the age and
     * next-visit questions.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Receives progress and button updates and supplies the view currently shown; every question
     * builder calls it, so it must be set before the first getNextView.
     */
    private DiagnosisInteractionListener mActivity;

    /**
     * Starts at STEP_NONE, so the first getNextView increments it to STEP_GENDER.
     */
    private int mCurrentStep = DiagnosisConstants.STEP_NONE;
    /**
     * Passed to every question view; it stays 0 until setMaxWidth is called.
     */
    private int mMaxWidth;

    /**
     * A single profile instance is shared with every question view, so answers given on one page
     * drive the branching here and are what saveProfile persists.
     */
    private Profile mProfile;


    public DiagnosisHelper(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mProfile = new Profile();
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setDiagnosisListener(DiagnosisInteractionListener listener) {
        mActivity = listener;
    }

    public void saveProfile() {
        // Set date of creation
        mProfile.setCreationDate(DateUtils.getToday());

        // Compute halfDayOffset
        Date initialDate = SharedPreferencesUtils.getInitialDate(mContext);
        // Truncates the creation date to midnight so that the difference counts whole days from
        // the initial date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(mProfile.getCreationDate());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date creationDate = cal.getTime();
        // TimeUnit.convert truncates, so 5.9 days' worth of milliseconds gives 5.
        int difference = (int) TimeUnit.DAYS
                .convert(creationDate.getTime() - initialDate.getTime(), TimeUnit.MILLISECONDS);
        // Example: a difference of 5 gives an offset of 2 in the morning and 3 in the evening
        // (integer division, plus one). Any other time-of-day value leaves the profile's offset as
        // it was.
        if (DateUtils.getTimeOfDay() == MedicineFrequency.MORNING) {
            mProfile.setHalfDayOffset(difference / 2);
        } else if (DateUtils.getTimeOfDay() == MedicineFrequency.EVENING) {
            mProfile.setHalfDayOffset((difference / 2) + 1);
        }

        // Save profile
        mProfile.save(mContext);
    }

    /**
     * True for every step before STEP_NEXT_VISIT, STEP_NONE included; at STEP_NEXT_VISIT,
     * getNextView would increment to 9, for which getViewForStep returns null.
     */
    public boolean haveNextStep() {
        if (mCurrentStep < DiagnosisConstants.STEP_NEXT_VISIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Advances mCurrentStep along the branch the profile's answers select and returns the new
     * question view. It returns null without moving when it shows an inline response or requests
     * calendar permission; a later call then proceeds past that check. Example: NONE, GENDER, AGE,
     * NAME and DERMATOLOGIST follow by increment; then a YES visit leads to MEDICINE, and
     * ANTIBIOTIC leads to ANTIBIOTIC_FREQUENCY and then NEXT_VISIT.
     */
    public View getNextView() {
        View next = null;
        if (mCurrentStep == DiagnosisConstants.STEP_DERMATOLOGIST) {
            // The cast holds because at this step the current view is the one built by
            // getDermatologistQuestion.
            DiagnosisDermatologistQuestion dermatologistQuestion =
                    (DiagnosisDermatologistQuestion) mActivity.getCurrentView();
            if (mProfile.getDermatologistVisit() == DermatologistVisit.YES) {
                mCurrentStep = DiagnosisConstants.STEP_MEDICINE;
            } else {
                // A NO answer first reveals the response and stays put, and only the next call
                // moves on; an answer that is neither YES nor NO goes straight to the permission
                // check.
                if (mProfile.getDermatologistVisit() == DermatologistVisit.NO
                        && !dermatologistQuestion.isResponseShowing()) {
                    dermatologistQuestion.showResponseForNo();
                    return next;
                }
                // Ask for permissions
                if (!PermissionUtils
                        .hasPermissions(mContext, PermissionUtils.getCalendarPermissions())) {
                    ((Activity) mContext).requestPermissions(
                            PermissionUtils.getCalendarPermissions(),
                            DiagnosisActivity.CALENDAR_PERMISSION);
                    // The step stays at STEP_DERMATOLOGIST, so a later call repeats this check
                    // before moving on.
                    return next;
                }
                // With any visit answer other than YES, the medicine and frequency steps are
                // skipped entirely.
                mCurrentStep = DiagnosisConstants.STEP_NEXT_VISIT;
            }
        } else if (mCurrentStep == DiagnosisConstants.STEP_MEDICINE) {
            if (mProfile.getDermatologistMedicine() == DermatologistMedicine.ANTIBIOTIC) {
                mCurrentStep = DiagnosisConstants.STEP_ANTIBIOTIC_FREQUENCY;
            } else if (mProfile.getDermatologistMedicine() == DermatologistMedicine.CREME) {
                mCurrentStep = DiagnosisConstants.STEP_CREME_FREQUENCY;
            } else if (mProfile.getDermatologistMedicine() == DermatologistMedicine.BOTH) {
                // BOTH asks once, at the creme frequency step, whose question sets both.
                mCurrentStep = DiagnosisConstants.STEP_CREME_FREQUENCY;
            } else {
                // Reached for NOTHING or any other medicine value. Like the dermatologist NO case,
                // it first shows the response, then checks calendar permission, then jumps to the
                // next visit.
                DiagnosisMedicineQuestion medicineQuestion =
                        (DiagnosisMedicineQuestion) mActivity.getCurrentView();
                if (!medicineQuestion.isResponseShowing()) {
                    medicineQuestion.showResponseForNothing();
                    return next;
                }
                // Ask for permissions
                if (!PermissionUtils
                        .hasPermissions(mContext, PermissionUtils.getCalendarPermissions())) {
                    ((Activity) mContext).requestPermissions(
                            PermissionUtils.getCalendarPermissions(),
                            DiagnosisActivity.CALENDAR_PERMISSION);
                    return next;
                }
                mCurrentStep = DiagnosisConstants.STEP_NEXT_VISIT;
            }
        } else if (mCurrentStep == DiagnosisConstants.STEP_ANTIBIOTIC_FREQUENCY) {
            // The ANTIBIOTIC path goes from here straight to the next visit, skipping
            // STEP_CREME_FREQUENCY.
            mCurrentStep = DiagnosisConstants.STEP_NEXT_VISIT;
        } else {
            // The increment covers NONE to GENDER, GENDER to AGE, AGE to NAME, NAME to
            // DERMATOLOGIST and CREME_FREQUENCY to NEXT_VISIT; from NEXT_VISIT it yields 9, which
            // has no view.
            mCurrentStep++;
        }

        // The step is updated before building, because getFrequencyQuestion reads it to pick the
        // question type.
        next = getViewForStep();
        return next;
    }

    /**
     * Mirrors getNextView backwards, undoing its skips. It returns null without moving when it
     * hides an inline response instead; from STEP_GENDER it drops to STEP_NONE, and getViewForStep
     * then gives null.
     */
    public View getPreviousView() {
        View previous = null;
        if (mCurrentStep == DiagnosisConstants.STEP_NEXT_VISIT) {
            // NOTHING skipped the frequency steps, so this goes back to medicine. ANTIBIOTIC goes
            // back to its own step; CREME and BOTH step back one, to STEP_CREME_FREQUENCY.
            if (mProfile.getDermatologistVisit() == DermatologistVisit.YES) {
                if (mProfile.getDermatologistMedicine() == DermatologistMedicine.NOTHING) {
                    mCurrentStep = DiagnosisConstants.STEP_MEDICINE;
                } else if (mProfile.getDermatologistMedicine() == DermatologistMedicine.ANTIBIOTIC) {
                    mCurrentStep = DiagnosisConstants.STEP_ANTIBIOTIC_FREQUENCY;
                } else {
                    mCurrentStep--;
                }
            } else {
                // Any visit answer other than YES reached the next visit straight from the
                // dermatologist step.
                mCurrentStep = DiagnosisConstants.STEP_DERMATOLOGIST;
            }
        } else if (mCurrentStep == DiagnosisConstants.STEP_DERMATOLOGIST) {
            DiagnosisDermatologistQuestion dermQuestion =
                    (DiagnosisDermatologistQuestion) mActivity.getCurrentView();
            // The first back hides a shown NO response and leaves the user on the dermatologist
            // question; a second back goes to the name step.
            if (mProfile.getDermatologistVisit() == DermatologistVisit.NO && dermQuestion
                    .isResponseShowing()) {
                dermQuestion.hideResponseForNo();
                return previous;
            } else {
                mCurrentStep--;
            }
        } else if (mCurrentStep == DiagnosisConstants.STEP_CREME_FREQUENCY) {
            // Jumps over STEP_ANTIBIOTIC_FREQUENCY, which the CREME and BOTH paths never visit.
            mCurrentStep = DiagnosisConstants.STEP_MEDICINE;
        } else if (mCurrentStep == DiagnosisConstants.STEP_MEDICINE) {
            DiagnosisMedicineQuestion medQuestion =
                    (DiagnosisMedicineQuestion) mActivity.getCurrentView();
            // Checked whatever the medicine answer is; with no response showing, this step goes
            // back to STEP_DERMATOLOGIST (5 minus 1).
            if (medQuestion.isResponseShowing()) {
                medQuestion.hideResponseForNothing();
                return previous;
            } else {
                mCurrentStep--;
            }
        } else {
            // Covers ANTIBIOTIC_FREQUENCY to MEDICINE, NAME to AGE, AGE to GENDER and GENDER to
            // NONE.
            mCurrentStep--;
        }
        previous = getViewForStep();
        return previous;
    }

    /**
     * Maps the current step to a freshly inflated question; both frequency steps share one
     * builder, and STEP_NONE or any step past STEP_NEXT_VISIT gives null.
     */
    private View getViewForStep() {
        if (mCurrentStep == DiagnosisConstants.STEP_GENDER) {
            return getGenderQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_AGE) {
            return getAgeQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_NAME) {
            return getNameQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_DERMATOLOGIST) {
            return getDermatologistQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_MEDICINE) {
            return getMedicineQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_ANTIBIOTIC_FREQUENCY) {
            return getFrequencyQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_CREME_FREQUENCY) {
            return getFrequencyQuestion();
        } else if (mCurrentStep == DiagnosisConstants.STEP_NEXT_VISIT) {
            return getNextVisitQuestion();
        }
        return null;
    }

    /**
     * Each builder sets the listener's progress value and buttons for its page, logs a page-view
     * event, inflates its layout with no parent and wires in the listener, max width and shared
     * profile. Only the gender page hides the up button, since going back from it leaves no
     * question.
     */
    private View getGenderQuestion() {
        mActivity.setProgressBarValue(5);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(false);

        Factorics.trackEvent(mContext, FactoricsTags.DIAG_PAGE_GENDER, new JSONObject());

        // The layout's root must be this view class, or the cast throws ClassCastException.
        DiagnosisGenderQuestion genderQuestion =
                (DiagnosisGenderQuestion) mInflater
                        .inflate(R.layout.diagnosis_gender_question, null);
        genderQuestion.setDiagnosisListener(mActivity);
        genderQuestion.setMaxWidth(mMaxWidth);
        genderQuestion.setProfile(mProfile);
        return genderQuestion;
    }

    private View getAgeQuestion() {
        mActivity.setProgressBarValue(20);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        Factorics.trackEvent(mContext, FactoricsTags.DIAG_PAGE_DOB, new JSONObject());

        DiagnosisAgeQuestion ageQuestion =
                (DiagnosisAgeQuestion) mInflater.inflate(R.layout.diagnosis_age_question, null);
        ageQuestion.setDiagnosisListener(mActivity);
        ageQuestion.setMaxWidth(mMaxWidth);
        ageQuestion.setProfile(mProfile);
        // Also receives the Activity, cast from the context.
        ageQuestion.setActivity((Activity) mContext);
        return ageQuestion;
    }

    private View getAvatarQuestion() {
        mActivity.setAvatarToolbar(0);
        mActivity.setProgressBarValue(40);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        DiagnosisAvatarQuestion avatarQuestion =
                (DiagnosisAvatarQuestion) mInflater
                        .inflate(R.layout.diagnosis_avatar_question, null);
        avatarQuestion.setDiagnosisListener(mActivity);
        avatarQuestion.setMaxWidth(mMaxWidth);
        avatarQuestion.setProfile(mProfile);
        return avatarQuestion;
    }

    private View getNameQuestion() {
        // Progress values run 5, 20 and 40, then 80 for the dermatologist, medicine and frequency
        // pages, and 100 for the next visit.
        mActivity.setProgressBarValue(40);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        Factorics.trackEvent(mContext, FactoricsTags.DIAG_PAGE_NAME, new JSONObject());

        DiagnosisNameQuestion nameQuestion =
                (DiagnosisNameQuestion) mInflater.inflate(R.layout.diagnosis_name_question, null);
        nameQuestion.setDiagnosisListener(mActivity);
        nameQuestion.setMaxWidth(mMaxWidth);
        nameQuestion.setProfile(mProfile);
        return nameQuestion;
    }

    private View getSkinQuestion() {
        mActivity.setProgressBarValue(60);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        DiagnosisSkinQuestion skinQuestion =
                (DiagnosisSkinQuestion) mInflater.inflate(R.layout.diagnosis_skin_question, null);
        skinQuestion.setDiagnosisListener(mActivity);
        skinQuestion.setMaxWidth(mMaxWidth);
        skinQuestion.setProfile(mProfile);
        return skinQuestion;
    }

    private View getDermatologistQuestion() {
        mActivity.setProgressBarValue(80);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        Factorics.trackEvent(mContext, FactoricsTags.DIAG_PAGE_DERMATO, new JSONObject());

        DiagnosisDermatologistQuestion dermatologistQuestion =
                (DiagnosisDermatologistQuestion) mInflater
                        .inflate(R.layout.diagnosis_dermatologist_question, null);
        dermatologistQuestion.setDiagnosisListener(mActivity);
        dermatologistQuestion.setMaxWidth(mMaxWidth);
        dermatologistQuestion.setProfile(mProfile);
        return dermatologistQuestion;
    }

    private View getMedicineQuestion() {
        mActivity.setProgressBarValue(80);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        Factorics.trackEvent(mContext, FactoricsTags.DIAG_PAGE_TRAITEMENT, new JSONObject());

        DiagnosisMedicineQuestion medicineQuestion =
                (DiagnosisMedicineQuestion) mInflater
                        .inflate(R.layout.diagnosis_medicine_question, null);
        medicineQuestion.setDiagnosisListener(mActivity);
        medicineQuestion.setMaxWidth(mMaxWidth);
        medicineQuestion.setProfile(mProfile);
        return medicineQuestion;
    }

    private View getNextVisitQuestion() {
        // Last page, so progress is set to 100; unlike the earlier pages, it logs no page-view
        // event.
        mActivity.setProgressBarValue(100);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        DiagnosisNextVisitQuestion nextVisitQuestion =
                (DiagnosisNextVisitQuestion) mInflater
                        .inflate(R.layout.diagnosis_next_visit_question, null);
        nextVisitQuestion.setDiagnosisListener(mActivity);
        nextVisitQuestion.setActivity((Activity) mContext);
        nextVisitQuestion.setMaxWidth(mMaxWidth);
        nextVisitQuestion.setProfile(mProfile);
        return nextVisitQuestion;
    }

    private View getReminderQuestion() {
        mActivity.setProgressBarValue(80);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        DiagnosisReminderQuestion reminderQuestion =
                (DiagnosisReminderQuestion) mInflater
                        .inflate(R.layout.diagnosis_reminder_question, null);
        reminderQuestion.setDiagnosisListener(mActivity);
        reminderQuestion.setMaxWidth(mMaxWidth);
        reminderQuestion.setProfile(mProfile);
        return reminderQuestion;
    }

    private View getFrequencyQuestion() {
        mActivity.setProgressBarValue(80);
        mActivity.setDownButtonEnabled(false);
        mActivity.setUpButtonVisible(true);

        Factorics
                .trackEvent(mContext, FactoricsTags.DIAG_PAGE_PRENDRE_MEDICAMENTS, new JSONObject());

        DiagnosisFrequencyQuestion frequencyQuestion =
                (DiagnosisFrequencyQuestion) mInflater
                        .inflate(R.layout.diagnosis_frequency_question, null);
        // Type: 0 antibiotic, 1 creme, 2 both
        if (mCurrentStep == DiagnosisConstants.STEP_ANTIBIOTIC_FREQUENCY) {
            frequencyQuestion.setType(DiagnosisFrequencyQuestion.TYPE_ANTIBIOTIC);
        } else {
            // At STEP_CREME_FREQUENCY, a BOTH answer gets the combined type, so a single page
            // covers both medicines.
            if (mProfile.getDermatologistMedicine() == DermatologistMedicine.BOTH) {
                frequencyQuestion.setType(DiagnosisFrequencyQuestion.TYPE_BOTH);
            } else {
                frequencyQuestion.setType(DiagnosisFrequencyQuestion.TYPE_CREME);
            }
        }
        frequencyQuestion.setDiagnosisListener(mActivity);
        frequencyQuestion.setMaxWidth(mMaxWidth);
        frequencyQuestion.setProfile(mProfile);
        return frequencyQuestion;
    }

    /**
     * Jumps straight to the next-visit page and hands it to the activity, without the response and
     * permission checks that getNextView makes on the way there.
     */
    public void showNextVisit(DiagnosisActivity activity) {
        mCurrentStep = DiagnosisConstants.STEP_NEXT_VISIT;
        activity.switchViews(getViewForStep());
    }

    /**
     * Implemented by the host. getCurrentView must return the question view this helper last
     * produced, because getNextView and getPreviousView cast it to the dermatologist or medicine
     * question at those steps.
     */
    public interface DiagnosisInteractionListener {

        void setProgressBarValue(int value);

        void setUpButtonEnabled(boolean enabled);

        void setUpButtonVisible(boolean visible);

        void setDownButtonEnabled(boolean enabled);

        void setAvatarToolbar(int avatarResource);

        void scrollToBottom();

        void scrollToTop();

        View getCurrentView();
    }
}
