/*
 * Checks a launch after the first. setUp stores an initial date three days back and saves
 * yesterday's calendar event as the appointment. With calendar access granted and a profile saved,
 * the splash loads history, product cards and video thumbnails, drops the past appointment and
 * opens the home. With access denied and no profile, it keeps the appointment and opens the
 * questionnaire. A screen resumed once the application's launch date is a day old restarts at the
 * splash.
 */
package com.elvilor.effaclar;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.VideoCard;
import com.elvilor.effaclar.gson.products.ProductCardsSingleton;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.EventUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.utils.VideoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {

    /**
     * One day in milliseconds, kept in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;
    /**
     * Id of yesterday's calendar event, compared when the appointment must survive.
     */
    private long pastEvent;

    @Before
    public void setUp() {
        Phone.prepareHost();
        app = RuntimeEnvironment.getApplication();
        // The tutorial was closed three days ago, and the appointment saved then is now past.
        Calendar initial = Calendar.getInstance();
        // Calendar.add rolls back across month and year ends, then the time is cut to midnight.
        initial.add(Calendar.DAY_OF_MONTH, -3);
        initial.set(Calendar.HOUR_OF_DAY, 0);
        initial.set(Calendar.MINUTE, 0);
        initial.set(Calendar.SECOND, 0);
        initial.set(Calendar.MILLISECOND, 0);
        SharedPreferencesUtils.saveInitialDate(app, initial.getTime());
        // One day before DateUtils' today, and ten minutes (600000 ms) long, so the event is
        // wholly past.
        long yesterday = DateUtils.getToday().getTime() - DAY;
        pastEvent = EventUtils.insertCalendarEvent(app.getContentResolver(), yesterday, yesterday + 600000, "").getId();
        SharedPreferencesUtils.setAppointment(app, pastEvent);
    }

    @Test
    public void laterLaunchLoadsEverythingDropsAPastAppointmentAndOpensTheHome() {
        // Granted up front, so the splash can read and change the calendar without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Steps.saveProfile();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.settle(3000);

        assertEquals(View.INVISIBLE, splash.findViewById(R.id.tutorial_fragment).getVisibility());
        // One half-day a half-day since the first launch, today's included.
        int halfDays = 3 * 2 + (DateUtils.getTimeOfDay() == MedicineFrequency.EVENING ? 1 : 0) + 1;
        assertEquals(halfDays, SharedPreferencesUtils.getUserRoutineHistory(splash).size());
        assertFalse(ProductCardsSingleton.getInstance().getCards(ProductCardsSingleton.ProductType.ALLPRODUCTS).isEmpty());
        List<VideoCard> videos = new ArrayList<VideoCard>(CardsSingleton.getInstance().getVideoUsageCards());
        videos.addAll(CardsSingleton.getInstance().getVideoExpertCards());
        assertFalse(videos.isEmpty());
        // Each video of both lists must have its thumbnail by the time settling ends; the failure
        // message names the file.
        for (VideoCard video : videos) {
            assertTrue(VideoUtils.getFilenameFromVideoCard(video), VideoUtils.isThumbnailCreated(splash, video));
        }
        // -1 means no appointment is stored, so the past one was removed.
        assertEquals(-1, SharedPreferencesUtils.getAppointmentId(splash));
        assertStarted(splash, TabbedMainTabbedActivity.class);
    }

    @Test
    public void withoutCalendarAccessTheAppointmentIsKeptAndNoProfileOpensTheQuestionnaire() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.settle(1000);
        // The splash asks for calendar read access first, and the answer is simulated below.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        // Nothing opens before the answer; the system's permission screen is all that started.
        assertFalse(splash.isFinishing());
        // Cleared so the permission screen's intent is not taken as the next screen.
        shadowOf(splash).clearNextStartedActivities();

        // One denial for each requested permission, matching the request's length.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Phone.settle(3000);

        // Without calendar access the stored id is left unchanged, even though the event is past.
        assertEquals(pastEvent, SharedPreferencesUtils.getAppointmentId(splash));
        assertStarted(splash, DiagnosisActivity.class);
    }

    @Test
    public void resumingOnAnotherDayRestartsAtTheSplash() throws Exception {
        ActivityController<DiagnosisActivity> screen = Robolectric.buildActivity(DiagnosisActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // A stop and restart on the launch day starts nothing.
        screen.pause().stop().restart().start().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The app's process was started yesterday.
        Field launched = LRPApplication.class.getDeclaredField("launchedDate");
        launched.setAccessible(true);
        launched.set(app, new Date(System.currentTimeMillis() - DAY));
        screen.pause().stop().restart().start().resume();

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags, so the splash opens as the root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        // Once restarted, a resume the same day does not restart again.
        screen.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The splash must have started the given screen and be finishing, so Back does not land on it.
     */
    private static void assertStarted(SplashActivity splash, Class<?> activity) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
