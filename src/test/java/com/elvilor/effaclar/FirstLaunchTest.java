/*
 * Checks the splash's tutorial on a first launch, with no initial date stored. setUp builds
 * SplashActivity and finds the tutorial fragment's view. Tests close the tutorial with exit, Back,
 * or skip on the last page, or tap participate. They then check the tutorial's visibility, the
 * stored initial date, the page dots and the screen that follows. assertStarted also requires that
 * no second screen is started after it.
 */
package com.elvilor.effaclar;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.WebActivity;
import com.elvilor.effaclar.fragment.TutorialFragment;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private SplashActivity splash;
    private View tutorial;

    @Before
    public void setUp() {
        Phone.prepareHost();
        // setup() takes the activity through create, start and resume, so the tutorial is on
        // screen.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tutorial = splash.findViewById(R.id.tutorial_fragment);
    }

    @Test
    public void closingTheTutorialStoresTheDayAndOpensTheQuestionnaire() {
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        // No stored initial date is what marks this as a first launch.
        assertNull(SharedPreferencesUtils.getInitialDate(splash));

        splash.findViewById(R.id.exit).performClick();
        Phone.settle(3000);

        // The stored date is local midnight of today, not the moment of the click.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        assertEquals(midnight.getTime(), SharedPreferencesUtils.getInitialDate(splash));
        assertStarted(DiagnosisActivity.class);
    }

    @Test
    public void backClosesTheTutorialInsteadOfLeaving() {
        splash.onBackPressed();
        Phone.settle(3000);

        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        // Back stores a date as well; only its presence is checked here.
        assertNotNull(SharedPreferencesUtils.getInitialDate(splash));
        assertStarted(DiagnosisActivity.class);
    }

    @Test
    public void fivePagesWhoseDotsFollowAndSkipMovesOnThenClosesOnTheLast() {
        ViewPager pager = (ViewPager) splash.findViewById(R.id.view_pager);
        // Five pages, with dot i+1 belonging to page i.
        assertEquals(5, pager.getAdapter().getCount());
        assertDotSelected(0);

        // The game page (the second) has the skip button: it moves on one page.
        pager.setCurrentItem(1);
        Phone.settle(500);
        assertDotSelected(1);
        pager.findViewById(R.id.skip).performClick();
        Phone.settle(500);
        assertEquals(2, pager.getCurrentItem());
        assertDotSelected(2);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        // On the last page, skip closes the tutorial.
        pager.setCurrentItem(4);
        Phone.settle(500);
        assertDotSelected(4);
        TutorialFragment fragment = (TutorialFragment) splash.getSupportFragmentManager().findFragmentById(R.id.tutorial_fragment);
        // Called on the fragment directly rather than through a click.
        fragment.skipPressed();
        Phone.settle(3000);
        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        assertStarted(DiagnosisActivity.class);
    }

    @Test
    public void participateOpensTheWebScreenOnTheGameAddress() {
        splash.findViewById(R.id.participate).performClick();

        Intent web = assertStarted(WebActivity.class);
        // The web screen is built from the intent the splash started, so the URL comes from that
        // intent's extras and its handling.
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://game.example/", shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
        // The tutorial stays open behind it.
        assertEquals(View.VISIBLE, tutorial.getVisibility());
    }

    /**
     * Requires the selected drawable on the dot for page and the plain one on every other dot.
     * Drawables are compared by constant state, which drawables loaded from the same resource
     * share, not by instance.
     */
    private void assertDotSelected(int page) {
        int[] dots = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = (ImageView) splash.findViewById(dots[i]);
            int expected = i == page ? R.drawable.tutorial_selected_dot : R.drawable.tutorial_dot;
            assertEquals("dot " + (i + 1) + " on page " + page,
                    splash.getResources().getDrawable(expected, null).getConstantState(),
                    dot.getDrawable().getConstantState());
        }
    }

    private Intent assertStarted(Class<?> activity) {
        // getNextStartedActivity consumes the intent, so the second call below sees only screens
        // started afterwards.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        // Exactly one screen follows: a second one would stay behind it for Back to land on.
        Phone.settle(3000);
        assertNull("started after " + activity.getSimpleName(), shadowOf(splash).getNextStartedActivity());
        return next;
    }
}
