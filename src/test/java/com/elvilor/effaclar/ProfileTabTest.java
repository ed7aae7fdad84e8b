/*
 * Robolectric tests of the profile tab. Each test starts with launch(), which stores a start date
 * and a profile, moves the app's half-day offset forward, records routine answers, runs the
 * splash, and builds the home from the intent the splash recorded. The tests then tap views of the
 * ProfileFragment that launch() found. They check what the fragment shows, what it stores through
 * Profile and SharedPreferencesUtils, and which intents it starts. The home and profile fields are
 * set only by launch(), so view(), text() and tapActionBar() work only after launch() has run.
 * setUp resets the static date offset and the history singleton, so days from one test do not
 * carry over into the next.
 */
package com.elvilor.effaclar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.home.ProfileFragment;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.model.profile.SkinHappiness;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.melrotia.carousel.controls.Carousel;
import com.melrotia.graph.view.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab of the home (its second tab), reached from the splash with a stored profile and
 * days of history made as the app makes them: its day offset (what its add-days button does) and
 * its history's routine answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTabTest {

    /**
     * Short names for the two routine answers that the morning arrays use.
     */
    private static final HalfDay.RoutineState YES = HalfDay.RoutineState.YES, NO = HalfDay.RoutineState.NO;

    private Application app;
    /**
     * Null until launch() runs.
     */
    private TabbedMainTabbedActivity home;
    /**
     * Taken from the home's fragments once the profile tab is shown. If several match, the last
     * one found is kept.
     */
    private ProfileFragment profile;

    @Before
    public void setUp() {
        Phone.prepareHost();
        app = RuntimeEnvironment.getApplication();
        // DateUtils keeps its offset in static state that outlives a test, so it is reset here
        // before launch() moves it.
        DateUtils.resetOffset();
        // Clears the shared history so that no test reads the half-days of an earlier test.
        UserHistorySingleton.setInstance(null);
    }

    /**
     * A user who began {@code days} days ago with this treatment, and answered the routine question
     * of morning i with mornings[i] (null: not answered); the app is launched and the profile tab
     * tapped.
     */
    private void launch(DermatologistMedicine medicine, MedicineFrequency frequency, int days,
                        HalfDay.RoutineState... mornings) {
        // The initial date is today's midnight in the default time zone, so half-days are counted
        // from the start of the real day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        SharedPreferencesUtils.saveInitialDate(app, midnight.getTime());
        Profile user = new Profile();
        user.setName("léa");
        user.setDermatologistVisit(DermatologistVisit.YES);
        user.setDermatologistMedicine(medicine);
        user.setCremeFrequency(frequency);
        user.setAntibioticFrequency(frequency);
        user.setCurrentSkinHappiness(SkinHappiness.GOOD);
        // The offset is still zero at this point, so the creation date is the real today.
        user.setCreationDate(DateUtils.getToday());
        user.save(app);
        // Each increment is one half-day: morning i is at index 2*i and its evening at 2*i+1. So
        // days * 2 increments move the app forward by that many days; a 60-day launch makes 120
        // increments.
        for (int i = 0; i < days * 2; i++) {
            DateUtils.incDateOffset();
        }
        // The moved offset is saved next to the initial date before the history is built.
        SharedPreferencesUtils.saveOffset(app, DateUtils.getOffset());
        // The history is built for the moved time of day. For a 2-day launch, the tests below
        // write notes up to index 4, which is today's morning.
        UserHistorySingleton.getInstance().init(app, DateUtils.getTimeOfDay());
        for (int i = 0; i < mornings.length; i++) {
            // Mornings are at the even indices, and a null entry leaves that morning unanswered.
            if (mornings[i] != null) {
                UserHistorySingleton.getInstance().setRoutineStateFor(app, 2 * i, mornings[i]);
            }
        }
        // The splash gets 3000 ms to start the home. The home is then built from the intent the
        // splash recorded, so it receives what the splash put in it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.settle(3000);
        home = Robolectric.buildActivity(TabbedMainTabbedActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Tapping the tab, settling and drawing lets the pager finish its scroll before the
        // fragment is looked up.
        home.findViewById(R.id.tab_profile).performClick();
        Phone.settle(1000);
        draw();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                profile = (ProfileFragment) fragment;
            }
        }
    }

    /** Draws the screen as the phone's display does between taps (the pager's scroll ends there). */
    private void draw() {
        View screen = home.getWindow().getDecorView();
        // The bitmap has the decor view's size, and createBitmap throws if the window has not been
        // laid out to a nonzero size.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(100);
    }

    /** Lets the main thread's messages and animations run (for steps with no background work). */
    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the messages that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return profile.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tapActionBar(int id) {
        // The OK, close and bin buttons are in the action bar's custom view, not in the fragment,
        // so they are looked up there.
        home.getSupportActionBar().getCustomView().findViewById(id).performClick();
        Phone.settle(1000);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // The event has down time 0, the given event time, and no meta state. It comes from
        // MotionEvent's pool, so it is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tapPoint(GraphView graph, int x, int y) {
        // Aims at the centre of the point's image: its left or top edge plus half of the image's
        // width or height.
        touch(graph, MotionEvent.ACTION_DOWN, graph.getLeftXOfPlotPoint(x) + graph.getHalfPlotImgWidth(),
                graph.getTopYOfPlotPoint(y) + graph.getHalfPlotImgHeight(), SystemClock.uptimeMillis());
        idle(100);
    }

    private static int resId(ImageView image) {
        // Reads the resource the shadow drawable was created from, so images are compared by
        // resource id, not by pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String month(Calendar day) {
        // getMonths() is indexed from 0, as Calendar.MONTH is, so month 0 gives the French name of
        // January, upper-cased to match the labels being checked.
        return new DateFormatSymbols(Locale.FRENCH).getMonths()[day.get(Calendar.MONTH)].toUpperCase();
    }

    /** A selfie of that day taken at that time (HHmmss), saved where the camera saves it. */
    private void selfie(Date day, String time) throws IOException {
        // The name is selfie_, the day as yyyyMMdd, the HHmmss time, then _000_0.jpg. Different
        // times on the same day give different files.
        String name = "selfie_" + new SimpleDateFormat("yyyyMMdd").format(day) + "_" + time + "_000_0.jpg";
        // The file goes into the morph folder of the app's external files directory, and
        // try-with-resources closes the stream even if writing fails.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir("morph"), name))) {
            // A blank 20 by 20 JPEG is enough for the file to be found.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        // Counts from DateUtils.getToday(), so it follows the moved offset. day(0) is the app's
        // today, and day(-60) is the start of a 60-day launch.
        day.setTime(DateUtils.getToday());
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    @Test
    public void scoreAndGraphShowEveryDaySinceTheStart() throws Exception {
        // A 60-day launch covers days 0 to 60, which is 61 mornings. Mornings 1 and 59 are NO and
        // the other 59 are YES.
        HalfDay.RoutineState[] mornings = new HalfDay.RoutineState[61];
        Arrays.fill(mornings, YES);
        mornings[1] = NO;
        mornings[59] = NO;
        launch(DermatologistMedicine.BOTH, MedicineFrequency.MORNING, 60, mornings);
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFE0AE90);
        // Half-day 2 is morning 1, which is day -59. The popup check below expects that day to
        // have a picture.
        UserHistorySingleton.getInstance().getHalfDays().get(2).setPhoto(app, photo, photo, day(-59).getTime());

        assertEquals("Léa", text(R.id.name));
        // The medallion text, the seek bar and, on the graph, the donut all show the same score.
        assertEquals("95%", text(R.id.score_medallion_text));
        assertEquals(95, ((SeekBar) view(R.id.current_score_seek)).getProgress());

        view(R.id.view_graph).performClick();
        idle(1000);
        draw();
        assertEquals(View.VISIBLE, view(R.id.fragment_graph).getVisibility());
        assertFalse(home.getSupportActionBar().isShowing());
        assertEquals(95, ((DonutProgress) view(R.id.donut_progress)).getProgress());
        GraphView graph = (GraphView) view(R.id.graph);
        // There is one column per day from the start to today, 61 in all.
        assertEquals(61, graph.getXSize());
        // Counting the visible points in every cell checks that the 61 days give exactly 61 points
        // in total.
        int points = 0;
        for (int x = 0; x < graph.getXSize(); x++) {
            for (int y = 0; y < graph.getYSize(); y++) {
                points += graph.getPlotPoint(x, y).show ? 1 : 0;
            }
        }
        assertEquals(61, points);

        // The months shown follow the first day in sight.
        HorizontalScrollView scroll = (HorizontalScrollView) graph.getParent();
        // At the far left, the labels show the month of the start day and the month after it.
        scroll.scrollTo(0, 0);
        assertEquals(month(day(-60)), text(R.id.this_month));
        Calendar after = day(-60);
        after.add(Calendar.MONTH, 1);
        assertEquals(month(after), text(R.id.next_month));
        // At the far right, the first day in sight depends on the screen width. So the label only
        // has to be the month of one of the last 16 days.
        scroll.scrollTo(graph.getWidth(), 0);
        List<String> lastMonths = new ArrayList<>();
        for (int i = -15; i <= 0; i++) {
            lastMonths.add(month(day(i)));
        }
        assertTrue(text(R.id.this_month), lastMonths.contains(text(R.id.this_month)));

        // Day 1: routine not done, 0 %, happy skin, the day's picture.
        tapPoint(graph, 1, 0);
        // After the tap on column 1, row 0 (day -59, whose morning was NO), the popup shows that
        // day, 0 %, the unchecked icon, a happy face and the photo set above.
        assertEquals(View.VISIBLE, view(R.id.popup_wrapper).getVisibility());
        assertEquals(day(-59).get(Calendar.DAY_OF_MONTH) + " " + month(day(-59)), text(R.id.popup_month));
        assertEquals(0, ((DonutProgress) view(R.id.donut_progress_for_popup)).getProgress());
        assertEquals(R.drawable.routine_check_no, resId((ImageView) view(R.id.day_completed)));
        assertEquals(R.drawable.skin_happiness0, resId((ImageView) view(R.id.day_happiness)));
        assertEquals(View.VISIBLE, view(R.id.day_picture).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) view(R.id.day_picture).findViewById(R.id.image)).getDrawable()).getBitmap());
        // Day 0: done, 100 %.
        tapPoint(graph, 0, 20);
        // After the tap on column 0, row 20 (day -60, answered YES), the popup shows 100 % and the
        // green check. That day has no photo, so its picture area is gone.
        assertEquals(100, ((DonutProgress) view(R.id.donut_progress_for_popup)).getProgress());
        assertEquals(R.drawable.routin_check_green, resId((ImageView) view(R.id.day_completed)));
        assertEquals(View.GONE, view(R.id.day_picture).getVisibility());
        view(R.id.close).performClick();
        // Closing the popup makes it INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.popup_wrapper).getVisibility());

        view(R.id.info).performClick();
        // getLatestDialog returns the last dialog shown, which here is the info dialog.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.close).performClick();
        assertFalse(info.isShowing());

        view(R.id.exit).performClick();
        idle(1000);
        assertEquals(View.INVISIBLE, view(R.id.fragment_graph).getVisibility());
        // Leaving the graph brings back the action bar and the tabs that opening it had hidden.
        assertTrue(home.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void treatmentIsChosenOnTheCarousels() {
        // With NOTHING and a null frequency, no treatment exists, so the table is hidden and the
        // edit button offers to add one.
        launch(DermatologistMedicine.NOTHING, null, 2);
        assertEquals(View.GONE, view(R.id.table_container).getVisibility());
        assertEquals("AJOUTER UN TRAITEMENT", text(R.id.edit));

        view(R.id.edit).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, view(R.id.treatment_selection).getVisibility());
        // The selection opens on the default choices: cream, evening, 2 minutes.
        assertEquals("Crème", text(R.id.carousel_1_text));
        assertEquals("Le soir", text(R.id.carousel_2_text));
        assertEquals("2 MIN.", text(R.id.duration_text));
        // An arrow turns the product carousel, a swipe the time carousel.
        view(R.id.left_arrow_1).performClick();
        // The left arrow just clicked moves the product carousel from cream to cream and
        // antibiotic.
        idle(1000);
        assertEquals("Crème et antibiotique", text(R.id.carousel_1_text));
        Carousel times = (Carousel) view(R.id.carousel_posologie);
        // A horizontal drag of half the carousel's width, starting at x = 100, with time stamps
        // spread over 1200 ms. After 2000 ms of idling, the time carousel rests on morning and
        // evening, and the duration goes from 2 to 6 minutes.
        long now = SystemClock.uptimeMillis();
        touch(times, MotionEvent.ACTION_DOWN, 100, 50, now);
        touch(times, MotionEvent.ACTION_MOVE, 200, 50, now + 300);
        touch(times, MotionEvent.ACTION_MOVE, 100 + times.getWidth() / 2, 50, now + 600);
        touch(times, MotionEvent.ACTION_UP, 100 + times.getWidth() / 2, 50, now + 1200);
        idle(2000);
        assertEquals("Matin et soir", text(R.id.carousel_2_text));
        assertEquals("6 MIN.", text(R.id.duration_text));

        // OK stores BOTH and sets both the cream and the antibiotic frequency to morning and
        // evening. The table then shows the new choice.
        tapActionBar(R.id.ab_ok);
        Profile stored = Profile.getProfile(app);
        assertEquals(DermatologistMedicine.BOTH, stored.getDermatologistMedicine());
        assertEquals(MedicineFrequency.MORNING_AND_EVENING, stored.getCremeFrequency());
        assertEquals(MedicineFrequency.MORNING_AND_EVENING, stored.getAntibioticFrequency());
        assertEquals(View.INVISIBLE, view(R.id.treatment_selection).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.table_container).getVisibility());
        assertEquals("Crème et antibiotique", text(R.id.treatment_type_text));
        assertEquals("Matin et soir", text(R.id.treatment_times_text));

        // Closing leaves the profile as it was.
        view(R.id.edit).performClick();
        // Reopening starts from the saved choice. The right arrow moves back to cream, and
        // ab_close discards that change, leaving the stored profile and the table as they were.
        idle(1000);
        assertEquals("Crème et antibiotique", text(R.id.carousel_1_text));
        view(R.id.right_arrow_1).performClick();
        idle(1000);
        assertEquals("Crème", text(R.id.carousel_1_text));
        tapActionBar(R.id.ab_close);
        assertEquals(View.INVISIBLE, view(R.id.treatment_selection).getVisibility());
        assertEquals(DermatologistMedicine.BOTH, Profile.getProfile(app).getDermatologistMedicine());
        assertEquals("Crème et antibiotique", text(R.id.treatment_type_text));
    }

    @Test
    public void changedTreatmentRestartsTheScoreFromToday() {
        // Three days, with mornings 0 to 3 answered YES.
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 3, YES, YES, YES, YES);
        // Saving without changing anything leaves the half-day offset at 0, so the score still
        // counts from the first half-day.
        view(R.id.edit).performClick();
        idle(1000);
        tapActionBar(R.id.ab_ok);
        assertEquals(0, Profile.getProfile(app).getHalfDayOffset());

        view(R.id.edit).performClick();
        idle(1000);
        // The second left arrow turns the time carousel to evening. Saving this change sets the
        // offset to the last half-day index, size() - 1, so the graph shows a single column and a
        // score of 0.
        view(R.id.left_arrow_2).performClick();
        idle(1000);
        tapActionBar(R.id.ab_ok);
        Profile stored = Profile.getProfile(app);
        assertEquals(MedicineFrequency.EVENING, stored.getOverallFrequency());
        assertEquals(UserHistorySingleton.getInstance().getHalfDays().size() - 1, stored.getHalfDayOffset());
        view(R.id.view_graph).performClick();
        idle(1000);
        assertEquals(1, ((GraphView) view(R.id.graph)).getXSize());
        assertEquals(0, ((DonutProgress) view(R.id.donut_progress)).getProgress());
    }

    /**
     * The graph takes the size of the labels it is given once shown; a graph whose first shown
     * point is not in its first column starts at its left edge, not at its top-left corner; moved
     * to another place, it draws again.
     */
    @Test
    public void graphFollowsItsLabelsAndPointsAndDrawsAgainWhenMoved() {
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 3);
        view(R.id.view_graph).performClick();
        idle(1000);
        draw();
        GraphView graph = (GraphView) view(R.id.graph);
        // The width with the labels the fragment gave: four days, from -3 to 0.
        int fourDaysWide = graph.getWidth();
        // Two x labels instead of four must make the graph narrower at the next draw.
        graph.setLabels(new String[]{"1", "2"}, new String[]{"0", "100"});
        draw();
        assertTrue(graph.getWidth() + " of " + fourDaysWide, graph.getWidth() < fourDaysWide);

        // Only column 1, row 0 is shown. Nothing may be drawn at the centre of the top-left cell,
        // where a fully transparent pixel reads as 0.
        graph.plotPoint(1, 0, true);
        Bitmap drawn = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(drawn));
        assertEquals(0, drawn.getPixel(graph.getHalfPlotImgWidth(), graph.getHalfPlotImgHeight()));

        // The graph is removed from its parent and added back. draw() must then work on the view
        // once it is attached again.
        ViewGroup scroll = (ViewGroup) graph.getParent();
        scroll.removeView(graph);
        scroll.addView(graph);
        draw();
        assertTrue(graph.isAttachedToWindow());
    }

    /** The strip: each day's note (kept on the day's morning), then the photos of that day. */
    @Test
    public void stripListsDaysInOrderAndReopensANoteOnItsOwnDay() throws Exception {
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 2);
        List<HalfDay> history = UserHistorySingleton.getInstance().getHalfDays();
        // Index 3 is an evening, and only morning notes show. So the strip lists the note of day
        // -2, the photo of day -1, the note of day 0 and the photo of day 0, in that order.
        history.get(0).setNote("Rougeurs");
        history.get(3).setNote("Le soir");
        history.get(4).setNote("Mieux");
        // The notes are saved, then the tabs are switched away and back so the fragment builds its
        // strip again.
        SharedPreferencesUtils.saveUserRoutineHistory(app, history);
        for (int day : new int[]{0, -1}) {
            selfie(day(day).getTime(), "090000");
        }
        home.findViewById(R.id.tab_wall).performClick();
        home.findViewById(R.id.tab_profile).performClick();
        Phone.settle(1000);
        draw();

        RecyclerView strip = (RecyclerView) view(R.id.recycler);
        assertEquals(4, strip.getAdapter().getItemCount());
        boolean[] notes = new boolean[4];
        for (int i = 0; i < 4; i++) {
            ImageView tile = (ImageView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image);
            notes[i] = resId(tile) == R.drawable.take_note;
        }
        assertEquals("[true, false, true, false]", Arrays.toString(notes));

        // The first tile reopens its own day's note. Saving rewrites index 0 only, and the note at
        // index 4 is kept.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        idle(500);
        assertEquals("Rougeurs", text(R.id.note_edit_text));
        ((TextView) view(R.id.note_edit_text)).setText("Rougeurs au menton");
        tapActionBar(R.id.ab_ok);
        List<HalfDay> saved = SharedPreferencesUtils.getUserRoutineHistory(app);
        assertEquals("Rougeurs au menton", saved.get(0).getNote());
        assertEquals("Mieux", saved.get(4).getNote());
        assertEquals(4, strip.getAdapter().getItemCount());
    }

    /** While the strip reloads (its load held back, as a slow phone's is), it keeps its tiles. */
    @Test
    public void stripKeepsItsTilesWhileReloadingAndANewNoteOfTheDayShowsAtOnce() throws Exception {
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 2);
        // Index 4 is today's morning in a 2-day launch.
        UserHistorySingleton.getInstance().getHalfDays().get(4).setNote("Rougeurs");
        SharedPreferencesUtils.saveUserRoutineHistory(app, UserHistorySingleton.getInstance().getHalfDays());
        // Eight selfies taken today, from 090000 to 090007, give 9 tiles: the note and eight
        // photos.
        for (int i = 0; i < 8; i++) {
            selfie(DateUtils.getToday(), "09000" + i);
        }
        home.findViewById(R.id.tab_wall).performClick();
        home.findViewById(R.id.tab_profile).performClick();
        Phone.settle(1000);
        draw();
        RecyclerView strip = (RecyclerView) view(R.id.recycler);
        assertEquals(9, strip.getAdapter().getItemCount());

        // A task that waits on the latch is queued on AsyncTask's serial executor, which runs one
        // task at a time. Tasks queued after it wait until countDown.
        CountDownLatch loading = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The finally releases the latch even when an assertion fails, so the executor is not left
        // blocked after the test.
        try {
            home.findViewById(R.id.tab_wall).performClick();
            home.findViewById(R.id.tab_profile).performClick();
            idle(100);
            // While the reload is held back, the strip is scrolled far right and must still have
            // its 9 tiles.
            strip.scrollBy(2000, 0);
            draw();
            assertEquals(9, strip.getAdapter().getItemCount());

            // Today's note deleted, then a new one written: its tile is added at once.
            view(R.id.take_note_butt).performClick();
            // The note button opens today's note. The bin then deletes it, and a new note is
            // written and saved.
            idle(500);
            home.getSupportActionBar().getCustomView().findViewById(R.id.bin).performClick();
            idle(1000);
            view(R.id.take_note_butt).performClick();
            idle(500);
            ((TextView) view(R.id.note_edit_text)).setText("Mieux");
            home.getSupportActionBar().getCustomView().findViewById(R.id.ab_ok).performClick();
            idle(1000);
            draw();
            // Position 8 is the last tile, and it must show the new note before the held reload
            // has run.
            assertEquals(R.drawable.take_note, resId((ImageView) strip.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.image)));
        } finally {
            loading.countDown();
        }
        // Once released, the reload runs and puts the note first again, still with 9 tiles.
        Phone.settle(1000);
        strip.scrollToPosition(0);
        draw();
        assertEquals(9, strip.getAdapter().getItemCount());
        assertEquals(R.drawable.take_note, resId((ImageView) strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)));
    }

    @Test
    public void noteOfTheDayIsWrittenReopenedAndDeleted() {
        // With EVENING and 3 days, half-day 6 is where today's note is stored.
        launch(DermatologistMedicine.CREME, MedicineFrequency.EVENING, 3);
        RecyclerView strip = (RecyclerView) view(R.id.recycler);
        // No notes and no selfies yet, so the strip is empty.
        assertEquals(0, strip.getAdapter().getItemCount());

        view(R.id.take_note_butt).performClick();
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.take_note).getVisibility());
        ((TextView) view(R.id.note_edit_text)).setText("Moins de boutons");
        // Saving hides the editor and stores the note both in the shared history and in
        // preferences.
        tapActionBar(R.id.ab_ok);
        assertEquals(View.INVISIBLE, view(R.id.take_note).getVisibility());
        assertEquals("Moins de boutons", UserHistorySingleton.getInstance().getHalfDays().get(6).getNote());
        assertEquals("Moins de boutons", SharedPreferencesUtils.getUserRoutineHistory(app).get(6).getNote());
        assertEquals(1, strip.getAdapter().getItemCount());

        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.take_note).getVisibility());
        assertEquals("Moins de boutons", text(R.id.note_edit_text));
        // The bin clears the stored note, which empties the strip and hides the editor.
        tapActionBar(R.id.bin);
        assertNull(SharedPreferencesUtils.getUserRoutineHistory(app).get(6).getNote());
        assertEquals(0, strip.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, view(R.id.take_note).getVisibility());
    }

    @Test
    public void progressPhotoIsTakenForTodayAndShownFullScreen() {
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 2);
        // The photo button first asks for the camera permission. Once Phone.grant answers, the
        // camera view hides the home's tabs.
        view(R.id.take_photo).performClick();
        assertEquals("[android.permission.CAMERA]",
                Arrays.toString(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        Phone.grant(home);
        assertEquals(View.GONE, home.findViewById(R.id.tabs).getVisibility());

        // After the shutter is tapped and the screen settles, the camera view is gone, so
        // findViewById returns null, and the tabs are back.
        view(R.id.camera_shutter).performClick();
        Phone.settle(1000);
        assertNull(view(R.id.camera_shutter));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabs).getVisibility());
        // Exactly one file is in the morph folder, and its name contains today's date as yyyyMMdd.
        File[] photos = app.getExternalFilesDir("morph").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName(), photos[0].getName().contains(new SimpleDateFormat("yyyyMMdd").format(DateUtils.getToday())));
        RecyclerView strip = (RecyclerView) view(R.id.recycler);
        assertEquals(1, strip.getAdapter().getItemCount());

        // Tapping the tile opens a full-screen dialog that holds a bitmap.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Phone.settle(1000);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.fullscreen_photo)).getDrawable()).getBitmap();
        assertNotNull(shown);
    }

    @Test
    public void aStartWithAnActionKeepsTheHomeInPortrait() {
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 1);
        // A second home is started with TAKE_PHOTO_ACTION. Once its profile tab is shown, it must
        // request portrait orientation.
        TabbedMainTabbedActivity again = Robolectric.buildActivity(TabbedMainTabbedActivity.class,
                new Intent(app, TabbedMainTabbedActivity.class).setAction(ProfileFragment.TAKE_PHOTO_ACTION)).setup().get();
        again.findViewById(R.id.tab_profile).performClick();
        Phone.settle(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
    }

    /** Contact 7 on the phone, named Dr Martin. */
    private void addDrMartin() {
        // Inserts contact 7 and a raw contact that points to it with a display name, through the
        // content resolver Robolectric provides.
        ContentValues row = new ContentValues();
        row.put("_id", 7);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, row);
        row = new ContentValues();
        row.put(ContactsContract.RawContacts.CONTACT_ID, 7);
        row.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "Dr Martin");
        app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, row);
    }

    @Test
    public void dermatologistIsChosenFromTheContacts() {
        addDrMartin();
        // One ContentValues is reused for the postal, phone and email rows of contact 7, so each
        // later insert also carries the columns added before it.
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.CONTACT_ID, 7);
        row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "3 rue Lepic, Paris");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, row);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "0142000000");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, "martin@example.fr");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, row);
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 1);

        // The tap goes to the no-dermatologist view of the contact child fragment. Phone.grant
        // then answers the permission it asks for.
        profile.getChildFragmentManager().findFragmentById(R.id.fragment_contact).getView()
                .findViewById(R.id.no_dermo).performClick();
        Phone.grant(home);
        // getNextStartedActivityForResult removes and returns the last intent started for a
        // result, here an ACTION_INSERT_OR_EDIT.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, picker.getAction());
        // The result carries the contact's URI with id 7. The fragment stores the id as the string
        // "7" and shows the name and the address on two lines.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        idle(500);
        assertEquals("7", SharedPreferencesUtils.getDermatologistId(app));
        assertEquals("Dr Martin\n3 rue Lepic, Paris", text(R.id.address_details));
        assertEquals(View.VISIBLE, view(R.id.contact_buttons).getVisibility());

        view(R.id.phone_butt).performClick();
        Intent dial = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0142000000", dial.getDataString());
        view(R.id.email_butt).performClick();
        Intent mail = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:martin@example.fr", mail.getDataString());
        view(R.id.map_butt).performClick();
        Intent map = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map query is the address URL-encoded, with spaces as + and the comma as %2C.
        assertEquals("geo:0,0?q=3+rue+Lepic%2C+Paris", map.getDataString());
    }

    @Test
    public void storedDermatologistStaysUnreadWhenTheContactsRequestIsInterrupted() {
        addDrMartin();
        // The dermatologist id is stored before launch, so the contact fragment starts with a
        // stored contact to read.
        SharedPreferencesUtils.setDermatologist(app, "7");
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 1);

        // The system answers the profile's contacts request with no results, as when it is cut off.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // After the request made during launch is answered with empty permission and result arrays
        // under its own code, the contact fragment keeps showing no_dermo and hides yes_dermo.
        idle(500);
        View contact = profile.getChildFragmentManager().findFragmentById(R.id.fragment_contact).getView();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.no_dermo).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.yes_dermo).getVisibility());
    }

    @Test
    public void appointmentIsAddedToTheCalendarAndOpened() {
        launch(DermatologistMedicine.CREME, MedicineFrequency.MORNING, 1);
        View appointment = profile.getChildFragmentManager().findFragmentById(R.id.fragment_appointment).getView();

        appointment.findViewById(R.id.no_dermo).performClick();
        Phone.grant(home);
        // Exactly one event exists, and it starts at the app's today, in milliseconds.
        Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertTrue(events.moveToFirst());
        long id = events.getLong(events.getColumnIndex(CalendarContract.Events._ID));
        assertEquals(DateUtils.getToday().getTime(), events.getLong(events.getColumnIndex(CalendarContract.Events.DTSTART)));
        assertEquals(1, events.getCount());
        events.close();
        // The event just created is opened with an ACTION_VIEW intent for its URI.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), open.getData());

        // Even with RESULT_CANCELED from the calendar, the event id is stored and the appointment
        // view switches to yes_dermo.
        shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle(500);
        assertEquals(id, SharedPreferencesUtils.getAppointmentId(app));
        assertEquals(View.VISIBLE, appointment.findViewById(R.id.yes_dermo).getVisibility());
        Calendar today = day(0);
        // The label is "Le", the French weekday, the day of the month, the lower-case month, then
        // the 6:00 to 6:10 range. getWeekdays() is indexed from 1, as DAY_OF_WEEK is.
        assertEquals("Le " + new DateFormatSymbols(Locale.FRENCH).getWeekdays()[today.get(Calendar.DAY_OF_WEEK)]
                        + " " + today.get(Calendar.DAY_OF_MONTH) + " " + month(today).toLowerCase() + ", de 6:00 à 6:10",
                ((TextView) appointment.findViewById(R.id.appointment_dates)).getText().toString());

        // With an appointment stored, the yes view opens the same event again.
        appointment.findViewById(R.id.yes_dermo).performClick();
        assertEquals(open.getData(), shadowOf(home).getNextStartedActivityForResult().intent.getData());
    }
}
