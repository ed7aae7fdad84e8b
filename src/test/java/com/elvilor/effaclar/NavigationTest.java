/*
 * Robolectric tests that drive the home screen and the screens it opens by clicking views, then
 * check which tab the pager shows and which intent each click starts. Robolectric records started
 * activities instead of launching them, so each test builds the next activity itself from the
 * intent that next() reads back. frames() advances the main looper and draws the decor view so
 * that drawer and pager animations can finish. page() finds the product list that is on screen
 * among ProductActivity's fragments. setUp calls Phone.prepareHost before every test.
 */
package com.elvilor.effaclar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvilor.effaclar.activity.FullScreenVideoActivity;
import com.elvilor.effaclar.activity.PreferencesActivity;
import com.elvilor.effaclar.activity.ProductActivity;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.activity.WebActivity;
import com.elvilor.effaclar.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity the test builds.
        Phone.prepareHost();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Steps.home() returns a controller, and get() takes the activity it started.
        TabbedMainTabbedActivity home = Steps.home().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.main_view_pager);

        // The drawer slides open over several frames, so frames() has to run before isDrawerOpen
        // can report true.
        home.findViewById(R.id.ab_hamburger).performClick();
        frames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The profile entry moves the pager to the PROFILE tab's ordinal and also closes the
        // drawer.
        home.findViewById(R.id.my_profile).performClick();
        frames(home);
        assertEquals(TabbedMainTabbedActivity.Tab.PROFILE.ordinal(), tabs.getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The previous choice closed the drawer, so it is opened again before the wall entry is
        // tapped.
        home.findViewById(R.id.ab_hamburger).performClick();
        frames(home);
        home.findViewById(R.id.wall_layout).performClick();
        frames(home);
        assertEquals(TabbedMainTabbedActivity.Tab.WALL.ordinal(), tabs.getCurrentItem());

        // These entries start other activities instead of changing the tab. next() consumes one
        // intent per call, so each click is checked before the next click.
        home.findViewById(R.id.products_layout).performClick();
        assertEquals(ProductActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.settings_layout).performClick();
        assertEquals(PreferencesActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.game_layout).performClick();
        Intent game = next(home);
        assertEquals(WebActivity.class.getName(), game.getComponent().getClassName());
        // The game entry sends its address under WebActivity.URI_KEY, and the web screen test
        // reads the same address back from its WebView.
        assertEquals("http://game.example/", game.getStringExtra(WebActivity.URI_KEY));
    }

    @Test
    public void homeStartedForTheProfileTabOpensOnIt() {
        // The returned controller is not kept here; only the effects of the call are used.
        Steps.home();
        // As the drawer's profile entry of another screen starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabbedMainTabbedActivity.class)
                .putExtra(TabbedMainTabbedActivity.START_TAB, TabbedMainTabbedActivity.Tab.PROFILE);
        // setup() runs create, start and resume with the START_TAB extra already in the intent.
        TabbedMainTabbedActivity home = Robolectric.buildActivity(TabbedMainTabbedActivity.class, intent).setup().get();
        Phone.settle(500);
        assertEquals(TabbedMainTabbedActivity.Tab.PROFILE.ordinal(), ((ViewPager) home.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void productRangePagesFollowTheArrowsAndCardsFlipAndOpenTheProduct() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.products_layout).performClick();
        // The product screen is built from the intent that the products click recorded, so it gets
        // exactly the extras the home sent.
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class, next(home)).setup().get();
        Phone.settle(500);
        TextView title = (TextView) products.findViewById(R.id.front_title);
        // page() picks the fragment whose user-visible hint is set. The first page shown holds 10
        // products.
        assertEquals(10, page(products).getAdapter().getItemCount());

        // Each arrow click moves the pager by one page, and the title is checked after every move.
        // Right, left, left, right goes to HYGIÈNE, back to the first page, on to PEAUX
        // FRAGILISÉES, and back to the first page again.
        String[] expected = {"HYGIÈNE", "TOUS LES PRODUITS", "PEAUX FRAGILISÉES", "TOUS LES PRODUITS"};
        int[] arrows = {R.id.right_arrow, R.id.left_arrow, R.id.left_arrow, R.id.right_arrow};
        for (int i = 0; i < arrows.length; i++) {
            products.findViewById(arrows[i]).performClick();
            frames(products);
            assertEquals(expected[i], title.getText().toString());
        }
        // One more left arrow reaches the same page as the second left move. That page lists 2
        // products, and its first card is the soothing balm.
        products.findViewById(R.id.left_arrow).performClick();
        frames(products);
        RecyclerView list = page(products);
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("BAUME APAISANT", ((TextView) card.findViewById(R.id.front_title)).getText().toString());

        // Tapping the front of the card starts the flip. After settling, the back is opaque and
        // the front is transparent, each within 0.01.
        card.findViewById(R.id.product_search_front).performClick();
        Phone.settle(1000);
        assertEquals(1f, card.findViewById(R.id.back).getAlpha(), 0.01f);
        assertEquals(0f, card.findViewById(R.id.front).getAlpha(), 0.01f);
        card.findViewById(R.id.product_details_back).performClick();
        // The details button on the back starts an ACTION_VIEW intent for the product's web
        // address, not one of the app's own screens.
        Intent link = next(products);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/produits/baume-apaisant"), link.getData());
    }

    @Test
    public void selfieButtonAndDrawerProfileEntryGoBackToTheHomeTabs() {
        // The test keeps the controller, not only the activity, so it can drive the home's
        // lifecycle by hand.
        ActivityController<TabbedMainTabbedActivity> home = Steps.home();
        ViewPager tabs = (ViewPager) home.get().findViewById(R.id.main_view_pager);

        // The two arrays pair by index: the selfie button must lead to the SELFIE tab, and the
        // profile entry to the PROFILE tab.
        int[] buttons = {R.id.selfie, R.id.my_profile};
        TabbedMainTabbedActivity.Tab[] tabsReached = {TabbedMainTabbedActivity.Tab.SELFIE, TabbedMainTabbedActivity.Tab.PROFILE};
        for (int i = 0; i < buttons.length; i++) {
            home.get().findViewById(R.id.products_layout).performClick();
            ActivityController<ProductActivity> products = Robolectric.buildActivity(ProductActivity.class, next(home.get()));
            // These calls follow the order of a real switch between screens. Home pauses, the
            // product screen comes up, then home stops. On the way back, the product screen
            // pauses, home restarts and resumes, and only then is the product screen destroyed.
            home.pause();
            products.setup();
            home.stop();
            products.get().findViewById(buttons[i]).performClick();
            // Either button finishes the product screen. The tab is read only after home has
            // resumed and settled.
            assertTrue(products.get().isFinishing());
            products.pause();
            home.restart().start().resume();
            products.stop().destroy();
            Phone.settle(500);
            // The same home instance is resumed rather than recreated, so the pager captured
            // before the loop is still the one on screen.
            assertEquals(tabsReached[i].ordinal(), tabs.getCurrentItem());
        }
    }

    @Test
    public void webScreenLoadsTheGameAddressWithItsProgressBar() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.game_layout).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next(home)).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web);
        ProgressBar bar = (ProgressBar) web.findViewById(R.id.prog);
        // The WebView shadow records the last URL it was asked to load; it fetches nothing.
        assertEquals("http://game.example/", shadowOf(page).getLastLoadedUrl());

        // The test calls the screen's chrome client directly, as a page load would. At 40 the bar
        // shows that value and stays visible.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 100 the bar is hidden only after some time passes, which is why settle(1500) runs
        // before the GONE check.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        Phone.settle(1500);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void settingsOpenTheLegalPagesOnTheWebScreen() {
        TabbedMainTabbedActivity home = Steps.home().get();
        home.findViewById(R.id.settings_layout).performClick();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, next(home)).setup().get();
        // Headers are matched by title, not by position, so the test does not depend on the order
        // of the preference headers.
        String[] titles = {settings.getString(R.string.conditions_title), settings.getString(R.string.terms_title)};
        String[] pages = {"http://legal.example/privacypolicy.html", "http://legal.example/legalmentions.html"};
        for (int i = 0; i < titles.length; i++) {
            ListView headers = settings.getListView();
            for (int position = 0; position < headers.getAdapter().getCount(); position++) {
                PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(position);
                // contentEquals compares against the title that the header resolves from the
                // screen's resources.
                if (titles[i].contentEquals(header.getTitle(settings.getResources()))) {
                    shadowOf(headers).performItemClick(position);
                }
            }
            // resolveActivity finds the activity registered for the legal intent. setClassName
            // then makes the intent explicit before WebActivity is built from it.
            Intent legal = next(settings);
            ResolveInfo target = settings.getPackageManager().resolveActivity(legal, 0);
            legal.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            WebActivity web = Robolectric.buildActivity(WebActivity.class, legal).setup().get();
            // Each title's page is checked by index against the matching entry of pages.
            assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        }
    }

    @Test
    public void fullScreenVideoPlaysTheCardsVideoAndClosesOnBackOrAtItsEnd() throws Exception {
        TabbedMainTabbedActivity home = Steps.home().get();
        // Opens the usage videos section, and settle(1000) lets it load before its cards are used.
        home.findViewById(R.id.videos_usage).performClick();
        Phone.settle(1000);
        // The loop runs twice. The first round closes the video with back, the second by playing
        // it to its end.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.more_for_left).performClick();
            Intent intent = next(home);
            Uri uri = intent.getParcelableExtra("URI");
            // The last segment of the URI must name a raw resource in the app's package.
            // getIdentifier returns 0 when there is no such resource.
            assertTrue(home.getResources().getIdentifier(uri.getLastPathSegment(), "raw", home.getPackageName()) != 0);
            FullScreenVideoActivity video = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get();
            VideoView view = (VideoView) video.findViewById(R.id.video);
            assertEquals(uri.toString(), shadowOf(view).getVideoURIString());
            // The player behind the view: it reports to the listeners the screen gave the view.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video, uri), new ShadowMediaPlayer.MediaInfo(5000, 100));
            // The media info registered just above gives this data source a 5000 ms duration and a
            // 100 ms preparation delay. The player built here is given the listeners that the
            // screen set on the VideoView, so its prepared and completion events reach the
            // screen's code.
            MediaPlayer player = new MediaPlayer();
            player.setOnPreparedListener(shadowOf(view).getOnPreparedListener());
            player.setOnCompletionListener(shadowOf(view).getOnCompletionListener());
            player.setDataSource(video, uri);
            player.prepareAsync();
            Phone.settle(500);
            // Once preparation finishes, the screen's prepared listener must have started the
            // view, at position 0.
            assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
            assertEquals(0, view.getCurrentPosition());
            if (i == 0) {
                video.onBackPressed();
            } else {
                // Settling 6000 ms runs past the 5000 ms duration, which fires the completion
                // listener, and that listener must finish the screen.
                player.start();
                Phone.settle(6000);
            }
            assertTrue(video.isFinishing());
        }
    }

    /** The screen the activity started, waiting for its background work if need be. */
    private static Intent next(Activity activity) {
        // The wait is bounded at 40 rounds of 500 ms. If nothing was started, the method returns
        // null, and a caller that dereferences the result fails with a NullPointerException.
        for (int i = 0; i < 40; i++) {
            // getNextStartedActivity removes the intent it returns, so repeated calls move through
            // the started intents in order.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                // Intents started from the application context are recorded on the application's
                // shadow, not the activity's, so both shadows are checked.
                intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (intent != null) {
                return intent;
            }
            Phone.settle(500);
        }
        return null;
    }

    /** Draws the screen frame after frame, as a phone does while its animations run. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from throwing on a decor view that has zero width or
        // height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Fifteen steps of 40 ms advance the main looper by 600 ms in total. The view is drawn
        // after each step, so animations that move forward on draw can progress.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            root.draw(new Canvas(bitmap));
        }
    }

    /** The product list of the page the pager shows. */
    private static RecyclerView page(ProductActivity products) {
        for (Fragment fragment : products.getSupportFragmentManager().getFragments()) {
            // Only a fragment with the user-visible hint and a created view is the page on screen.
            // Pages the pager keeps off screen are skipped.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.product_category_list);
            }
        }
        // Fails the test when no fragment matches.
        throw new AssertionError("no page shown");
    }
}
