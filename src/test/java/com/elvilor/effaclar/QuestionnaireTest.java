/*
 * Robolectric tests that drive the questionnaire one step at a time, then read back the profile it
 * stores. setUp reaches the questionnaire the way a first launch does: it closes the tutorial on
 * the splash and builds the questionnaire from the intent the splash started. Each test taps
 * answers in the current page, types a name, accepts a date picker or answers permission requests,
 * and moves with the down and up arrows. The helpers run the main looper after every action so
 * that posted work and animations finish before the next assertion. down and up first assert that
 * their arrow is usable, so a step the questionnaire should block makes the test fail.
 */
package com.elvilor.effaclar;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.host.DeviceProvider;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    /**
     * The questionnaire under test, rebuilt for each test; every helper looks its views up in it
     * or in its current page.
     */
    private DiagnosisActivity q;

    @Before
    public void setUp() {
        Phone.prepareHost();
        // The questionnaire as the first launch opens it: the tutorial closed on the splash.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.exit).performClick();
        // Gives the splash time to start its next activity before the test reads that intent.
        Phone.settle(3000);
        // Built from the intent the splash started, so the questionnaire gets the same extras it
        // would get on a real first launch.
        q = Robolectric.buildActivity(DiagnosisActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Phone.settle(1000);
    }

    @Test
    public void answeringEveryStepStoresTheProfileAndOpensTheHomeOnTheWall() {
        // On the first step there is no up arrow at all: it is GONE, not just disabled.
        assertEquals(View.GONE, q.findViewById(R.id.btn_up).getVisibility());
        tap(R.id.answer_girl);
        down();
        // The birth-date step keeps the down arrow off until a date has been confirmed in the
        // picker.
        assertFalse(q.findViewById(R.id.btn_down).isEnabled());
        tap(R.id.answer_birth_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date on the dialog itself and then presses OK, as a user would, so the date
        // reaches the questionnaire through the dialog's listener.
        picker.updateDate(2009, Calendar.MAY, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        down();
        // The stored name is checked below as "Léa": surrounding spaces are trimmed, the first
        // letter is upper case and the rest lower case.
        type("lÉA ");
        down();
        tap(R.id.answer_yes);
        down();
        tap(R.id.answer_both);
        down();
        // With BOTH medicines a single frequency question uses its own wording, and one answer
        // fills both frequencies, as the MORNING checks below show.
        assertEquals(q.getString(R.string.item_diag_frequency_question_both), question());
        tap(R.id.answer_morning);
        down();
        // A dermatologist already seen: the next-visit question answers itself.
        assertNull(question());
        assertTrue(q.findViewById(R.id.resp_1).isShown());
        down();

        Profile stored = Profile.getProfile(q);
        assertEquals(Gender.FEMALE, stored.getGender());
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(2009, Calendar.MAY, 12);
        // Compared through Gson as the serialized mBirthDate field; clear() zeroes the time fields
        // first, so the expected value is midnight on 12 May 2009.
        assertEquals(new Gson().toJsonTree(birth.getTime()), new Gson().toJsonTree(stored).getAsJsonObject().get("mBirthDate"));
        assertEquals("Léa", stored.getName());
        assertEquals(DermatologistVisit.YES, stored.getDermatologistVisit());
        assertEquals(DermatologistMedicine.BOTH, stored.getDermatologistMedicine());
        assertEquals(MedicineFrequency.MORNING, stored.getAntibioticFrequency());
        assertEquals(MedicineFrequency.MORNING, stored.getCremeFrequency());
        assertNull(stored.getNextDermatologistVisit());
        assertEquals(DateUtils.getToday(), stored.getCreationDate());
        // Expects an offset of 1 when the profile is created in the evening half of the day, and 0
        // otherwise.
        assertEquals(DateUtils.getTimeOfDay() == MedicineFrequency.EVENING ? 1 : 0, stored.getHalfDayOffset());

        // Through the splash to the tabbed home, on the wall.
        assertTrue(q.isFinishing());
        Intent next = shadowOf(q).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        Phone.settle(3000);
        // On this second pass the splash keeps its tutorial hidden and goes straight on to the
        // tabbed home.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.tutorial_fragment).getVisibility());
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabbedMainTabbedActivity.class.getName(), next.getComponent().getClassName());
        TabbedMainTabbedActivity home = Robolectric.buildActivity(TabbedMainTabbedActivity.class, next).setup().get();
        Phone.settle(1000);
        // The home opens on the wall tab, checked by the pager's current item against the tab's
        // ordinal.
        assertEquals(TabbedMainTabbedActivity.Tab.WALL.ordinal(), ((ViewPager) home.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void emptyNameIsRefusedAndDermatologistNoShowsItsResponseThenAsksForTheCalendar() {
        tap(R.id.answer_boy);
        down();
        // Going up from the second step clears the gender answer, so it has to be tapped again.
        up();
        // Back at the first step: no up arrow, and the answer is asked again.
        assertEquals(View.GONE, q.findViewById(R.id.btn_up).getVisibility());
        assertFalse(q.findViewById(R.id.btn_down).isEnabled());
        tap(R.id.answer_boy);
        down();
        tap(R.id.answer_birth_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        down();
        assertFalse(q.findViewById(R.id.btn_down).isEnabled());
        // A name of only spaces is refused, and clearing a valid name turns the arrow off again.
        type("   ");
        assertFalse(q.findViewById(R.id.btn_down).isEnabled());
        type("Tom");
        type("");
        assertFalse(q.findViewById(R.id.btn_down).isEnabled());
        type("Tom");
        down();

        tap(R.id.answer_no);
        down();
        // Answering no replaces the question with a response view; up brings the question back.
        assertTrue(q.findViewById(R.id.response).isShown());
        assertFalse(q.findViewById(R.id.question_wrapper).isShown());
        up();
        assertFalse(q.findViewById(R.id.response).isShown());
        assertTrue(q.findViewById(R.id.question_wrapper).isShown());
        down();
        down();
        // The second down, from the response, asks for READ_CALENDAR, while the response stays on
        // screen until the answer arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(q).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        assertTrue(q.findViewById(R.id.response).isShown());
        answerPermissions(true);
        // Once permission is granted, the following step shows no question and the down arrow is
        // already on.
        assertNull(question());
        assertTrue(q.findViewById(R.id.btn_down).isEnabled());
        up();
        assertEquals(q.getString(R.string.item_diag_derm_question), question());
        tap(R.id.answer_no);
        down();
        down();
        down();

        Profile stored = Profile.getProfile(q);
        assertEquals(Gender.MALE, stored.getGender());
        assertEquals("Tom", stored.getName());
        assertEquals(DermatologistVisit.NO, stored.getDermatologistVisit());
        // A "no" visit stores NOTHING as the medicine, although no medicine step was answered.
        assertEquals(DermatologistMedicine.NOTHING, stored.getDermatologistMedicine());
    }

    @Test
    public void medicineNothingShowsItsResponseThenGoesOnEvenWithoutTheCalendar() {
        answerUpToDermatologist(R.id.answer_yes);
        tap(R.id.answer_nothing);
        down();
        assertTrue(q.findViewById(R.id.response).isShown());
        up();
        assertTrue(q.findViewById(R.id.question_wrapper).isShown());
        down();
        down();
        // A denied calendar permission does not block the flow: the next step still opens with the
        // down arrow on.
        answerPermissions(false);
        assertNull(question());
        assertTrue(q.findViewById(R.id.btn_down).isEnabled());
        up();
        // Up from the step after the calendar request goes back to the medicine question, not to
        // the response.
        assertEquals(q.getString(R.string.item_diag_medicine_question), question());
    }

    @Test
    public void frequencyStepFollowsTheMedicineAndUpReturnsToIt() {
        answerUpToDermatologist(R.id.answer_yes);
        tap(R.id.answer_antibiotic);
        down();
        // The frequency question's wording follows the chosen medicine: antibiotic here, creme
        // after going back up twice.
        assertEquals(q.getString(R.string.item_diag_frequency_question_antibiotic), question());
        tap(R.id.answer_evening);
        down();
        up();
        assertEquals(q.getString(R.string.item_diag_frequency_question_antibiotic), question());
        up();
        tap(R.id.answer_creme);
        down();
        assertEquals(q.getString(R.string.item_diag_frequency_question_creme), question());
        tap(R.id.answer_morning_and_evening);
        down();
        up();
        assertEquals(q.getString(R.string.item_diag_frequency_question_creme), question());
        tap(R.id.answer_morning_and_evening);
        down();
        down();

        Profile stored = Profile.getProfile(q);
        assertEquals(DermatologistMedicine.CREME, stored.getDermatologistMedicine());
        assertEquals(MedicineFrequency.MORNING_AND_EVENING, stored.getCremeFrequency());
        // The antibiotic frequency answered first is kept after the medicine is changed to creme.
        assertEquals(MedicineFrequency.EVENING, stored.getAntibioticFrequency());
    }

    @Test
    public void nextVisitYesInsertsACalendarEventAndShowsItsDate() {
        // NOT_YET leads straight to a calendar permission request and then to the next-visit
        // question.
        answerUpToDermatologist(R.id.answer_not_yet);
        answerPermissions(true);
        assertEquals(q.getString(R.string.item_diag_next_visit_question), question());
        assertFalse(q.findViewById(R.id.btn_down).isEnabled());
        tap(R.id.answer_no);
        // Answering no shows its own response, resp_no, and turns the down arrow on.
        assertTrue(q.findViewById(R.id.resp_no).isShown());
        assertTrue(q.findViewById(R.id.btn_down).isEnabled());

        tap(R.id.answer_yes);
        // Tapping yes inserts a calendar event and opens it for a result with ACTION_VIEW on the
        // event's uri.
        ShadowActivity.IntentForResult calendar = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, calendar.intent.getAction());
        // The event id is the last path segment of the uri, and it is also saved as the
        // appointment id.
        long eventId = ContentUris.parseId(calendar.intent.getData());
        assertEquals(eventId, SharedPreferencesUtils.getAppointmentId(q));
        Date start = DateUtils.getToday();
        try (Cursor event = q.getContentResolver().query(calendar.intent.getData(), null,
                CalendarContract.Events._ID + " = ?", new String[]{String.valueOf(eventId)}, null)) {
            assertTrue(event.moveToFirst());
            // The event starts at today's date as DateUtils returns it.
            assertEquals(start.getTime(), event.getLong(event.getColumnIndex(CalendarContract.Events.DTSTART)));
        }
        // Back from the calendar app.
        shadowOf(q).receiveResult(calendar.intent, Activity.RESULT_OK, null);
        idle();
        TextView yes = (TextView) q.findViewById(R.id.answer_yes);
        assertTrue(yes.getText().toString().startsWith(DateFormat.getDateInstance().format(start) + " de "));
        assertFalse(q.findViewById(R.id.resp_no).isShown());
        down();

        Profile stored = Profile.getProfile(q);
        assertEquals(DermatologistVisit.NOT_YET, stored.getDermatologistVisit());
        // The next visit stored in the profile is the same date as the event's start.
        assertEquals(start, stored.getNextDermatologistVisit());
    }

    @Test
    public void nextVisitYesOnAPhoneWithoutTheCalendarStoresNoAppointment() {
        // Registered under the calendar authority, so inserts from the questionnaire go to this
        // provider and fail.
        Robolectric.setupContentProvider(NoCalendarOne.class, CalendarContract.AUTHORITY);
        answerUpToDermatologist(R.id.answer_not_yet);
        answerPermissions(true);
        // Drains the pending for-result starts so that the null check below sees only what tapping
        // yes starts.
        while (shadowOf(q).getNextStartedActivityForResult() != null) {
            // The permission request, already answered.
        }
        tap(R.id.answer_yes);
        assertNull(shadowOf(q).getNextStartedActivityForResult());
        // With no insertion, no appointment id is saved (it stays -1), nothing is started and the
        // same question stays on screen.
        assertEquals(-1, SharedPreferencesUtils.getAppointmentId(q));
        assertEquals(q.getString(R.string.item_diag_next_visit_question), question());
    }

    /** A phone with no calendar of id 1, the one the app writes to: the event is not inserted. */
    public static class NoCalendarOne extends DeviceProvider {
        /**
         * Only insert is replaced; every other call goes to DeviceProvider unchanged.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    /** Gender, birth date and name, then the dermatologist answer and the down arrow. */
    private void answerUpToDermatologist(int answer) {
        tap(R.id.answer_girl);
        down();
        tap(R.id.answer_birth_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        down();
        // Any non-blank name turns the arrow on; the accented letter is not a problem.
        type("Zoé");
        down();
        tap(answer);
        down();
    }

    private void tap(int id) {
        // Searches only the visible step's page, because the same answer ids can appear on several
        // pages.
        q.getCurrentView().findViewById(id).performClick();
        idle();
    }

    private void type(String text) {
        ((EditText) q.getCurrentView().findViewById(R.id.answer_name)).setText(text);
        idle();
    }

    /** As a user taps it: only when it is on. */
    private void down() {
        // Fails with this message when the step has not been answered, instead of clicking a
        // disabled arrow.
        assertTrue("down arrow on", q.findViewById(R.id.btn_down).isEnabled());
        q.findViewById(R.id.btn_down).performClick();
        idle();
    }

    private void up() {
        // Fails when the up arrow is not VISIBLE, which is how the first step shows that there is
        // nothing above it.
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_up).getVisibility());
        q.findViewById(R.id.btn_up).performClick();
        idle();
    }

    /** The system's answer to the last permission request. */
    private void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(q).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED; the grant case therefore only
        // needs to grant the permissions in the application too.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            shadowOf(q.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            // In the deny case every entry becomes PERMISSION_DENIED, and nothing is granted in
            // the application.
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        q.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The current step's question, or null when it is hidden. */
    private String question() {
        TextView question = (TextView) q.getCurrentView().findViewById(R.id.question);
        // isShown also checks the ancestors, so a question inside a hidden wrapper returns null.
        return question.isShown() ? question.getText().toString() : null;
    }

    /** Steps start no background work: the main looper's posted work and animations are enough. */
    private static void idle() {
        // Moves the looper's clock forward one second, so delayed posts and animations shorter
        // than that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
