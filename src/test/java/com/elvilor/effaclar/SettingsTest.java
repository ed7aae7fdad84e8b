/*
 * Tests the settings flow reached from the home: the preference screens, turning progress tracking
 * off, erasing all data, and the static text and demo screens. started() takes the activities the
 * app launches from the shadow application's queue of started intents and builds each from its own
 * intent. Confirmation dialogs are answered through ShadowDialog's latest dialog, and views are
 * found by their visible text with shown() and Steps.tap. setUp clears the card and history
 * singletons and the DateUtils offset, so one test's state does not carry into the next.
 */
package com.elvilor.effaclar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvilor.effaclar.activity.ConditionsActivity;
import com.elvilor.effaclar.activity.CreditsActivity;
import com.elvilor.effaclar.activity.PreferencesActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.activity.TermsActivity;
import com.elvilor.effaclar.activity.TestFoldingLayout;
import com.elvilor.effaclar.activity.TestStickyHeaderWall;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.utils.VideoUtils;
import com.melrotia.stickyheaderlistview.view.StickyHeaderRecyclerView;
import com.ptr.folding.JFoldingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.elvilor.effaclar.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The wall's routine question. The tests tell whether tracking is on by whether this text is
     * shown.
     */
    private static final String ROUTINE_QUESTION = "As-tu pris ton antibiotique et appliqué ta crème ?";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.prepareHost();
        // A fresh process: no singletons left from another test.
        CardsSingleton.setInstance(null);
        UserHistorySingleton.setInstance(null);
        DateUtils.resetOffset();
    }

    /** Builds the screen of that class the app started, as the system would. */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent next;
        // Each getNextStartedActivity call removes an intent from the queue, so intents for other
        // classes ahead of the match are dropped. A later call finds only launches made after this
        // one. If the queue empties without a match, the test fails with an AssertionError.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                // setup() runs the activity through create, start and resume with the captured
                // intent. The settle then lets its posted work finish.
                ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
                Phone.settle(500);
                return controller;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private static AlertDialog confirmDialog() {
        // The cast fails with a ClassCastException if the newest dialog is not a support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        // Clicks BUTTON_POSITIVE or BUTTON_NEGATIVE on the newest dialog, then settles so the
        // click's work is done before the test reads the result.
        confirmDialog().getButton(button).performClick();
        Phone.settle(300);
    }

    private static String barTitle(Activity screen) {
        // The title sits in the custom bar layout under the decor view, so the search starts there
        // and not at the activity's content.
        return ((TextView) screen.getWindow().getDecorView().findViewById(R.id.ab_header_text)).getText().toString();
    }

    /** The shown text view with this text, or null. */
    private static TextView shown(View view, String text) {
        // Depth-first and in pre-order, returning the first match. isShown() also requires every
        // ancestor to be visible, so hidden views with the same text are passed over.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void settingsOpenFromTheDrawerAndTheTitleBarAndListTheirThreeScreens() {
        TabbedMainTabbedActivity home = Steps.home().get();
        // Opens settings from the drawer row. The next started() call takes this launch before the
        // title-bar button is tried.
        home.findViewById(R.id.settings_layout).performClick();
        assertEquals("Réglages", barTitle(started(PreferencesActivity.class).get()));

        home.findViewById(R.id.settings).performClick();
        PreferencesActivity settings = started(PreferencesActivity.class).get();
        for (String screen : new String[]{"Notifications", "Désactiver le suivi", "Réinitialiser le suivi"}) {
            tap(settings, screen);
            // Each entry opens another PreferencesActivity whose bar title is the entry's own
            // label.
            ActivityController<PreferencesActivity> page = started(PreferencesActivity.class);
            assertEquals(screen, barTitle(page.get()));
            page.get().findViewById(R.id.ab_back).performClick();
            assertTrue(page.get().isFinishing());
            // The sub-screen is torn down before the next pass, while the main settings screen
            // stays alive for the next tap.
            page.pause().stop().destroy();
            assertEquals("Réglages", barTitle(settings));
        }
    }

    @Test
    public void disablingProgressEndsTheGoalsAndTheRoutineQuestion() {
        TabbedMainTabbedActivity home = Steps.home().get();
        assertNotNull(shown(home.getWindow().getDecorView(), ROUTINE_QUESTION));
        // The routine of the current half day was done, as the wall's answer records it.
        List<HalfDay> halfDays = UserHistorySingleton.getInstance().getHalfDays();
        // The last half-day in the history is the current one, so this records today's answer as
        // it stands now.
        UserHistorySingleton.getInstance().setRoutineStateFor(app, halfDays.size() - 1, HalfDay.RoutineState.YES);

        home.findViewById(R.id.settings).performClick();
        tap(started(PreferencesActivity.class).get(), "Désactiver le suivi");
        PreferencesActivity page = started(PreferencesActivity.class).get();
        tap(page, "Désactiver");
        // Cancelling the dialog leaves the overall frequency at MORNING. Only the positive button
        // turns tracking off.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MedicineFrequency.MORNING, Profile.getProfile(app).getOverallFrequency());
        tap(page, "Désactiver");
        assertEquals("Ton score de suivi sera désactivé.", ((TextView) confirmDialog().findViewById(R.id.alertTitle)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        Profile profile = Profile.getProfile(app);
        assertEquals(MedicineFrequency.NOTHING, profile.getCremeFrequency());
        assertEquals(MedicineFrequency.NOTHING, profile.getAntibioticFrequency());
        List<HalfDay> saved = SharedPreferencesUtils.getUserRoutineHistory(app);
        // Turning tracking off resets the saved answer for the current half-day to NOT_SET, so the
        // YES recorded before does not count.
        assertEquals(HalfDay.RoutineState.NOT_SET, saved.get(saved.size() - 1).hasRoutineBeenCompleted());

        // The next launch's wall no longer asks.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Phone.settle(3000);
        TabbedMainTabbedActivity next = started(TabbedMainTabbedActivity.class).get();
        // The routine heading is still shown, but the question is not.
        assertNotNull(shown(next.getWindow().getDecorView(), "MA ROUTINE"));
        assertNull(shown(next.getWindow().getDecorView(), ROUTINE_QUESTION));
    }

    @Test
    public void reinitialisingErasesEverythingAndStartsAgainAtTheTutorial() throws Exception {
        TabbedMainTabbedActivity home = Steps.home().get();
        SharedPreferencesUtils.setDermatologist(app, "12");
        SharedPreferencesUtils.setAppointment(app, 34);
        File photo = new File(app.getExternalFilesDir("morph"), "20260101_0800.jpg");
        assertTrue(photo.createNewFile());
        File thumbnails = new File(app.getFilesDir(), VideoUtils.VIDEO_THUMBS_DIR);
        // The thumbnails folder must already hold files, or the check after the reset that it is
        // gone would prove nothing.
        assertTrue(thumbnails.list().length > 0);
        home.findViewById(R.id.settings).performClick();
        PreferencesActivity settings = started(PreferencesActivity.class).get();
        tap(settings, "Notifications");
        ActivityController<PreferencesActivity> notifications = started(PreferencesActivity.class);
        // Tapping this row writes to the default shared preferences, and the assertion below
        // checks that there is something there for the reset to erase.
        tap(notifications.get(), "Rappels de routine");
        notifications.get().onBackPressed();
        notifications.pause().stop().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());

        tap(settings, "Réinitialiser le suivi");
        tap(started(PreferencesActivity.class).get(), "Réinitialiser");
        answer(DialogInterface.BUTTON_POSITIVE);

        assertNull(Profile.getProfile(app));
        assertNull(SharedPreferencesUtils.getInitialDate(app));
        // Both the named preferences file and the default preferences must be empty after the
        // reset.
        assertTrue(app.getSharedPreferences("com.melrotia.effaclar", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertFalse(photo.exists());
        // The thumbnails directory itself is removed, not only emptied.
        assertFalse(thumbnails.exists());
        SplashActivity splash = started(SplashActivity.class).get();
        // FLAG_ACTIVITY_CLEAR_TASK on the splash intent removes the screens opened before it from
        // the task.
        assertTrue((splash.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tutorial_fragment).getVisibility());
    }

    @Test
    public void theTextScreensShowTheirTitleAndTextAndGoBack() {
        // Each row pairs a bar title with a page heading for the class at the same index in types.
        String[][] screens = {{"CGU", "Conditions générales d'utilisation"}, {"Crédits", "CRÉDITS"}, {"Mentions légales", "MENTIONS LÉGALES"}};
        Class<?>[] types = {ConditionsActivity.class, CreditsActivity.class, TermsActivity.class};
        for (int i = 0; i < types.length; i++) {
            Activity screen = Robolectric.buildActivity(types[i].asSubclass(Activity.class)).setup().get();
            assertEquals(screens[i][0], barTitle(screen));
            assertEquals(screens[i][1], ((TextView) screen.findViewById(R.id.title)).getText().toString());
            String lorem = screen.getString(R.string.lorem_ipsum);
            // The body is the lorem_ipsum string twice, joined by one blank line.
            assertEquals(lorem + "\n\n" + lorem, ((TextView) screen.findViewById(R.id.text)).getText().toString());
            screen.getWindow().getDecorView().findViewById(R.id.ab_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void theDemoScreensFoldOnGoAndShowTheStickyList() {
        TestFoldingLayout folding = Robolectric.buildActivity(TestFoldingLayout.class).setup().get();
        JFoldingLayout fold = (JFoldingLayout) folding.findViewById(R.id.fold_view);
        int open = fold.getHeight();
        assertTrue(open > 0);
        // A first "go" folds the view fully: factor 1 and height 0. A second one unfolds it to the
        // height measured before. The 600 ms settles let each fold finish.
        folding.findViewById(R.id.go).performClick();
        Phone.settle(600);
        assertEquals(1f, fold.getFoldFactor(), 0f);
        assertEquals(0, fold.getHeight());
        folding.findViewById(R.id.go).performClick();
        Phone.settle(600);
        assertEquals(0f, fold.getFoldFactor(), 0f);
        assertEquals(open, fold.getHeight());

        TestStickyHeaderWall sticky = Robolectric.buildActivity(TestStickyHeaderWall.class).setup().get();
        StickyHeaderRecyclerView wall = (StickyHeaderRecyclerView) sticky.findViewById(R.id.sticky_wall);
        // The sticky list must be laid out with a real height and hold its inner list.
        assertTrue(wall.isShown() && wall.getHeight() > 0);
        assertNotNull(wall.findViewById(R.id.main_list_view));
        // "Recommencer" finishes this screen and starts a new TestStickyHeaderWall, which
        // started() finds in the queue.
        shown(sticky.getWindow().getDecorView(), "Recommencer").performClick();
        assertTrue(sticky.isFinishing());
        assertNotNull(started(TestStickyHeaderWall.class));
    }
}
