package com.elvilor.effaclar;

import android.content.Intent;
import android.view.View;

import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Before
    public void setUp() {
        Phone.prepareHost();
    }

    @Test
    public void closingTheTutorialStoresTheDayAndOpensTheQuestionnaire() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View tutorial = splash.findViewById(R.id.tutorial_fragment);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertNull(SharedPreferencesUtils.getInitialDate(splash));

        splash.findViewById(R.id.exit).performClick();
        Phone.settle(3000);

        assertEquals(View.INVISIBLE, tutorial.getVisibility());
        assertNotNull(SharedPreferencesUtils.getInitialDate(splash));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DiagnosisActivity.class.getName(), next.getComponent().getClassName());
    }
}
