package com.elvilor.effaclar;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.elvilor.effaclar.activity.DiagnosisActivity;
import com.elvilor.effaclar.activity.SplashActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ways into the app that several tests share, taken as a user takes them. */
final class Steps {

    private Steps() {
    }

    /** The first launch: the tutorial is closed, which stores the first day and opens the questionnaire. */
    static void firstLaunch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.exit).performClick();
        Phone.settle(3000);
        assertEquals(DiagnosisActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The questionnaire's answers, saved as its last step saves them: cream and antibiotic each morning. */
    static void saveProfile() {
        Profile profile = new Profile();
        profile.setGender(Gender.FEMALE);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -15);
        profile.setBirthDate(birth.getTime());
        profile.setName("Léa");
        profile.setDermatologistVisit(DermatologistVisit.YES);
        profile.setDermatologistMedicine(DermatologistMedicine.BOTH);
        profile.setCremeFrequency(MedicineFrequency.MORNING);
        profile.setAntibioticFrequency(MedicineFrequency.MORNING);
        profile.setCreationDate(DateUtils.getToday());
        profile.save(RuntimeEnvironment.getApplication());
    }

    /** Opens the app: the splash loads the day's data and opens the tabbed screen on the wall. */
    static ActivityController<TabbedMainTabbedActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.settle(3000);
        ActivityController<TabbedMainTabbedActivity> home = Robolectric.buildActivity(TabbedMainTabbedActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Phone.settle(1000);
        return home;
    }

    /** After the first launch, the questionnaire's answers are saved and the app is opened again. */
    static ActivityController<TabbedMainTabbedActivity> home() {
        firstLaunch();
        saveProfile();
        return launch();
    }

    /** Taps the settings entry or preference with this title. */
    static void tap(PreferenceActivity screen, String title) {
        List<android.app.Fragment> pages = screen.getFragmentManager().getFragments();
        ListView list = pages.isEmpty() ? screen.getListView() : (ListView) pages.get(0).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            CharSequence itemTitle = item instanceof Preference ? ((Preference) item).getTitle()
                    : ((PreferenceActivity.Header) item).getTitle(screen.getResources());
            if (title.equals(String.valueOf(itemTitle))) {
                list.performItemClick(null, i, 0);
                Phone.settle(300);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }
}
