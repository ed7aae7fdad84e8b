/*
 * Simulates the app being opened on successive days and checks the cards on the wall each time.
 * start sets the default time zone so the local clock reads a chosen hour, stores that day's
 * midnight as the initial date and saves a profile for one treatment frequency. open then moves
 * DateUtils forward by whole days, reloads history and cards, and returns the wall's cards in
 * order. Both change process-wide state, so tearDown undoes them after each test. The expiring
 * field is read inside open, so a test sets it before its first open.
 */
package com.elvilor.effaclar;

import android.content.Context;

import com.elvilor.effaclar.gson.AddAppointmentReminder;
import com.elvilor.effaclar.gson.AddContactReminder;
import com.elvilor.effaclar.gson.AppointmentReminder;
import com.elvilor.effaclar.gson.Article;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.CardType;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.Routine;
import com.elvilor.effaclar.gson.RoutineHeader;
import com.elvilor.effaclar.gson.TrueOrFalse;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.model.profile.DermatologistMedicine;
import com.elvilor.effaclar.model.profile.DermatologistVisit;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.wall.WallManager;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the wall rests on: which cards CardsSingleton picks each day, the routine question per
 * treatment frequency and half day, and the history kept from one opening to the next. Each
 * opening does what the splash and the wall do: the stored offset of DateUtils, the user history,
 * the cards and history loaded, then WallManager's items for the stored profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsRulesTest {

    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Captured when the test instance is built, before start changes the default zone, so tearDown
     * can put the real zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;
    /** Card kinds whose cards leave the wall two half days after they are added. */
    private int[] expiring = {};

    @Before
    public void setUp() {
        Phone.prepareHost();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The default zone and the DateUtils offset are static, so without this reset they would carry
     * over into the next test in the same process.
     */
    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DateUtils.resetOffset();
    }

    @Test
    public void eachDayAddsOneNewCardPerKindActivatedThatDayAboveTheKeptHistory() throws Exception {
        // Clock at 9h with a twice-daily creme, so day 0 opens on a morning.
        start(9, MedicineFrequency.MORNING_AND_EVENING);
        // The expected kinds come straight from the bundled cards.json: each entry of card_types
        // lists the day offsets on which its kind activates.
        JsonElement json = new JsonParser().parse(new InputStreamReader(app.getAssets().open("cards.json"), "UTF-8"));
        List<Card> before = new ArrayList<>();
        // Fifteen openings, days 0 to 14; before holds the previous day's whole wall.
        for (int day = 0; day <= 14; day++) {
            List<Card> wall = open(day);
            // A set, so a kind that lists the same day twice is still expected only once.
            Set<Class<?>> expected = new HashSet<>();
            for (JsonElement type : json.getAsJsonObject().getAsJsonArray("card_types")) {
                for (JsonElement activation : type.getAsJsonObject().getAsJsonArray("activation_day_offset")) {
                    if (activation.getAsInt() == day) {
                        expected.add(ViewType.getViewTypeFromId(type.getAsJsonObject().get("id").getAsInt()).getCardClass());
                    }
                }
            }
            List<Card> fresh = new ArrayList<>();
            List<Card> kept = new ArrayList<>();
            for (Card card : wall) {
                // Since && binds tighter than ||, routine headers are skipped on every day, but
                // routine cards only on day 0.
                if (card instanceof RoutineHeader || card instanceof Routine && day == 0) {
                    continue;
                }
                if (card.isCardNew()) {
                    // Once one kept card has been seen, kept is no longer empty, so any later new
                    // card fails: new cards must form a block at the top.
                    assertTrue("day " + day + ": new cards come first", kept.isEmpty());
                    // A card on yesterday's wall may not come back as new, except for the contact
                    // and appointment reminders.
                    assertFalse("day " + day + ": " + card.getClass().getSimpleName() + " shown before",
                            before.contains(card) && !(card instanceof AddContactReminder || card instanceof AddAppointmentReminder));
                    fresh.add(card);
                } else {
                    kept.add(card);
                }
            }
            // Kinds are compared as sets, so the size check adds that each kind brings exactly one
            // card. For example, two new Article cards give the kinds {Article} but a size of 2
            // against 1.
            assertEquals("day " + day, expected, kinds(fresh));
            assertEquals("day " + day, fresh.size(), expected.size());
            // Yesterday's cards other than the routine header and the three reminder kinds must
            // all stay, in the same order, since list equality checks order.
            List<Card> keptBefore = new ArrayList<>();
            for (Card card : before) {
                if (!(card instanceof RoutineHeader || card instanceof AddContactReminder
                        || card instanceof AddAppointmentReminder || card instanceof AppointmentReminder)) {
                    keptBefore.add(card);
                }
            }
            assertEquals("day " + day, keptBefore, kept);
            // The full wall, headers included, is kept; the next day filters it.
            before = wall;
        }
    }

    @Test
    public void theRoutineQuestionAsksForTheLatestHalfDayTheFrequencyCountsUntilAnswered() throws Exception {
        // Each case gives the frequency, the clock hour, and the half day that day 1's question
        // should ask about; -1 means no question. Half days are numbered two a day from day 0, so
        // day 1's morning is 2 and its evening 3. EVENING at 9h expects 1, the previous evening,
        // and MORNING at 19h still expects 2.
        Object[][] cases = {
                {MedicineFrequency.MORNING_AND_EVENING, 9, 2}, {MedicineFrequency.MORNING_AND_EVENING, 19, 3},
                {MedicineFrequency.MORNING, 9, 2}, {MedicineFrequency.MORNING, 19, 2},
                {MedicineFrequency.EVENING, 9, 1}, {MedicineFrequency.EVENING, 19, 3},
                {MedicineFrequency.NOTHING, 9, -1}, {MedicineFrequency.NOTHING, 19, -1}};
        for (Object[] c : cases) {
            String name = c[0] + " at " + c[1] + "h";
            // Wipes stored cards and routine history so each case starts afresh; start overwrites
            // the initial date and the profile itself.
            SharedPreferencesUtils.removeHistoricCards(app);
            SharedPreferencesUtils.removeUserRoutineHistory(app);
            start((Integer) c[1], (MedicineFrequency) c[0]);
            // Day 0 is opened first, so the history already holds that day when day 1 is checked.
            open(0);
            List<Integer> asked = headers(open(1));
            int halfDay = (Integer) c[2];
            assertEquals(name, halfDay < 0 ? Arrays.<Integer>asList() : Arrays.asList(halfDay), asked);
            if (halfDay >= 0) {
                // After an answer for that half day, reopening the same day asks nothing, and the
                // next day asks for the half day two later, the same time of day. For example,
                // once 2 is answered, day 2 asks for 4.
                UserHistorySingleton.getInstance().setRoutineStateFor(app, halfDay, HalfDay.RoutineState.NO);
                assertEquals(name, Arrays.<Integer>asList(), headers(open(1)));
                assertEquals(name, Arrays.asList(halfDay + 2), headers(open(2)));
            }
        }
    }

    @Test
    public void cardsOfKindsThatExpireLeaveTheWallOnTheirExpiryHalfDayAndTheRestStays() throws Exception {
        start(9, MedicineFrequency.MORNING_AND_EVENING);
        // The first day's science and true-or-false cards expire together the next morning, below
        // that day's new cards and routine question.
        expiring = new int[]{ViewType.ARTICLE.getId(), ViewType.TRUE_OR_FALSE.getId()};
        // expiring already applies to this first open, so day 0's Article and TrueOrFalse cards
        // get an expiry of two half days.
        List<Card> before = open(0);
        List<Card> wall = open(1);
        int expired = 0;
        for (Card card : before) {
            if (card instanceof Article || card instanceof TrueOrFalse) {
                assertFalse(card.getClass().getSimpleName() + " expired", wall.contains(card));
                expired++;
            } else if (!(card instanceof RoutineHeader || card instanceof AddContactReminder
                    || card instanceof AddAppointmentReminder || card instanceof AppointmentReminder)) {
                assertTrue(card.getClass().getSimpleName() + " kept", wall.contains(card));
            }
        }
        // Day 0's wall must hold exactly one card of each expiring kind.
        assertEquals(2, expired);
    }

    /** The phone's clock at {@code hour}; the tutorial closed today; the questionnaire's profile stored. */
    private void start(int hour, MedicineFrequency frequency) {
        // offset is the number of hours to add to UTC to read the wanted hour. The double modulo
        // folds Java's signed remainder into 0..23, and values above 12 become negative for the
        // GMT id. For example, at 22h UTC, hour 9 gives (9-22)%24 = -13, then 11, which is
        // GMT+11:00. At 3h UTC, hour 19 gives 16, which becomes -8 and GMT-08:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        DateUtils.resetOffset();
        // Calendar.getInstance uses the zone just set, so this is local midnight in that zone.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        SharedPreferencesUtils.saveInitialDate(app, today.getTime());

        Profile profile = new Profile();
        profile.setGender(Gender.MALE);
        profile.setName("Tom");
        profile.setDermatologistVisit(DermatologistVisit.YES);
        // A NOTHING frequency also means no medicine; every other frequency gets a creme at that
        // frequency.
        profile.setDermatologistMedicine(frequency == MedicineFrequency.NOTHING ? DermatologistMedicine.NOTHING : DermatologistMedicine.CREME);
        profile.setCremeFrequency(frequency);
        // Taken from DateUtils after the offset reset above, so it agrees with the stored initial
        // date.
        profile.setCreationDate(DateUtils.getToday());
        profile.save(app);
    }

    /** The app opened {@code day} days after the first one: the cards its wall lists. */
    private List<Card> open(int day) throws Exception {
        // Whole days only, so the hour of day that start chose stays the same.
        DateUtils.setOffset(day * DAY);
        // Order: history for DateUtils' time of day, then cards, then the expiry patch, then the
        // wall. The init callback is empty, and the singleton is read as soon as init returns.
        UserHistorySingleton.getInstance().init(app, DateUtils.getTimeOfDay());
        CardsSingleton.getInstance().init(app, new CardsSingleton.IsInitialised() {
            @Override
            public void isInitialised() {
            }
        }, CardsSingleton.JsonLocation.LOCAL);
        for (int kind : expiring) {
            // expiryOffset is private in CardType, so it is set through reflection after each
            // init, on the types CardsSingleton holds at that point.
            Field expiry = CardType.class.getDeclaredField("expiryOffset");
            expiry.setAccessible(true);
            expiry.setInt(CardsSingleton.getInstance().getCardType(kind), 2);
        }
        List<Card> cards = new ArrayList<>();
        // The wall is built for the profile stored by start, and each item is mapped to its card
        // in wall order.
        for (WallItem item : WallManager.getInstance().getItems(app, Profile.getProfile(app))) {
            cards.add(item.getCard());
        }
        return cards;
    }

    /**
     * Collects the half day numbers of routine headers in wall order, and requires each to be
     * unanswered; empty if there is none.
     */
    private static List<Integer> headers(List<Card> wall) {
        List<Integer> halfDays = new ArrayList<>();
        for (Card card : wall) {
            if (card instanceof RoutineHeader) {
                assertEquals(HalfDay.RoutineState.NOT_SET, ((RoutineHeader) card).getRoutineState());
                halfDays.add(((RoutineHeader) card).getHalfDayNo());
            }
        }
        return halfDays;
    }

    /**
     * Duplicates collapse, so two cards of one class count once.
     */
    private static Set<Class<?>> kinds(List<Card> cards) {
        Set<Class<?>> kinds = new HashSet<>();
        for (Card card : cards) {
            kinds.add(card.getClass());
        }
        return kinds;
    }
}
