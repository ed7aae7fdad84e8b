/*
 * Robolectric tests that drive the home screen's wall as a user would: each test goes through
 * Steps (first launch, saved profile, splash), taps views, then runs the main looper with
 * animate() so animations finish before reading the WallAdapter's items and bound holders. setUp
 * moves the default time zone so the phone's clock reads a morning. A test moves to a later day by
 * storing a day offset with SharedPreferencesUtils before a fresh Steps.launch(). tearDown undoes
 * both. The helpers reach the adapter through WallParentFragment's child WallFragment, scroll to a
 * position to get its holder, and map cards or view types to card classes for comparison with
 * expected lists.
 */
package com.elvilor.effaclar;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvilor.effaclar.activity.FullScreenVideoActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.WallFragment;
import com.elvilor.effaclar.fragment.home.WallParentFragment;
import com.elvilor.effaclar.gson.AcneUnderstanding;
import com.elvilor.effaclar.gson.AddAppointmentReminder;
import com.elvilor.effaclar.gson.AddContactReminder;
import com.elvilor.effaclar.gson.Advice;
import com.elvilor.effaclar.gson.AppointmentReminder;
import com.elvilor.effaclar.gson.Article;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.Challenge;
import com.elvilor.effaclar.gson.ExpertAdvice;
import com.elvilor.effaclar.gson.Figures;
import com.elvilor.effaclar.gson.GoldenRules;
import com.elvilor.effaclar.gson.HalfDay;
import com.elvilor.effaclar.gson.ProductCard;
import com.elvilor.effaclar.gson.Routine;
import com.elvilor.effaclar.gson.RoutineHeader;
import com.elvilor.effaclar.gson.TrueOrFalse;
import com.elvilor.effaclar.gson.UserHistorySingleton;
import com.elvilor.effaclar.gson.VideoCard;
import com.elvilor.effaclar.gson.VideosUsage;
import com.elvilor.effaclar.host.Phone;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.utils.VideoUtils;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;
import com.elvilor.effaclar.wall.item.holders.NewRoutineHolder;
import com.elvilor.effaclar.wall.item.holders.NewTrueFalseHolder;
import com.elvilor.effaclar.wall.item.holders.NewVideoHolder;
import com.elvilor.effaclar.wall.item.holders.NewWallItemSimpleHolder;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wall on the home's first tab, used as a user would: from the app's start, through the
 * splash, the stored profile and the tabbed screen. The phone's clock reads nine in the morning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallTest {

    /**
     * One day in milliseconds, 86,400,000, given to saveOffset: DAY opens the app on the next day,
     * 2 * DAY on the day after.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Read when the test instance is built, before setUp changes the default, so tearDown can
     * restore it; without that, later tests in the same JVM would run in the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Phone.prepareHost();
        // A time zone where it is now about nine in the morning: the current half day is a morning.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % keeps the sign of the dividend, so the result is made non-negative with a
        // second modulo. With a UTC hour of 14: (9 - 14) % 24 = -5, then (-5 + 24) % 24 = 19. With
        // a UTC hour of 3: 6. Minutes are ignored, hence "about" nine.
        int offset = ((9 - utcHour) % 24 + 24) % 24;
        // An offset above 12 is folded to a negative one, giving -11..+12: 19 becomes -5, written
        // by %+03d as "GMT-05:00", and 14 UTC minus five hours is 9. An offset of 6 gives
        // "GMT+06:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    @After
    public void tearDown() {
        // Puts back the zone saved at construction.
        TimeZone.setDefault(zone);
        // Runs after every test along with the zone, so the next test starts from the same clock.
        DateUtils.resetOffset();
    }

    @Test
    public void wallListsTodaysCardsAndTheRoutineAnswerIsStoredHiddenAndScored() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        // Day zero's wall, in order, in a morning, before any routine answer.
        assertEquals(Arrays.<Class<?>>asList(RoutineHeader.class, Routine.class, Article.class, TrueOrFalse.class,
                AcneUnderstanding.class, VideosUsage.class, GoldenRules.class, AppointmentReminder.class,
                AddContactReminder.class), kinds(home));

        View header = holder(home, 0).itemView;
        // Answering yes records YES on the first half day and hides the "no" button on the same
        // header.
        header.findViewById(R.id.btn_yes).performClick();
        assertEquals(HalfDay.RoutineState.YES, UserHistorySingleton.getInstance().getHalfDays().get(0).hasRoutineBeenCompleted());
        assertEquals(View.GONE, header.findViewById(R.id.btn_no).getVisibility());

        home.findViewById(R.id.tab_profile).performClick();
        animate(1000);
        // One half day answered yes gives 100% on the profile tab's medallion.
        assertEquals("100%", text(home, R.id.score_medallion_text));

        // A fresh launch no longer lists the routine header once it has been answered.
        assertFalse(kinds(Steps.launch().get()).contains(RoutineHeader.class));
    }

    @Test
    public void moreShowsEachCardInFullAndAVideoCardPlaysItsVideo() {
        Steps.home();
        // With a one-day offset, day one's cards (Advice, Figures, ExpertAdvice, ProductCard) join
        // day zero's, so the final containsAll can find every kind.
        SharedPreferencesUtils.saveOffset(RuntimeEnvironment.getApplication(), DAY);
        TabbedMainTabbedActivity home = Steps.launch().get();
        home.findViewById(R.id.filter).performClick();
        animate(1000);

        List<Class<?>> shown = new ArrayList<>();
        List<WallItem> items = wall(home).getItems();
        for (int i = 0; i < items.size(); i++) {
            Card card = items.get(i).getCard();
            RecyclerView.ViewHolder holder = holder(home, i);
            // The shared panel and its close button; a routine holder switches both to its own
            // panel below.
            int panel = R.id.pull_up;
            int close = R.id.extra_info_close;
            if (holder instanceof NewVideoHolder) {
                ((NewVideoHolder) holder).getMore().performClick();
                Intent intent = shadowOf(home).getNextStartedActivity();
                // The full-screen player is built from the intent the card started. Robolectric's
                // VideoView never prepares by itself, so onPrepared is fired by hand before the
                // URI and playing state are checked.
                VideoView video = (VideoView) Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get().findViewById(R.id.video);
                shadowOf(video).getOnPreparedListener().onPrepared(null);
                assertEquals(VideoUtils.getURIForVideoCard(home, (VideoCard) card).toString(), shadowOf(video).getVideoURIString());
                assertTrue(video.isPlaying());
                shown.add(card.getClass());
                // No panel opens for a video, so the panel checks at the end of the loop are
                // skipped.
                continue;
            } else if (holder instanceof NewRoutineHolder) {
                ((NewRoutineHolder) holder).getMore().performClick();
                animate(1200);
                panel = R.id.pull_up_routine;
                close = R.id.routine_extra_info_close;
                ViewGroup stages = (ViewGroup) home.findViewById(R.id.routine_extra_info_stages);
                int count = ((Routine) card).getStages().size();
                // The stages are laid out with one view between each two of them: 3 stages give 5
                // children, and the last stage sits at index 2 * 3 - 2 = 4.
                assertEquals(2 * count - 1, stages.getChildCount());
                Routine.Stage last = ((Routine) card).getStages().get(count - 1);
                // Child 2 of a stage's group holds its explanation text.
                assertEquals(last.getExplanation(), ((TextView) ((ViewGroup) stages.getChildAt(2 * count - 2)).getChildAt(2)).getText().toString());
            } else if (holder instanceof NewTrueFalseHolder) {
                // A true-or-false card opens its panel through its first answer, and the panel's
                // title then shows the card's answer rather than its title.
                holder.itemView.findViewById(R.id.answer_1).performClick();
                animate(1200);
                assertEquals(((TrueOrFalse) card).getAnswer(), text(home, R.id.extra_info_title));
                assertEquals(((TrueOrFalse) card).getAnswerText(), text(home, R.id.extra_info_text));
            } else if (holder instanceof NewWallItemSimpleHolder) {
                ((NewWallItemSimpleHolder) holder).getMore().performClick();
                animate(1200);
                assertEquals(card.getTitle(), text(home, R.id.extra_info_title));
                assertEquals(card.getMainText().toString(), text(home, R.id.extra_info_text));
                // Without this, an empty text on both card and panel would pass the equality
                // above.
                assertFalse(card.getMainText().toString().isEmpty());
                if (card instanceof ProductCard) {
                    home.findViewById(R.id.extra_info_product_link).performClick();
                    // The product link starts an activity whose data is the product's url.
                    assertEquals(((ProductCard) card).getProduct().url, shadowOf(home).getNextStartedActivity().getDataString());
                }
            } else {
                // Holders with no "more" panel, such as the routine header and the reminders, are
                // skipped and not counted as shown.
                continue;
            }
            View pullUp = home.findViewById(panel);
            // Open means shown and slid fully in, with no Y translation left; the card's simple
            // name labels a failure.
            assertTrue(card.getClass().getSimpleName(), pullUp.isShown() && pullUp.getTranslationY() == 0);
            home.findViewById(close).performClick();
            animate(700);
            // After closing and 700 ms of animation the panel is INVISIBLE, not GONE.
            assertEquals(card.getClass().getSimpleName(), View.INVISIBLE, pullUp.getVisibility());
            shown.add(card.getClass());
        }
        // containsAll rather than equals: each kind must be opened at least once, and repeats of a
        // kind are allowed.
        assertTrue(shown.containsAll(Arrays.<Class<?>>asList(Article.class, ExpertAdvice.class, Figures.class,
                AcneUnderstanding.class, Advice.class, GoldenRules.class, ProductCard.class, TrueOrFalse.class,
                Routine.class, VideosUsage.class)));
    }

    @Test
    public void reminderCardsSwitchToTheProfileTabAndStartTheirAction() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        // The contact reminder is tapped as a whole card, the appointment reminder only on its
        // icon; each asks for a different permission.
        assertEquals(Manifest.permission.READ_CONTACTS, remind(home, AddContactReminder.class, null));
        assertEquals(Manifest.permission.CAMERA, remind(home, AppointmentReminder.class, R.id.icon));

        // Two days on, an AddAppointmentReminder card is on the wall.
        SharedPreferencesUtils.saveOffset(home, 2 * DAY);
        home = Steps.launch().get();
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        assertEquals(Manifest.permission.READ_CALENDAR, remind(home, AddAppointmentReminder.class, null));
    }

    @Test
    public void filterCountsNewCardsDimsEmptyKindsAndShowsOneKindUntilViewAll() {
        // The tutorial was closed yesterday; the questionnaire is answered today.
        Calendar yesterday = Calendar.getInstance();
        // Midnight yesterday is stored as the initial date without going through firstLaunch, so
        // the launch below opens on day one, whose cards are counted as new.
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        SharedPreferencesUtils.saveInitialDate(RuntimeEnvironment.getApplication(), yesterday.getTime());
        Steps.saveProfile();
        TabbedMainTabbedActivity home = Steps.launch().get();
        // The unfiltered count, compared with the list's count after each "view all".
        int all = wall(home).getItemCount();

        ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid_layout);
        assertEquals(9, grid.getChildCount());
        // The tile's new-card count is the second child of the tile's parent.
        TextView count = (TextView) ((ViewGroup) home.findViewById(R.id.true_or_false).getParent()).getChildAt(1);
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        // A kind with no card is dimmed to 0.4 and has no click listener, so tapping it does
        // nothing.
        assertEquals(0.4f, home.findViewById(R.id.expert_advice).getAlpha(), 0.01f);
        assertFalse(home.findViewById(R.id.expert_advice).hasOnClickListeners());

        home.findViewById(R.id.true_or_false).performClick();
        animate(1000);
        // Tapping a tile leaves only that kind in the list.
        assertEquals(Arrays.<Class<?>>asList(TrueOrFalse.class), shownKinds(home));

        home.findViewById(R.id.filter).performClick();
        animate(1000);
        // From the opened filter, go_back shows every card again.
        home.findViewById(R.id.go_back).performClick();
        animate(1000);
        assertEquals(all, wall(home).getItemCount());

        home.findViewById(R.id.filter).performClick();
        animate(1000);
        // While one kind is shown, the filter button reads "view all content"; tapping it then
        // restores all cards and the label goes back to "filter".
        assertEquals(home.getString(R.string.view_all_content), text(home, R.id.filter_text));
        home.findViewById(R.id.understanding_acne).performClick();
        animate(1000);
        assertEquals(Arrays.<Class<?>>asList(AcneUnderstanding.class), shownKinds(home));
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        assertEquals(all, wall(home).getItemCount());
        assertEquals(home.getString(R.string.filter), text(home, R.id.filter_text));
    }

    @Test
    public void appointmentReminderAddsOneWhenTheStoredEventIsGone() {
        Steps.home();
        // The appointment saved earlier was deleted in the calendar app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // An appointment id for which the shadow calendar holds no event, read with the calendar
        // permissions granted above.
        SharedPreferencesUtils.setAppointment(RuntimeEnvironment.getApplication(), 42);
        SharedPreferencesUtils.saveOffset(RuntimeEnvironment.getApplication(), 2 * DAY);
        TabbedMainTabbedActivity home = Steps.launch().get();
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        List<WallItem> items = wall(home).getItems();
        int i = 0;
        // Relies on the card being there; without it the loop ends with an
        // IndexOutOfBoundsException.
        while (!(items.get(i).getCard() instanceof AddAppointmentReminder)) {
            i++;
        }
        holder(home, i).itemView.performClick();
        animate(1000);
        // The card opens the calendar for a result, with ACTION_VIEW on an events URI.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith(CalendarContract.Events.CONTENT_URI.toString()));
    }

    @Test
    public void filterTilesAreTrackedWhenTappedOnly() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.true_or_false).performClick();
        animate(1000);
        int events = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Factorics")) {
            // The trailing space keeps tags that begin with the same text from being counted. One
            // event means showing the tiles logs none and one tap logs exactly one.
            events += log.msg.startsWith("event " + FactoricsTags.VRAI_FAUX + " ") ? 1 : 0;
        }
        assertEquals(1, events);
    }

    @Test
    public void backDuringTheViewAllFadeLeavesTheApp() {
        ActivityController<TabbedMainTabbedActivity> controller = Steps.home();
        TabbedMainTabbedActivity home = controller.get();
        home.findViewById(R.id.true_or_false).performClick();
        animate(1000);
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        // View all, then at once Back, which closes the home.
        home.findViewById(R.id.go_back).performClick();
        home.onBackPressed();
        controller.pause().stop().destroy();
        // The fade's pending frames run after the activity is destroyed; the test passes only if
        // nothing throws and the activity reports destroyed.
        animate(1000);
        assertTrue(home.isDestroyed());
    }

    @Test
    public void onTheNextDaysTheirCardsJoinTheWallAndTheRoutineQuestionComesBack() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.filter).performClick();
        animate(1000);
        // Answering day zero's header makes it drop from later walls.
        holder(home, 0).itemView.findViewById(R.id.btn_yes).performClick();
        int dayZero = wall(home).getItemCount();

        SharedPreferencesUtils.saveOffset(home, DAY);
        List<Card> next = cards(Steps.launch().get());
        // Day one's four new cards come first, then the routine header of that morning.
        assertEquals(Arrays.<Class<?>>asList(Advice.class, Figures.class, ExpertAdvice.class, ProductCard.class,
                RoutineHeader.class), kindsOf(next.subList(0, 5)));
        for (int i = 0; i < next.size(); i++) {
            // Only the first four cards, day one's own, are marked new.
            assertEquals(i < 4, next.get(i).isCardNew());
        }
        // Half days are numbered two a day here: day one's morning is 2, day two's morning is 4.
        assertEquals(2, ((RoutineHeader) next.get(4)).getHalfDayNo());
        assertEquals(HalfDay.RoutineState.NOT_SET, ((RoutineHeader) next.get(4)).getRoutineState());
        // Day 0's cards stay below, less its answered header and the reminders of that day.
        assertEquals(dayZero - 3, next.size() - 5);

        SharedPreferencesUtils.saveOffset(RuntimeEnvironment.getApplication(), 2 * DAY);
        List<Card> after = cards(Steps.launch().get());
        // The header at index 3 has three cards above it, and the list grows by three.
        assertEquals(4, ((RoutineHeader) after.get(3)).getHalfDayNo());
        assertEquals(next.size() + 3, after.size());
    }

    @Test
    public void aHolderBoundToOneCardAndThenAnotherShowsTheOther() {
        TabbedMainTabbedActivity home = Steps.home().get();
        WallAdapter wall = wall(home);

        List<Card> challenges = Challenge.getChallenges();
        ((Challenge) challenges.get(0)).setIsCompleted(HalfDay.RoutineState.YES);
        View challenge = rebound(wall, challenges.get(0), challenges.get(1)).itemView;
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.front).getVisibility());
        // The second binding must reset the front view and enable both buttons that the completed
        // card changed.
        assertTrue(challenge.findViewById(R.id.btn_yes).isEnabled() && challenge.findViewById(R.id.btn_no).isEnabled());

        RoutineHeader answered = new RoutineHeader(0);
        answered.setIsCompleted(HalfDay.RoutineState.YES);
        View header = rebound(wall, answered, new RoutineHeader(0)).itemView;
        // The check is made on the holder after its second binding, to the unanswered header.
        assertEquals(R.drawable.routin_check_green, shadowOf(((ImageButton) header.findViewById(R.id.btn_yes)).getDrawable()).getCreatedFromResId());

        // A card with no message, as the panel expects, shows none.
        Article noMessage = new Gson().fromJson("{\"id\": 99, \"card_type\": 0}", Article.class);
        NewWallItemSimpleHolder article = (NewWallItemSimpleHolder) rebound(wall, CardsSingleton.getInstance().getArticleCards().get(0), noMessage);
        // The message left from the first article must be replaced by an empty one.
        assertEquals("", article.getMessage().getText().toString());
    }

    @Test
    public void aCardAddedOrRemovedShowsInTheFilteredListAndKeepsTheStuckHeaderInPlace() {
        Steps.home();
        SharedPreferencesUtils.saveOffset(RuntimeEnvironment.getApplication(), DAY);
        TabbedMainTabbedActivity home = Steps.launch().get();
        WallAdapter wall = wall(home);
        // While one kind is shown, a card of that kind shows when added and goes when removed.
        home.findViewById(R.id.true_or_false).performClick();
        animate(1000);
        // The fourth question card, of the kind now shown, is added while the filter is on.
        WallItem added = CardsSingleton.getInstance().getQuestionCards().get(3).getWallItemClass();
        wall.addItem(added);
        animate(100);
        assertEquals(Arrays.<Class<?>>asList(TrueOrFalse.class, TrueOrFalse.class), shownKinds(home));
        wall.removeItem(added);
        animate(100);
        assertEquals(Arrays.<Class<?>>asList(TrueOrFalse.class), shownKinds(home));

        home.findViewById(R.id.filter).performClick();
        animate(1000);
        home.findViewById(R.id.go_back).performClick();
        animate(1000);
        // With all shown, a card above the routine header goes; scrolled past, the header sticks.
        wall.removeItem(0);
        RecyclerView list = wall.getRecyclerView();
        // Thirty scrolls of 100 px, 3000 px in all, each followed by 20 ms so the stuck header can
        // update.
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 100);
            animate(20);
        }
        View stuck = ((ViewGroup) home.findViewById(R.id.sticky_headers)).getChildAt(0);
        // The stuck view's tag is its adapter position as a string; the item there must be a
        // RoutineHeader.
        assertEquals(RoutineHeader.class, wall.getItems().get(Integer.parseInt((String) stuck.getTag())).getCard().getClass());
    }

    @Test
    public void leavingTheHomeWhileAnAddedHalfDayLoadsDoesNotReopenIt() {
        ActivityController<TabbedMainTabbedActivity> home = Steps.home();
        // Starts loading an added half day, then the home is destroyed before the load finishes.
        home.get().getSupportActionBar().getCustomView().findViewById(R.id.ab_add_half_day).performClick();
        home.pause().stop().destroy();
        // Lets background work finish; nothing may be started from the destroyed home.
        Phone.settle(3000);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    // --- the app, as a user goes through it

    /** Taps a reminder card (or its view {@code part}); returns the permission its action asks for. */
    private static String remind(TabbedMainTabbedActivity home, Class<? extends Card> kind, Integer part) {
        // The previous reminder switched to the profile tab, so the wall tab is selected again
        // first.
        home.findViewById(R.id.tab_wall).performClick();
        animate(500);
        List<WallItem> items = wall(home).getItems();
        int i = 0;
        // An exact class match, so subclasses of the kind are passed over.
        while (items.get(i).getCard().getClass() != kind) {
            i++;
        }
        View card = holder(home, i).itemView;
        (part == null ? card : card.findViewById(part)).performClick();
        animate(1000);
        assertEquals(TabbedMainTabbedActivity.Tab.PROFILE.ordinal(), ((ViewPager) home.findViewById(R.id.main_view_pager)).getCurrentItem());
        // The first permission of the last request the home made.
        return shadowOf(home).getLastRequestedPermission().requestedPermissions[0];
    }

    /** Binds one holder to {@code first}, then to {@code then}, as the list does when it recycles it. */
    private static RecyclerView.ViewHolder rebound(WallAdapter wall, Card first, Card then) {
        // Added in reverse, because the later add takes position 0, as the two bindings below rely
        // on.
        wall.addItem(then.getWallItemClass());
        wall.addItem(first.getWallItemClass());
        // One holder, made for position 0's view type, is bound to both positions, so both cards
        // must share a view type.
        RecyclerView.ViewHolder holder = wall.createViewHolder(wall.getRecyclerView(), wall.getItemViewType(0));
        wall.onBindViewHolder(holder, 0);
        wall.onBindViewHolder(holder, 1);
        return holder;
    }

    private static WallAdapter wall(TabbedMainTabbedActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallParentFragment) {
                // The wall lives in the parent fragment's child fragment manager, in
                // R.id.container.
                WallFragment wall = (WallFragment) fragment.getChildFragmentManager().findFragmentById(R.id.container);
                return (WallAdapter) wall.getRecycler().getRecyclerAdapter();
            }
        }
        // Fails the test if the home holds no WallParentFragment.
        throw new AssertionError("no wall");
    }

    private static RecyclerView.ViewHolder holder(TabbedMainTabbedActivity home, int position) {
        RecyclerView list = wall(home).getRecyclerView();
        // A holder exists only for a laid-out position; the scroll and a short idle let the list
        // lay it out and bind it.
        list.scrollToPosition(position);
        animate(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Lets the screen's animations run for {@code millis}, with no background work to wait for. */
    private static void animate(long millis) {
        // Advances the paused main looper's clock, running the animation frames and delayed
        // runnables due within that time; background work is left to Phone.settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Card> cards(TabbedMainTabbedActivity home) {
        List<Card> cards = new ArrayList<>();
        // Cards in adapter order.
        for (WallItem item : wall(home).getItems()) {
            cards.add(item.getCard());
        }
        return cards;
    }

    private static List<Class<?>> kinds(TabbedMainTabbedActivity home) {
        return kindsOf(cards(home));
    }

    private static List<Class<?>> kindsOf(List<Card> cards) {
        List<Class<?>> kinds = new ArrayList<>();
        for (Card card : cards) {
            kinds.add(card.getClass());
        }
        return kinds;
    }

    /** The kinds of the cards the list shows now (filtered or not). */
    private static List<Class<?>> shownKinds(TabbedMainTabbedActivity home) {
        List<Class<?>> kinds = new ArrayList<>();
        WallAdapter wall = wall(home);
        for (int i = 0; i < wall.getItemCount(); i++) {
            // Reads the count and view types the adapter reports, not getItems, so it follows what
            // the list is given while a filter is on.
            kinds.add(ViewType.getViewTypeFromId(wall.getItemViewType(i)).getCardClass());
        }
        return kinds;
    }

    private static String text(TabbedMainTabbedActivity home, int id) {
        // Assumes the view with this id is a TextView; any other view fails with a
        // ClassCastException.
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
